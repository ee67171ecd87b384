/**
 * Shrinks a square ARGB image by a number of pixels, each new pixel the average of the source
 * pixels it covers, which smooths the glyph's edges.
 */
public final class ResampleFilter {
    public static int resampledWidth;
    public static int[] resampledPixels;

    public static void resample(int[] px, int size, int shrink) {
        int side = size - shrink;
        resampledWidth = side;
        resampledPixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int sy = y * size / side; sy < (y + 1) * size / side; sy++) {
                    for (int sx = x * size / side; sx < (x + 1) * size / side; sx++) {
                        int c = px[sy * size + sx];
                        a += c >>> 24;
                        r += c >> 16 & 0xFF;
                        g += c >> 8 & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                resampledPixels[y * side + x] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        }
    }
}
