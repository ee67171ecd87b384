/**
 * Holds the fallback glyph bitmaps that LzmaSpriteSheet.drawString uses for chars above 255. The
 * glyph resource holds: glyph size, glyph width, antialiased flag, glyph count, then the count
 * chars (2 bytes each) and glyphSize rows of 2 bytes per glyph, bit c of a row being column c.
 */
public final class FallbackFont {
    public boolean glyphsLoaded;
    public char[] glyphChars;
    public int glyphSize;
    public int glyphWidth;
    public boolean antialiased;
    public boolean byteGlyphs;
    public byte[] glyphBytes;
    public short[] glyphShorts;
    public int[] glyphPixels;

    public FallbackFont(String resource) {
        byte[] data = Resources.readAll(resource);
        if (data == null) {
            return;
        }
        glyphSize = data[0];
        glyphWidth = data[1];
        antialiased = data[2] != 0;
        int count = data[3];
        glyphChars = new char[count];
        int at = 4;
        for (int i = 0; i < count; i++, at += 2) {
            glyphChars[i] = (char) ((data[at] & 0xFF) << 8 | data[at + 1] & 0xFF);
        }
        glyphShorts = new short[count * glyphSize];
        for (int i = 0; i < glyphShorts.length; i++, at += 2) {
            glyphShorts[i] = (short) ((data[at] & 0xFF) << 8 | data[at + 1] & 0xFF);
        }
        glyphPixels = new int[glyphSize * glyphSize];
        glyphsLoaded = true;
    }
}
