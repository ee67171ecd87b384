/**
 * Outlines a glyph: every clear pixel within size pixels of a set one takes the colour.
 */
public final class OutlineFilter {
    public static void apply(int[] px, int w, int h, int color, int size) {
        // Reads go to this copy, so a pixel coloured earlier in the pass never counts as set, and
        // the outline stays within size pixels of the original glyph.
        int[] source = new int[w * h];
        System.arraycopy(px, 0, source, 0, source.length);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A pixel counts as set when its alpha byte is nonzero; set pixels keep their
                // colour.
                if (source[y * w + x] >>> 24 != 0) {
                    continue;
                }
                // The window is the full square of side 2*size+1, corners included (size 1 checks
                // up to 9 pixels); the labelled break stops at the first set neighbour.
                search:
                for (int dy = -size; dy <= size; dy++) {
                    for (int dx = -size; dx <= size; dx++) {
                        int sx = x + dx;
                        int sy = y + dy;
                        if (sx >= 0 && sy >= 0 && sx < w && sy < h && source[sy * w + sx] >>> 24 != 0) {
                            px[y * w + x] = color;
                            break search;
                        }
                    }
                }
            }
        }
    }
}
