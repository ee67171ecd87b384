/*
 * Expands an LZMA-compressed resource into sprite-sheet tables, then draws frames, composite
 * frames and bitmap-font text with MIDP Graphics. decompress runs a range decoder into a byte
 * buffer and then parses frame sizes, parts, composite frames with anchors, grouped entries,
 * palettes and packed pixel data from it. Drawing goes from drawEntry to drawFrame to drawPart to
 * drawImage. drawImage draws a per-palette cached Image through a Sprite transform, or else
 * expands the frame with decodePixels into the static pixels buffer and draws that with drawRGB.
 * The text methods map characters through charMap to parts of composite 0 and pass ranges and
 * measured sizes through static fields, so every instance shares that state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LzmaSpriteSheet
{
    /**
     * Scratch buffer of 8192 ARGB values shared by all instances, so a frame must fit within it.
     * decodePixels fills the first width*height entries for one frame, and createFrame or
     * drawImage reads them straight after, before the next decode overwrites them.
     */
    private static int[] pixels;
    /**
     * Set by decodePixels when any decoded colour has an alpha byte below 0xFF, and passed as the
     * processAlpha argument of createRGBImage and drawRGB.
     */
    private static boolean hasAlpha;
    /**
     * Two unsigned bytes per frame, so the frame count is length >> 1 and a frame's size sits at
     * index frame << 1.
     */
    public byte[] frameSizes;// width, height
    /**
     * Number of parts in each composite frame, read unsigned; drawFrame draws that many records
     * starting at partStarts.
     */
    private byte[] partCounts;
    /**
     * Index of each composite's first part, counted in 4-byte partData records.
     */
    public short[] partStarts;
    /**
     * Four bytes per composite frame; only bytes 2 and 3 are read, as the values returned by
     * getAnchorX and getAnchorY.
     */
    private byte[] anchors; // Per frame
    /**
     * In the flags byte, the top two bits supply bits 8 and 9 of the type, and bit 0x10 marks the
     * type as a nested composite rather than a frame. The low nibble holds flip and rotate bits
     * that are XORed into the caller's. The x and y bytes are used as signed offsets.
     */
    public byte[] partData; // type, x, y, flags
    /**
     * One byte per group; a non-zero value means a 16-bit start follows in the stream, and
     * drawAnimated treats group 0's value as its entry count.
     */
    private byte[] flags;
    /**
     * Index of each group's first entry, counted in 5-byte entryData records; stays 0 for groups
     * whose flags byte is 0.
     */
    public short[] groupStarts;
    /**
     * Five bytes per entry: byte 0 holds the low 8 bits of a composite index, and byte 4 holds
     * bits 8 and 9 of it in its top two bits and the transform flags in its low nibble.
     */
    public byte[] entryData; // Per group
    /**
     * Sixteen optional tables mapping a frame index to the frame drawn in its place; drawImage
     * consults table remapIndex when that is 0 or more, and -1 turns remapping off.
     */
    private int remapTables[][];
    private int remapIndex;
    /**
     * Only used by pixel format -1: the low bits it covers select the palette colour, and the bits
     * above give the run length.
     */
    private int paletteMask; // When using paletted images
    /**
     * Up to sixteen palettes of ARGB colours; decodePixels reads palettes[paletteIndex].
     */
    private int[][] palettes; // Array of int palettes
    private int paletteCount;
    private int paletteIndex;
    /**
     * One format code for every frame of the sheet; decodePixels switches on it to pick the
     * unpacking loop.
     */
    private short pixelFormat;
    /**
     * All frames' packed pixel bytes back to back. pixelOffsets gives each frame's start, stored
     * in 16 bits and read unsigned, so each frame must start below 65536.
     */
    public byte[] pixelData;
    public short[] pixelOffsets;
    /**
     * Images indexed by palette and then frame; filled by cacheFrames, emptied by releaseImages,
     * and used by drawImage in place of decoding whenever present.
     */
    private Image imageCache[][];
    /**
     * Only element 0 is used, as drawAnimated's position within group 0.
     */
    private int[] animFrames = null;
    /**
     * Results of the last measureWidth call, read by drawString to align text; static, so shared
     * across instances.
     */
    private static int maxWidth;
    private static int textHeight;
    /**
     * Extra pixels added to the line height at each newline.
     */
    private int lineSpacing;
    private int spare;
    /**
     * Character range that measureWidth and drawString walk; -1 means the string's start or end.
     * drawText sets both for each line and resets them to -1 afterwards.
     */
    private static int rangeStart;
    private static int rangeEnd;
    /**
     * Maps character codes below 256 to glyph indices, read unsigned by mapChar; must be assigned
     * before any text method runs.
     */
    public static byte[] charMap;
    /**
     * End positions of the lines drawText finds: one per newline plus one for the string's end, so
     * a string may hold at most 19 newlines.
     */
    private static int[] lineEnds;
    private static int lineCount;
    /**
     * Capacity of the decode output buffer; the unpacked size in the stream header must not exceed
     * it.
     */
    public static int dictionarySize;
    /**
     * Range decoder state used by decodeBit and its helpers during decompress; probabilities and
     * inputBuffer are dropped once decoding ends.
     */
    private static short[] probabilities;
    private static byte[] inputBuffer;
    private static byte[] outputBuffer;
    private static int inputPosition;
    private static long rangeCode;
    private static long rangeValue;
    
    // Static initializer block for field initialization  
    static {  
        // The initial ranges of -1 let the text methods walk whole strings until drawText narrows
        // them.
        pixels = new int[8192];
        rangeStart = -1;
        rangeEnd = -1;
        lineEnds = new int[20];
        dictionarySize = 26624;
        lineCount = 0;
    }
    
    // Private readShort helper method
    private static short readShort(byte[] data, int pos) {
        // Little-endian 16 bits: for example, bytes 0x34 0x12 give 0x1234. Results above 0x7FFF
        // come back negative, so callers mask with 0xFFFF where they need an unsigned value.
        return (short)((data[pos++] & 0xFF) | ((data[pos] & 0xFF) << 8));
    }

    // Private readInt helper method
    private static int readInt(byte[] bytes, int i) {
        // Little-endian 32 bits, lowest byte first: for example, 01 00 00 01 gives 0x01000001.
        return (bytes[i++] & 0xFF) | 
               (bytes[i++] & 0xFF) << 8 | 
               (bytes[i++] & 0xFF) << 16 | 
               (bytes[i] & 0xFF) << 24;
    }


    /**
     * Leaves every table null; decompress must fill them before any draw, measure or cache call.
     */
    public LzmaSpriteSheet()
    {
        this.lineSpacing = 0;
        this.spare = 0;
    }
    
    /**
     * Loads resource fromFile, decodes it, then calls Resources.clearCachedData for the same id.
     * With onlyFrames set, every frame becomes an Image for palette 0 and the packed pixels are
     * dropped. After that decodePixels returns false, so only cached frames can still be drawn.
     */
    public LzmaSpriteSheet(int fromFile, boolean onlyFrames)
    {
        this.lineSpacing = 0;
        this.spare = 0;
        byte[] data = Resources.getData(fromFile, false);
        decompress(data, 0);
        if(onlyFrames)
        {
            cacheFrames(0, 0, -1, -1);
            this.pixelData = null;
            this.pixelOffsets = null;
        }
        Resources.clearCachedData(fromFile);
    }

    /**
     * Works in two stages: an LZMA range decoder expands data into a new buffer of dictionarySize
     * bytes, then the tables are parsed from that buffer in a fixed order. Fields are assigned as
     * each section is read. Any exception, such as an index past the end of either buffer, ends
     * the method silently and keeps the sections read so far.
     */
    public final void decompress(byte[] data, int initPos)
    {
        if(data == null) {
            return;
        }
        try
        {
            // The decoder helpers read these statics, so they are set before any decodeBit call.
            inputBuffer = data;
            probabilities = new short[16384];
            outputBuffer = new byte[dictionarySize];
            
            // Read unpacked size (4 bytes at position 5)
            int totalLength = 0;
            // Bytes 5 to 8 of the 13-byte header give the unpacked size, little-endian: for
            // example, 00 10 00 00 means 4096 bytes. Decoding stops once that many bytes are
            // written.
            for (int i = 0; i < 4; i++)
                totalLength += (inputBuffer[i + 0 + 5] & 0xff) << (i << 3);
            
            // Read properties byte: (pb * 5 + lp) * 9 + lc
            int lc = inputBuffer[0] & 0xff;
            // The first header byte packs lc, lp and pb as (pb * 5 + lp) * 9 + lc, and the loops
            // take it apart by repeated subtraction. For 0x5D, which is 93, two subtractions of 45
            // leave 3, giving pb = 2, lp = 0 and lc = 3.
            int lp = 0;
            int pb = 0;
            while (lc >= 45) // 9*5  
            {
                pb++;
                lc -= 45;
            }
            
            while (lc >= 9) // 9  
            {
                lp++;
                lc -= 9;
            }
            // 1846 probabilities serve matches, lengths and distances, plus 768 for each literal
            // context. With lc = 3 and lp = 0 that is 1846 + 768 * 8 = 7990. The 16384-entry array
            // holds this while lc + lp stays at 4 or below.
            int numProbs = 1846 + (768 << lc + lp); 
            byte[] outData = outputBuffer;
            
            // Decoder state
            int state = 0;
            int matchFound = 0;
            byte lastByte = 0;
            int outPos = 0;
            // Masks that keep the low pb and lp bits of the output position; pb = 2 gives 3, so
            // posState cycles from 0 to 3.
            int pbMask = (1 << pb) - 1;
            int lpMask = (1 << lp) - 1;             

            // 1024 is half of the 2048 scale used by decodeBit, so every bit starts out equally
            // likely.
            for (int i = 0; i < numProbs; i++)
            {
                probabilities[i] = (short) 1024*1+0;
            }
            
            // Compressed data begins after the 13-byte header. Its first 5 bytes load the code,
            // and the range starts at its full 32-bit width.
            inputPosition = 5 + 8;            
            int rep0 = 1;
            int rep1 = 1;
            int rep2 = 1;
            int rep3 = 1;
            rangeCode = 0;
            rangeValue = 0xFFFFFFFFL;
            for (int i = 0; i < 5; i++)
            {
                rangeCode = (rangeCode << 8) | (inputBuffer[inputPosition++] & 0xFF)
                ;
            }
                        
            // Main decompression loop
            while (outPos < totalLength)
            {
                int posState = outPos & pbMask;
                
                // The probability layout used throughout is: isMatch at 0 (indexed by state and
                // posState), isRep 192, isRepG0 204, isRepG1 216, isRepG2 228, isRep0Long 240,
                // position slots 432, special distances 688, align bits 802, lengths 818, rep
                // lengths 1332 and literals 1846. A 0 here means the next byte is a literal.
                if (decodeBit(0 + (state << 4) + posState) == 0)  // isMatch
                {
                // Picks the 768-entry literal table from the low lp bits of the position and the
                // top lc bits of the previous byte. With lc = 3, lp = 0 and previous byte 0xE0,
                // that is 1846 + 768 * 7 = 7222.
                int probIdx = 1846 + 768 * (((outPos & lpMask) << lc) + ((lastByte & 0xFF) >> (8 - lc)));  // literal probabilities

                    // After a literal, states 0 to 3 drop to 0, 4 to 9 lose 3, and 10 and 11 lose
                    // 6.
                    if (state < 4) state = 0;
                    else
                    if (state < 10) state -= 3;
                    else state -= 6;
               
                    int symbol = 1;
                    // Right after a match, the byte rep0 back predicts the literal. While decoded
                    // bits agree with its bits, the subtables at 0x100 or 0x200 (chosen by the
                    // predicted bit) are used. After the first mismatch, the rest of the byte is
                    // decoded with the plain tree.
                    if (matchFound != 0)
                    {
                        int matchByte = outData[outPos - rep0] & 0xFF;
                        int bit;
                        do
                        {
                            bit = (matchByte >> 7) & 1;
                            matchByte <<= 1;
                            int decodedBit = decodeBit(probIdx + ((1 + bit) << 8) + symbol);
                            symbol = (symbol << 1) | decodedBit;
                            if (bit != decodedBit)
                            {
                                while (symbol < 256)  // 0x100
                                {
                                    int bit1 = decodeBit(probIdx + (symbol));
                                    symbol = (symbol << 1) | bit1;
                                }
                
                                break;
                            }
                        } while (symbol < 256);
          
                        lastByte = (byte)symbol;
                        matchFound = 0;
                    }
                    else
                    {
                        // Non-matched byte decoding
                        while (symbol < 256)
                        {
                            int bit = decodeBit(probIdx + symbol);
                            symbol = (symbol << 1) | bit;
                        }
                        lastByte = (byte)symbol;
                    }
                    outData[outPos++] = lastByte;
                }
                else
                {
                    // Set so that a literal following this match is decoded against the byte at
                    // rep0.
                    matchFound = 1;
                    int len;
                    // A 1 reuses one of the four most recent distances instead of decoding a new
                    // one.
                    if (decodeBit(state + 192) == 1)  // isRep
                    {
                        if (decodeBit(state + 204) == 0)  // isRepG0
                        {
                            // A 0 here is a one-byte repeat at rep0 with no length field, so the
                            // byte is copied and the loop moves on.
                            if (decodeBit(240 + (state << 4) + posState) == 0)  // isRep0Long
                            {
                                state = state < 7 ? 9 : 11;
                                lastByte = outData[outPos - rep0];
                                outData[outPos++] = lastByte;
                                continue;
                            }
                        }
                        else
                        {
                            // Picks rep1, rep2 or rep3 and moves it to the front, shifting the
                            // others down so the four stay in most-recent order.
                            int distance;
                            if (decodeBit(state + 216) == 0)  // isRepG1
                            {
                                distance = rep1;
                            }
                            else
                            {
                                if (decodeBit(state + 228) == 0)  // isRepG2
                                {
                                    distance = rep2;
                                }
                                else
                                {
                                    distance = rep3;
                                    rep3 = rep2;
                                }
                                rep2 = rep1;
                            }
                            rep1 = rep0;
                            rep0 = distance;
                        }
                        // decodeDistance returns a match length here, from 0 to 271, which is two
                        // less than the bytes copied; rep matches use the table at 1332 and new
                        // matches the one at 818.
                        len = decodeDistance(1332, posState);  // rep length decoder
                        state = state < 7 ? 8 : 11;
                    }
                    else
                    {
                        // A new distance pushes the history down and drops the old rep3.
                        rep3 = rep2;
                        rep2 = rep1;
                        rep1 = rep0;
                        state = state < 7 ? 7 : 10;
                        len = decodeDistance(818, posState);  // length decoder
                        
                        // The position slot is a 6-bit tree chosen by the coded length; lengths of
                        // 3 and above share the last of four 64-entry trees.
                        int posSlot = decodeBits(432 + ((len < 4 ? len : 3) << 6), 6);  // position slot
                        if (posSlot >= 4)
                        {
                            // Slots 4 and above build a base from the slot's low bit plus a count
                            // of extra bits. Slot 9 gives 3 extra bits and base 3 << 3 = 24, so
                            // the distance minus one lies between 24 and 31. Slots 0 to 3 are the
                            // value itself.
                            int numDirectBits = (posSlot >> 1) - 1;
                            rep0 = (2 |posSlot & 1) << numDirectBits;
                            // Slots below 14 read their extra bits least significant first, from
                            // per-slot trees in the 688 block indexed by base minus slot.
                            if (posSlot < 14)
                            {
                                rep0 += decodeReverseBits(rep0 + 688 - posSlot - 1, numDirectBits);  // special position probabilities
                            }
                            else
                            {
                                // Larger slots read all but their last 4 extra bits at fixed odds,
                                // then those 4 through the align tree at 802. Slot 14 has 6 extra
                                // bits, so it reads 2 direct bits here.
                                numDirectBits -= 4;  // align bits
                                
                                // Decode direct bits
                                long directBits = 0;
                                // Each direct bit halves the range and compares the code against
                                // it, with no probability to update; the range is refilled a byte
                                // at a time as in decodeBit.
                                for (int i = numDirectBits; i > 0; i--)
                                {
                                    rangeValue >>= 1;
                                    directBits <<= 1;
                                    if (rangeCode >= rangeValue)
                                    {
                                        rangeCode -= rangeValue;
                                        directBits |= 1;
                                    }
                                    
                                    // Normalize range
                                    if (rangeValue < (1 << 24))
                                    {
                                        rangeValue <<= 8;
                                        rangeCode = (rangeCode << 8) | (inputBuffer[inputPosition++] & 0xFF);
                                    }
                                }
                                
                                rep0 += ((int)directBits << 4);
                                rep0 += decodeReverseBits(802, 4);  // align probabilities
                            }
                        }
                        else
                        {
                            rep0 = posSlot;
                        }
                        // Distances are coded minus one, so this restores the real distance.
                        rep0++;
                    }
                
                    // A coded distance of 0xFFFFFFFF wraps rep0 to 0 here, and that is taken as
                    // the end-of-stream marker.
                    if ( rep0 == 0)
                    {
                    break;
                    }
                    // Lengths are coded from 2, the shortest match.
                    len += 2;  // minimum match length
                    
                    // Copying one byte at a time lets a match overlap what it is writing: rep0 = 1
                    // with length 5 repeats the last byte five times. The copy also stops at
                    // totalLength.
                    do
                    {
                        lastByte = outData[outPos - rep0];
                        outData[outPos++] = lastByte;
                    } while (--len > 0 && outPos < totalLength);
                }
            }
            // Only outData still references the decoded bytes; the decoder's arrays are released.
            outData = outputBuffer;
            outputBuffer = null;
            probabilities = null;
            inputBuffer = null;
            // The decoded layout is: bytes 2 to 5 a flags word, bytes 6 and 7 the frame count, and
            // frame sizes from byte 8. After that, each section is a 16-bit count followed by its
            // records.
            initPos += 2;
            // Read the original data into the appropriate arrays
            int auxv = readInt(outData, 2);  // 2 is the index
            initPos += 4;
            short nFrames = readShort(outData, 6);  // 6 is the index
            initPos += 2;
            if(nFrames > 0)
            {
                frameSizes = new byte[nFrames << 1];
                System.arraycopy(outData, 8, frameSizes, 0, frameSizes.length);
                initPos = 8 + frameSizes.length;
            }
            // Parts are 4-byte records copied whole.
            short nParts = readShort(outData, initPos);
            initPos += 2;
            if(nParts > 0)
            {
                partData = new byte[nParts << 2];
                System.arraycopy(outData, initPos, partData, 0, partData.length);
                initPos += partData.length;
            }
            // Each composite has a 4-byte header: a part count, a byte that is skipped, and a
            // 16-bit start. The four anchor bytes of every composite follow after all the headers.
            short nFFrames = readShort(outData, initPos);
            initPos += 2;
            if(nFFrames > 0)
            {
                partCounts = new byte[nFFrames];
                partStarts = new short[nFFrames];
                for(int i = 0; i < nFFrames; i++)
                {
                    partCounts[i] = outData[initPos++];
                    initPos++;
                    partStarts[i] = readShort(outData, initPos);  
                    initPos+=2;
                }
                int nAFrame = nFFrames << 2;
                anchors = new byte[nAFrame];
                for(int i = 0; i < nAFrame; i++)
                    anchors[i] = outData[initPos++];
            }
            // Entries are 5-byte records copied whole.
            short nCells = readShort(outData, initPos);
            initPos += 2;
            if(nCells > 0)
            {
                entryData = new byte[nCells * 5];  // 5 bytes per entry
                System.arraycopy(outData, initPos, entryData, 0, entryData.length);
                initPos += entryData.length;
            }
            // Group records vary in length: a flags byte, plus a 16-bit start only when that byte
            // is non-zero.
            short nGroups = readShort(outData, initPos);
            initPos += 2;
            if(nGroups > 0)
            {
                flags = new byte[nGroups];
                groupStarts = new short[nGroups];
                for(int i = 0; i < nGroups; i++)
                {
                    flags[i] = outData[initPos++];
                    if(flags[i] !=0)
                    {
                        groupStarts[i] = readShort(outData, initPos);
                        initPos += 2;                        
                    }
                }
            }
            // Handle frame-related data
            if (nFrames <= 0)
            {
                // Without frames there is nothing to draw, so palettes and pixels are not read.
                return;
            }
            remapTables = new int[16][];
            remapIndex = -1;
            // Bit 24 of the flags word marks that palette and pixel sections follow; without it,
            // neither is read.
            if ((auxv & 0x1000000) == 0)
            {
                return;
            }
            
            // Read the format
            short format = readShort(outData, initPos);
            initPos += 2;
            
            // The palette count and the colours per palette are each one unsigned byte. palettes
            // has room for 16, so a larger count raises an exception that ends parsing.
            paletteCount = outData[initPos++] & 0xFF;
            int nColours = outData[initPos++] & 0xFF;
            palettes = new int[16][];
            
            for (int i = 0; i < paletteCount; i++)
            {
                palettes[i] = new int[nColours];
                
                switch(format)
                {
                    // Each 4-bit channel is doubled into a byte: for example, 0xF80C becomes
                    // 0xFF8800CC. The masks make the sign extension of the short harmless.
                    case 0x4444:  // 4 bits per channel (ARGB4444)
                        short color4444;
                        for (int c = 0; c < nColours; c++)
                        {
                            color4444 = readShort(outData, initPos);
                            initPos += 2;
                            palettes[i][c] = ((color4444 & 0xF000) << 16) | 
                                            ((color4444 & 0xF000) << 12) | 
                                            ((color4444 & 0x0F00) << 12) | 
                                            ((color4444 & 0x0F00) << 8) | 
                                            ((color4444 & 0x00F0) << 8) | 
                                            ((color4444 & 0x00F0) << 4) | 
                                            ((color4444 & 0x000F) << 4) | 
                                            (color4444 & 0x000F);
                        }
                        break;
                        
                    // format was read as a signed short, so the label is cast to match. Any other
                    // format leaves that palette's colours all 0.
                    case (short) 0x8888:  // 8 bits per channel (ARGB8888)
                        int color8888;
                        for (int c = 0; c < nColours; c++)
                        {
                            color8888 = readInt(outData, initPos);
                            initPos += 4;
                            palettes[i][c] = color8888;
                        }
                        break;
                }
            }
            pixelFormat = readShort(outData, initPos);
            initPos += 2;
            // For format -1 the mask is the smallest all-ones value that covers every colour
            // index: 16 colours give 15 after four shifts, and 5 colours give 7.
            if (pixelFormat == -1)
            {
                nColours--;
                paletteMask = 1;
                while (nColours != 0)
                {
                    nColours >>= 1;
                    paletteMask <<= 1;
                }
                paletteMask--;
            }

            // Process frame offsets
            if (nFrames > 0)
            {
                // A first pass sums the frame sizes to size pixelData and records each frame's
                // offset. A second pass copies the bytes, reading the stream again from the same
                // start.
                pixelOffsets = new short[nFrames];
                int dataLength = 0;
                int readPos = initPos;
    
                // Calculate total data length and store offsets
                for (int i = 0; i < nFrames; i++)
                {
                    short frameSize = readShort(outData, readPos);
                    readPos += 2;
                    pixelOffsets[i] = (short)dataLength;
                    readPos += frameSize
                    ;
                    dataLength += frameSize
                    ;
                }
    
                // Copy frame data
                pixelData = new byte[dataLength];
                for (int i = 0; i < nFrames; i++)
                {
                    short frameSize = readShort(outData, initPos);
                    initPos += 2
                    ;
                    System.arraycopy(outData, initPos, pixelData, pixelOffsets[i] & 0xFFFF, 
                                                frameSize);
                    initPos += frameSize
                    ;
                }
            }

            // Remap tables start empty; setRemapTable fills each one with the identity on first
            // use.
            remapTables = new int[16][];
            remapIndex = -1;
        } catch(Exception ignored) { }
    }

    /**
     * Expands frame with the current palette and no transform into a new Image. Returns null for a
     * zero width or height, or when decodePixels fails, as it does after pixel data was dropped.
     */
    public final Image createFrame(int frame)
    {
        int width = frameSizes[frame << 1] & 0xff;
        int height = frameSizes[(frame << 1) + 1] & 0xff;
        if(width <= 0 || height <= 0) {
            return null;
        }
        if(!decodePixels(frame, 0)) {
            return null;
        }
        return Image.createRGBImage(pixels, width, height, hasAlpha);
    }

    /**
     * The argument indexes palettes: -1 releases the images of every palette, and any other value
     * releases one palette's images. System.gc is then called.
     */
    public final void releaseImages(int frame)
    {
        if(imageCache == null || frame >= paletteCount) {
            return;
        }
        int from, to;  // Range of palettes to release
        if(frame == -1)
        {
            // -1 releases every palette
            from = 0;
            to = paletteCount - 1;
        } else
        {
            from = frame;
            to = frame;
        }
        for(; from <= to; from++)
        {
            // Check if this palette has any cached images
            if(imageCache[from] != null)
            {
                for(int i = 0; i < frameSizes.length >> 1; i++) {
                    imageCache[from][i] = null;
                }
                imageCache[from] = null;
            }
        }
        System.gc();
    }

    /**
     * The argument indexes imageCache's palette dimension; when that palette has no images yet,
     * all frames are cached for it.
     */
    public final void cacheFrame(int frame)
    {
        if(imageCache == null || imageCache[frame]==null)
            cacheFrames(frame, 0, -1, -1);
    }

    /**
     * The palette is swapped in so createFrame decodes with it, then the previous palette is
     * restored.
     */
    public final void cacheFrames(int palette, int firstFrame, int lastFrame, int unused)
    {
        if(frameSizes==null)
            return;
        // -1 stands for the last frame, so the defaults cache the whole sheet.
        if(lastFrame == -1)
            lastFrame = (frameSizes.length >> 1) - 1;
        // The first call sizes the cache by paletteCount, so a palette index at or above it
        // throws.
        if(imageCache == null)
            imageCache = new Image[paletteCount][];
        if(imageCache[palette] == null)
            imageCache[palette] = new Image[frameSizes.length >> 1];
        int paletteHolder = paletteIndex;
        paletteIndex = palette;
        for(int i = firstFrame; i <= lastFrame; i++)
            imageCache[palette][i] = createFrame(i);
        paletteIndex = paletteHolder;
    }

    /**
     * On first use, a table is filled with the identity so unlisted frames draw as themselves.
     * table holds pairs of little-endian shorts, frame then replacement: for example, 03 00 07 00
     * draws frame 7 wherever frame 3 is asked for. A null table only performs that first fill.
     */
    public final void setRemapTable(int tableIndex, byte[] table)
    {
        if(remapTables[tableIndex] == null)
        {
            int len = frameSizes.length >> 1;
            remapTables[tableIndex] = new int[len];
            for(int i = 0; i < len; i++)
                remapTables[tableIndex][i] = i;
            
        }
        if(table ==null)
        {
            return;
        }
        int k = 0;
        while(k < table.length)
        {
            short key = readShort(table, k);
            k += 2;
            short value = readShort(table, k);
            k += 2;
            remapTables[tableIndex][key] = value; 
        }
    }

    public final int getFlags(int groupIndex)
    { 
        return flags[groupIndex] & 0xff;
    }
    
    public final int getPartCount(int typeIndex)
    { 
        return partCounts[typeIndex] & 0xff; 
    }
    
    public final int getWidth(int frameIndex)
    { 
        return frameSizes[frameIndex << 1] & 0xff;
    }
    
    public final int getAnchorX(int frameIndex)
    { 
        // Byte 2 of the composite's anchor bytes; the text methods use it as a glyph's advance
        // when composite 0 has a single part.
        return anchors[(frameIndex << 2) + 2] & 0xff; 
    }
    
    public final int getAnchorY(int frameIndex)
    { 
        return anchors[(frameIndex << 2) + 3] & 0xff; 
    }

    /**
     * Rebuilds the 10-bit composite index from an entry: for example, byte 0 = 0x05 and byte 4 =
     * 0x40 give 5 | 0x100 = 261.
     */
    public final int getEntryId(int groupIndex, int entryIndex)
    { 
        int entryindex = (groupStarts[groupIndex] + entryIndex) * 5;
        return entryData[entryindex] & 0xff | 
              (entryData[entryindex + 4] & 0xc0) << 2; 
    }

    public final void drawEntry(Graphics gfx, int groupIndex, int entryIndex, int x, int y, int globalFlags, int rotation, int scaleType)
    {
        // The entry's low nibble replaces the caller's globalFlags, so its flips and rotation come
        // from the sheet data.
        entryIndex = (groupStarts[groupIndex] + entryIndex) * 5;
        int frametype=(entryData[entryIndex]&0xff);
        drawFrame(gfx, frametype|(entryData[entryIndex + 4] & 0xc0) << 2, x, y, 
                                    entryData[entryIndex + 4] & 0x0f, 0, 0);
    }

    public final void drawFrame(Graphics g, int pFrame, int x, int y, int globalFlags, int rotation, int scaleType)
    {
        // Composite indices past the end of partCounts draw nothing.
        if(pFrame < partCounts.length)
        {
            int pFrameLength = partCounts[pFrame] & 0xff;
            for(int j = 0; j < pFrameLength; j++)  
                drawPart(g, pFrame, j, x, y, globalFlags, rotation, scaleType);
        }
    }

    /**
     * Draws one part of composite pFrame at x, y plus the part's offset. The offset is subtracted
     * on any axis the caller has flipped, so a flipped composite mirrors its layout around x, y.
     */
    public final void drawPart(Graphics g, int pFrame, int partIndex, int x, int y, int globalFlags, int rotation, int scaleType)
    {
        partIndex = (partStarts[pFrame] + partIndex) << 2;
        int pflags = partData[partIndex + 3] & 0xff;
        int pType = partData[partIndex] & 0xff |
                      (pflags & 0xc0) << 2;
        if((globalFlags & 1) != 0)
            x -= partData[partIndex + 1];
        else
            x += partData[partIndex + 1];
            if((globalFlags & 2) != 0)
            y -= partData[partIndex + 2];
        else
            y += partData[partIndex + 2];
        // Bit 0x10 recurses into a nested composite and passes on the combined flags. Because &
        // binds tighter than ^, global flags 1 with part flags 0x13 become 1 ^ 3 = 2.
        if((pflags & 0x10) != 0)
        {
            drawFrame(g, pType, x, y, globalFlags ^ pflags & 0x0f, rotation, scaleType);
        } else
        {
            // When flipped, the frame is shifted back by its size so its far edge lands on the
            // offset point. If the part itself sets bit 4, the width is taken from the frame's
            // stored height instead, since rotation swaps the two.
            boolean localVirtualFlip = (pflags & 4) != 0 && (globalFlags & 1) != 0;
            if((globalFlags & 1) != 0)
                x -= frameSizes[(pType << 1) + (localVirtualFlip ? 1 : 0)] & 0xff;
            if((globalFlags & 2) != 0)
                y -= frameSizes[(pType << 1) + 1] & 0xff;
            
                drawImage(g, pType, x, y, globalFlags ^ pflags & 0x0f);    
        }
    }

    public final void drawImage(Graphics g, int frameIndex, int x, int y, int globalFlags)
    {
        // Remapping applies only here, at the leaf frame, after composites and parts are resolved.
        if(remapIndex >= 0)
            frameIndex = remapTables[remapIndex][frameIndex];
        int wi = frameIndex << 1;
        int w = frameSizes[wi] & 0xff;
        int h = frameSizes[wi + 1] & 0xff;
        if(w > 0 && h > 0)
        {
            Image img = null;
            // A cached Image is used only if one exists for the current palette and frame;
            // otherwise the frame is decoded with its flags applied to the pixels.
            if(imageCache != null && paletteIndex < imageCache.length && imageCache[paletteIndex] != null) {
                img = imageCache[paletteIndex][frameIndex];
            }
            if(img == null)// No cached image
            {
                if (!decodePixels(frameIndex, globalFlags))
                {
                    return;
                }
                // The rotated buffer is height pixels wide, so width and height swap for drawing.
                if ((globalFlags & 4) != 0)
                {
                    w = frameSizes[wi + 1] & 0xff;
                    h = frameSizes[wi] & 0xff;
                }
             
                int startX = 0;
                int startY = 0;
             
                // If the start position is negative, adjust drawing
                if (x < 0)
                {
                    // A negative x skips columns: for example, x = -3 with w = 10 draws 7 columns
                    // starting from column 3, and a frame entirely left of the edge draws nothing.
                    // Only the left and top edges are clipped here.
                    startX = -x;
                    x = 0;
                    if (w - startX <= 0)
                    {
                        return;
                    }
                }
             
                if (y < 0)
                {
                    startY = -y;
                    y = 0;
                    if (h - startY <= 0)
                    {
                        return;
                    }
                }
                // The offset starts at the first visible pixel, and the scanlength stays the full
                // row width w, so each row steps over its clipped part.
                g.drawRGB(pixels, startY * w + startX, w, x, y, w - startX, h - startY, hasAlpha);
            } else
            {
                // Turns the flip and rotate bits into a Sprite transform value for drawRegion, so
                // a cached Image is transformed rather than decoded again. The final 0 places the
                // region's top-left corner at x, y.
                int anchor = 0;
                if ((globalFlags & 1) != 0)   // vFlipX
                {
                    if ((globalFlags & 2) != 0)   // vFlipY
                    {
                        if((globalFlags & 4) !=0)  // 90° clockwise
                        {
                            anchor = 6;  // rotate 270°
                        }
                        else
                        {
                            anchor = 3;  // rotate 180°
                        }
                    } else
                    {
                        if ((globalFlags & 4) != 0)  // 90° clockwise
                        {
                            anchor = 7;  // mirror + rotate 90°
                        }
                        else
                        {
                            anchor = 2;  // mirror
                        }
                    }
                } else
                {
                    if ((globalFlags & 2) != 0)  // vFlipY
                    {
                        if ((globalFlags & 4) != 0)  // 90° clockwise
                        {
                            anchor = 4;  // mirror + rotate 270°
                        }
                        else
                        {
                            anchor = 1;  // mirror + rotate 180°
                        }
                    } else if ((globalFlags & 4) != 0)
                    {
                        anchor = 5;  // 90° clockwise
                    }
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), anchor, x, y, 0);
            }
        }
    }
    
    /**
     * Steps through group 0 one entry per call, drawing at 120, 88 with the entry's own flags. The
     * cursor wraps to 0 once it reaches the count in group 0's flags byte, and the array is sized
     * only on the first call.
     */
    public final void drawAnimated(Graphics g, int pFrame, int x, int y)
    {        
        if(animFrames == null)
        {
            animFrames = new int[getFlags(0)+1];
        }
        if(animFrames[0] >= getFlags(0))
        {
            animFrames[0]=0;
        }        
        // Draw the first group of the spritesheet
        drawEntry(g, 0, animFrames[0], 120, 88, 0, 0, 0);
        animFrames[0]++;  // Advance to the next entry after drawing
    }

    /**
     * Expands one frame's packed bytes into pixels using the current palette. It then applies a
     * horizontal flip, a vertical flip and a clockwise rotation, in that order, for flag bits 1, 2
     * and 4. Returns false when packed data or the palette is missing, and pixels is left
     * unchanged.
     */
    private boolean decodePixels(int pFrame, int globalFlags)
    {        
        if(!(pixelData==null||pixelOffsets==null))
        {                                    
            int wi = pFrame << 1;
            int width = frameSizes[wi] & 0xff;
            int height = frameSizes[wi + 1] & 0xff;
            int targetPixel = 0;  // pointer to pixels array
            int pixels[] = this.pixels; 
            // A palette slot never filled is null, so decoding fails rather than drawing with it.
            int copyPalette[] = palettes[paletteIndex];
            if (copyPalette == null) {
                return false;
            }
            hasAlpha = false;
            byte frpixelData[] = pixelData;
            int dataPointer = pixelOffsets[pFrame] & 0xffff;
            int pixelCount = width * height;
            // The packed cases write a whole byte's pixels each step, and the run cases a whole
            // run, so entries a little past width*height may be written.
            switch(pixelFormat)
            {
                // One byte per pixel, each a palette index.
                case 22018: 
                    int counter = dataPointer;
                    while(targetPixel < pixelCount) 
                    {
                        pixels[targetPixel++] = copyPalette[frpixelData[counter++] & 0xff];
                    }
                    break;

                // Eight 1-bit indices per byte, most significant bit first.
                case 512: 
                    while(targetPixel < pixelCount) 
                    {
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 7) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 6) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 5) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 4) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 3) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 2) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 1) & 1];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 0) & 1];
                        ++dataPointer;
                    }
                    break;

                // Four 2-bit indices per byte, highest pair first.
                case 1024: 
                    while(targetPixel < pixelCount) 
                    {
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 6) & 3];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 4) & 3];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 2) & 3];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 0) & 3];
                        ++dataPointer;
                    }
                    break;

                // Two 4-bit indices per byte, high nibble first.
                case 5632: 
                    while(targetPixel < pixelCount) 
                    {
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 4) & 0xf];
                        pixels[targetPixel++] = copyPalette[(frpixelData[dataPointer] >> 0) & 0xf];
                        ++dataPointer;
                    }
                    break;

                // Run-length bytes: the bits under paletteMask give the colour and the bits above
                // give a repeat count, and each byte writes count + 1 pixels.
                case -1: 
                    int packedColor=0;
                    int packedByte=0;
                    int shiftBits;
                    // shiftBits counts paletteMask's low one bits, which puts the count just above
                    // the index.
                    for(shiftBits=0; ((paletteMask & (1 << shiftBits)) != 0);) 
                        shiftBits++;  
                    while(targetPixel < pixelCount) 
                    {
                        // For example, mask 15 and byte 0x23 give colour 3, drawn (0x23 >> 4) + 1
                        // = 3 times.
                        packedColor=copyPalette[(packedByte = frpixelData[dataPointer++] & 0xff) & paletteMask];
                        for(int count=(packedByte >> shiftBits); count-->=0;) 
                            pixels[targetPixel++] = packedColor;  
                        if((packedColor & 0xff000000) != 0xff000000)
                            hasAlpha = true;  
                    }
                    break;

                // Bytes above 127 start a run of (byte - 128) pixels in the colour indexed by the
                // next byte: for example, 0x85 0x02 writes colour 2 five times. Bytes up to 127
                // are a single pixel's index.
                case 10225:
                    int rleColor=0;
                    int rleByte=0;
                    while(targetPixel < pixelCount)
                    {
                        rleByte = frpixelData[dataPointer++] & 0xff;
                        if(rleByte > 127) 
                        {
                            rleColor=copyPalette[frpixelData[dataPointer++] & 0xff];
                            for(int count = rleByte - 128; count-->0;) 
                                pixels[targetPixel++] = rleColor; 
                        }
                        else
                        {
                            pixels[targetPixel++] = rleColor=copyPalette[rleByte];  
                        }
                        if((rleColor & 0xff000000) != 0xff000000)
                            hasAlpha = true; 
                    } 
                    break;

            } 
            // Swaps each row's pixels end for end; the middle pixel of an odd-width row stays in
            // place.
            if((globalFlags & 1) != 0)  // hflip
            {
                int size = width * height;
                int half = width >> 1;
                for(int rowStart = 0; rowStart < size; rowStart += width)
                {
                    int left = 0;
                    for(int right = width - 1; left < half; right--)
                    {
                        int tmp = pixels[rowStart + left];
                        pixels[rowStart + left] = pixels[rowStart + right];
                        pixels[rowStart + right] = tmp;
                        left++;
                    }

                }

            }
            // Swaps rows top and bottom, moving inward until the halves meet.
            if((globalFlags & 2) != 0)   // vflip
            {
                int row = 0;
                int rowStart = 0;
                for(int bottom = width * (height - 1); row < height >> 1; bottom -= width) {
                    for(int col = 0; col < width; col++)
                    {
                        int tmp = pixels[rowStart + col];
                        pixels[rowStart + col] = pixels[bottom + col];
                        pixels[bottom + col] = tmp;
                    }

                    rowStart += width;
                    row++;
                }

            }
            // Output row c, column r takes input row height-1-r, column c. That is a quarter turn
            // clockwise into a buffer height pixels wide, and a separate array keeps unread pixels
            // from being overwritten.
            if((globalFlags & 4) != 0)   // 90° clockwise
            {
                int rotated[] = new int[width * height];
                for(int col = 0; col < width; col++)
                {
                    for(int row = 0; row < height; row++)
                            rotated[col * height + row] = pixels[width * (height - 1 - row) + col];

                }

                for(int idx = 0; idx < width * height; idx++) 
                    pixels[idx] = rotated[idx];

            }
            // The run-length formats already set hasAlpha while decoding, so only the others are
            // scanned here. As an int, 0xFFFFFFFF is -1, which excludes format -1.
            if(pixelFormat != 10225 && pixelFormat != 0xFFFFFFFF)
            {
                int buf[] = pixels;
                int idx = 0;
                for(int total = width * height; idx < total; idx++)
                {
                    int argb = buf[idx];
                    if((argb & 0xff000000) != 0xff000000)
                        hasAlpha = true;
                }

            }
            frpixelData = null;
            pixels = null;
            return true;
        }    
        return false;
    }

    public final void setRemapIndex(int tableIndex)
    {
        remapIndex = tableIndex;
    }

    public final void setPaletteIndex(int palette)
    {
        paletteIndex = palette;
    }

    public final void setLineSpacing(int spacing)
    {
        lineSpacing = spacing;
    }

    /**
     * Returns the widest line of the current range in pixels and leaves it in maxWidth. textHeight
     * starts at frame 0's height and grows by lineSpacing + 13 per newline. Glyph advances match
     * drawString's: a space uses frame 0's width, and a code above 255 counts 13.
     */
    public final int measureWidth(String txt)
    {
        maxWidth = 0;
        textHeight = frameSizes[1] & 0xff;  // gets the height of the first frame
        int xOffset = 0;
        int RangeStart = ((rangeStart >= 0) ? rangeStart : 0);
        int RangeEnd = ((rangeEnd >= 0) ? rangeEnd : txt.length());
        for(int i = RangeStart; i < RangeEnd; i++)
        {
            int currentFrame;
            char currentChar = txt.charAt(i);
            if(currentChar > 32)
            {
                if(currentChar > 255)
                {
                  xOffset += 13;
                  continue;
                }
                currentFrame = mapChar(currentChar);
            } else
            if(currentChar == 32)
            {
                xOffset += (frameSizes[0] & 0xff) + partData[1];
                continue;
            } else
            if(currentChar == 10)
            {
                if(xOffset > maxWidth) {
                    maxWidth = xOffset;
                }
                xOffset = 0;
                textHeight += lineSpacing + 13;
                continue;
            } else
            if(currentChar < ' ')
            {
                // Code 1 is followed by a palette selector, which is skipped here. Code 2 is
                // followed by a raw glyph index, and other control codes add nothing.
                if(currentChar == 1) {
                    i++;
                    continue;
                } else
                if(currentChar == 2) {
                    i++;
                    currentFrame = txt.charAt(i);
                } else {
                    continue;
                }
            } else
            {
                currentFrame = mapChar(currentChar);
            }
            // Out-of-range glyphs fall back to 0. With a multi-part composite 0 the limit is its
            // part count; otherwise it is 94.
            if( getPartCount(0)>1)
            {  
                if(currentFrame >= getPartCount(0)) {
                    currentFrame = 0;
                }
            } else
            if(currentFrame > 94)
            {
                currentFrame = 0;
            }     
            // The glyph's part record gives the frame whose width is measured; a frame past the
            // end of the sheet falls back to frame 0.
            int frameOffset = (partData[(currentFrame << 2)] & 0xff) << 1;  
            if(frameOffset >= frameSizes.length)
            {
                currentFrame = 0;
                frameOffset = 0;
            }
            // Otherwise the advance is the frame width, minus the part's x offset, plus part 0's x
            // offset as spacing: for example, width 6, offset 1 and spacing 1 advance 6.
            if( getPartCount(0)<2 && currentFrame > 65)
            {
                xOffset += getAnchorX(currentFrame);
            } else
            {
                xOffset += (frameSizes[frameOffset] & 0xff) - partData[(currentFrame << 2) + 1] + partData[1];
            }
        }
        if(xOffset > maxWidth) {
            maxWidth = xOffset;
        }
        // The spacing after the last glyph is taken off: advances of 6 and 5 with spacing 1
        // measure 10.
        if(maxWidth > 0) {
            maxWidth -= partData[1];
        }
        return maxWidth;        
    }

    /**
     * Draws the current range of text with its top-left at x, y, shifted by the measured size for
     * RIGHT, HCENTER, BOTTOM or VCENTER. The palette on entry is restored on every exit.
     */
    public final void drawString(Graphics gfx, String text, int x, int y, int align)
    {
        int savedPaletteIndex = paletteIndex;
        try
        {
            // y is raised by part 0's y offset before any glyph is drawn.
            y -= partData[2]; // y offset of the first part
            // 0x2B is RIGHT | HCENTER | BOTTOM | VCENTER; only these need the text measured first.
            if ((align & 0x2B) != 0) // TEXT_* alignments mask
            {
                measureWidth(text);  
           
                if ((align & 8) != 0) // RIGHT
                {
                    x -= maxWidth;
                }
                else if ((align & 1) != 0) // HCENTER
                {
                    x -= maxWidth >> 1; // maxWidth / 2
                }
               
                if ((align & 0x20) != 0) // BOTTOM
                {
                    y -= textHeight;
                }
                else if ((align & 2) != 0) // VCENTER
                {
                    y -= textHeight >> 1; // textHeight / 2
                }
               
            }
            int x2 = x;
            int y2 = y;
            int loopStart = ((rangeStart >= 0) ? rangeStart : 0);
            int loopEnd = ((rangeEnd >= 0) ? rangeEnd : text.length());
           
            for (int i = loopStart; i < loopEnd; i++)
            {
                int frame;
                char currentChar = text.charAt(i);
               
                // Codes above 255 have no charMap entry. When the fallback font's glyphs are
                // loaded, a matching glyph is drawn and the Graphics colour is left white. Either
                // way the pen advances 13, as in measureWidth.
                if (currentChar > 255)
                {
                    if(currentChar != '©')
                    {
                        gfx.setColor(0xFFFFFF);
                        FallbackFont font = Resources.fallbackFont;
                        if (font.glyphsLoaded)
                        {
                            int glyphIndex = -1;
                            for (int k = 0; k < font.glyphChars.length; k++)
                            {
                                if (font.glyphChars[k] == currentChar)
                                {
                                    glyphIndex = k;
                                    break;
                                }
                            }
                            // Glyph k starts at row k * glyphSize in the glyph row arrays; -1
                            // stays -1 for a missing glyph.
                            glyphIndex = (glyphIndex > 0) ? glyphIndex*font.glyphSize : glyphIndex;
                            if (glyphIndex >= 0)
                            {
                                try
                                {
                                    // The antialiased path expands the bitmap into opaque and
                                    // transparent pixels, passes them through OutlineFilter and
                                    // ResampleFilter, and draws the result 2 pixels above the
                                    // line.
                                    if (font.antialiased)
                                    {
                                        int color = gfx.getColor() | 255 << 24;
                                        int c = 0;
                                       
                                        for (int row = glyphIndex; row < (glyphIndex + font.glyphSize); row++)
                                        {
                                            int bits = font.byteGlyphs ? font.glyphBytes[row] : font.glyphShorts[row];
                                           
                                            for (int col = 0; col < font.glyphSize; col++)
                                            {
                                                font.glyphPixels[c + col] = (bits & (1 << col)) != 0 ? color : 0x00000000;
                                            }
                                           
                                            c += font.glyphSize;
                                        }
                                       
                                        final int OUTLINE_SIZE = 2;
                                        final int NEW_SIZE = 4;
                                        int digitPixels[] = font.glyphPixels;
                                        int digitWidth = font.glyphSize;
                                       
                                        if (OUTLINE_SIZE > 0)
                                        {
                                            OutlineFilter.apply(font.glyphPixels, font.glyphSize, font.glyphSize, color, OUTLINE_SIZE);
                                        }
                                       
                                        if (NEW_SIZE > -1)
                                        {
                                            ResampleFilter.resample(font.glyphPixels, font.glyphSize, NEW_SIZE);
                                            digitWidth = ResampleFilter.resampledWidth;
                                            digitPixels = ResampleFilter.resampledPixels;
                                        }
                                       
                                        gfx.drawRGB(digitPixels, 0, digitWidth, x2, y2 - 2, digitWidth, digitWidth, true);
                                    }
                                    else
                                    {
                                        // Without antialiasing, each glyph row is drawn as
                                        // horizontal runs of set bits, one fillRect per run.
                                        int xf;
                                        int yf = y2 - 2;
                                      
                                        for (int row = glyphIndex; row < (glyphIndex + font.glyphSize); row++)
                                        {
                                            int bitmap = font.byteGlyphs ? font.glyphBytes[row] : font.glyphShorts[row];
                                           
                                            xf = x2;
                                           
                                            int run = 0;
                                            int runStart = 0;
                                           
                                            for (int col = 0; col < font.glyphWidth; col++)
                                            {
                                                // A run closes at a clear bit or at the last column:
                                                // for example, row bits 0b0110 over 4 columns give
                                                // one fillRect at column 1, 2 pixels wide.
                                                if ((bitmap & (1 << col)) != 0)
                                                {
                                                    if (run++ == 0)
                                                    {
                                                        runStart = col;
                                                    }
                                                   
                                                    if (col >= font.glyphWidth - 1)
                                                    {
                                                        gfx.fillRect(xf + runStart, yf, run, 1);
                                                    }
                                                }
                                                else
                                                {
                                                    if (run > 0)
                                                    {
                                                        gfx.fillRect(xf + runStart, yf, run, 1);
                                                    }
                                                   
                                                    run = 0;
                                                }
                                            }
                                           
                                            yf++;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                        x2 += 13;
                        continue;
                    }
                    frame = currentChar;
                }
                else if (currentChar > ' ')
                {
                    frame = mapChar(currentChar);
                }
                else if (currentChar == ' ')
                {
                    // A space advances by frame 0's width plus the letter spacing, matching
                    // measureWidth.
                    x2 += (frameSizes[0] & 0xFF) + partData[1];
                    continue;
                }
                else if (currentChar == '\n' || currentChar == 0xA)
                {
                    x2 = x;
                    y2 += lineSpacing + 13;
                    continue;
                }
                else if (currentChar < ' ')
                {
                    if (currentChar == 1)
                    {
                        // Next char selects the palette
                        i++;
                        // The palette chosen here lasts until the string ends, and is restored
                        // then or when an exception ends the string early.
                        paletteIndex = text.charAt(i) - 1;
                        continue;
                    }
                    else if (currentChar != '\2')
                    {
                        continue;
                    }
                    else
                    {
                        i++;
                        frame = text.charAt(i);
                    }
                }
                else
                {
                    frame = mapChar(currentChar);
                }
               
                // The same fallbacks as measureWidth, so drawing and measuring advance alike.
                if (getPartCount(0) > 1)
                {
                    if (frame >= getPartCount(0))
                    {
                        frame = 0;
                    }
                }
                else if (frame > 94)
                {
                    frame = 0;
                }
                int frameOffset = (partData[(frame << 2)] & 0xFF) << 1;
               
                if (frameOffset >= frameSizes.length)
                {
                    frame = 0;
                    frameOffset = 0;
                }
               
                // Multi-part fonts draw that part of composite 0 with the part's own offset;
                // single-part fonts draw the whole composite and advance by its anchor X.
                if (getPartCount(0) > 1)
                {
                    drawPart(gfx, 0, frame, x2, y2, 0, 0, 0);
                    x2 += (frameSizes[frameOffset] & 0xFF) - partData[(frame << 2) + 1] + partData[1];
                }
                else
                {
                    drawFrame(gfx, frame, x2, y2, 0, 0, 0);
                    x2 += getAnchorX(frame);
                }
            }  // ends for (i = loopStart; i < loopEnd; i++)
            // Restores the palette that code 1 may have changed.
            paletteIndex = savedPaletteIndex;
        }  // ends try block
        catch (Exception ignored)
        {
            paletteIndex = savedPaletteIndex;
        }
    }

    /**
     * Unsigned lookup; a null charMap, or a code past its end, throws, and drawString catches
     * that.
     */
    private static int mapChar(int ch)
    {
        return charMap[ch] & 0xFF;
    }
    
    /**
     * Splits txt at newlines and draws each line with drawString, limited to that line through
     * rangeStart and rangeEnd, so horizontal alignment is worked out per line. The block as a
     * whole is first aligned vertically.
     */
    public final void drawText(Graphics g, String txt, int x, int y, int anchor)
    {
        // Local variables for line handling
        int lineEndIndex = 0;
        int length = txt.length();
        
        // Find all line breaks
        for (int i = 0; i < length; i++)
        {
            if (txt.charAt(i) == '\n')
            {
                lineEnds[lineEndIndex++] = i;
            }
        }
        
        // Add the end of string as the final line
        lineEnds[lineEndIndex++] = length;
        
        // Calculate line height from font metrics
        int lineHeight = lineSpacing + (frameSizes[1] & 0xFF);
        
        // Adjust y based on alignment for multiline text
        if ((anchor & 0x20) != 0) // BOTTOM
        {
            // Lines after the first move the block up: 3 lines with lineHeight 15 move up 30 for
            // BOTTOM and 15 for VCENTER.
            y -= lineHeight * (lineEndIndex - 1);
        }
        else if ((anchor & 0x02) != 0) // VCENTER
        {
            y -= (lineHeight * (lineEndIndex - 1)) >> 1;
        }
        
        // For each line in the text
        for (int i = 0; i < lineEndIndex; i++)
        {
            // Calculate the range for this line
            rangeStart = (i > 0) ? (lineEnds[i-1] + 1) : 0;
            // rangeEnd is exclusive and sits on the newline, so newline characters are never
            // drawn.
            rangeEnd = lineEnds[i];
            
            // Draw this line
            drawString(g, txt, x, y + (i * lineHeight), anchor);
        }
        
        // Reset range after drawing
        rangeStart = -1;
        // Resetting to -1 makes later measure and draw calls cover whole strings again.
        rangeEnd = -1;
    }

    /**
     * Greedy word wrap: newlines become spaces, and text that already fits within pixels comes
     * back as is. Otherwise words join the current line until one would overflow, and a newline
     * goes before that word; lineCount counts those newlines. Measuring relies on rangeStart and
     * rangeEnd being -1. For example, if "aa bb" fits but "aa bb cc" does not, the result is "aa
     * bb \ncc", keeping the space before the break.
     */
    public final String wrapText(String s, int pixels, int maxLines)
    {
        lineCount = 0;
        if(s==null)
        {
            return null;
        }
        s = s.replace('\n', ' ');
        if(measureWidth(s)<=pixels)
        {
            return s;
        }
        String res = "";
        int lineStart = 0;
        int wordStart = 0;
        int count = 0;
        int spaceIndex;
        do
        {
            // Each pass extends the candidate line to the next space, or to the end of s.
            spaceIndex = s.indexOf(' ', wordStart);
            if(spaceIndex == -1)
            {
                spaceIndex = s.length();
            }
            String segment = s.substring(lineStart, spaceIndex);
            int segmentWidth = measureWidth(segment);
            // A line is emitted when adding the word overflows or the end is reached; on overflow
            // it stops before the word that overflowed.
            if(segmentWidth > pixels || spaceIndex == s.length())
            {
                if(segmentWidth > pixels)
                {
                    segment = s.substring(lineStart, wordStart);
                }
                res = new StringBuffer().append(res).append(segment).toString();
                if(segmentWidth > pixels)
                {
                    for(int n = 0; n < 1; n++)
                    {
                        res = new StringBuffer().append(res).append("\n").toString();
                        lineCount++;
                    }

                }
                // At the end of s, the overflowing last word is appended after the break, since
                // the loop will not come round again.
                if(segmentWidth > pixels && spaceIndex == s.length())
                {
                    res = new StringBuffer().append(res).append(s.substring(wordStart, spaceIndex)).toString();
                }
                // The next line begins with the word that did not fit.
                lineStart = wordStart;
            }
        } while
        
        ((wordStart = spaceIndex + 1) < s.length());
        return res;
    }

    /**
     * Decodes one bit with an adaptive 11-bit probability of a 0. bound = (range >> 11) * prob
     * splits the range: a code below it gives 0 and narrows the range to bound; otherwise it gives
     * 1, and both range and code drop by bound. With prob 1024 and a full range, bound is 0x1FFFFF
     * * 1024 = 0x7FFFFC00.
     */
    private static int decodeBit(int probIdx)
    {
        int prob = probabilities[probIdx] & 0xFFFF;
        long bound = (rangeValue >> 11) * prob;
        int bit;
        if(rangeCode < bound)
        {
            rangeValue = bound;
            // The probability moves 1/32 of the way toward the decoded bit: 1024 becomes 1056
            // after a 0, or 992 after a 1.
            prob += (0x800 - prob) >> 5;
            bit = 0;
        } else 
        {
            rangeValue -= bound;
            rangeCode -= bound;
            prob -= prob >> 5;
            bit = 1;
        }
        // Once the range falls below 2^24, one more input byte is shifted in, so the range keeps
        // at least 24 bits of precision.
        if(rangeValue < 16777216L)
        {
            rangeCode = (rangeCode << 8) | (inputBuffer[inputPosition++] & 0xFF);
            rangeValue <<= 8;
        }
        probabilities[probIdx] = (short) prob;
        return bit;
    }

    /**
     * Reads numBits bits, most significant first, through a binary tree whose node index symbol
     * starts at 1. Bits 1, 0, 1 take symbol 1 to 3 to 6 to 13, and subtracting 8 gives 5.
     */
    private static int decodeBits(int probIdx, int numBits)
    {
        int symbol = 1;
        for(int i = numBits; i > 0; i--)
        {
            symbol = symbol + symbol + decodeBit(probIdx + symbol);
        }
        return symbol - (1 << numBits);
    }


    /**
     * The same tree walk, but each bit is placed least significant first: bits 1, 0, 1 give 1 | 0
     * | 4 = 5.
     */
    private static int decodeReverseBits(int probIdx, int numBits)
    {
        int symbol = 1;
        int result = 0;
        for(int i = 0; i < numBits; i++)
        {
            int bit = decodeBit(probIdx + symbol);
            symbol = symbol + symbol + bit;
            result |= bit << i;
        }
        return result;
    }

    /**
     * Match length decoder: a first choice bit picks 0 to 7 from a 3-bit tree per posState, and a
     * second picks 8 to 15 the same way. Otherwise one shared 8-bit tree gives 16 to 271. Each
     * posState owns 8 probabilities at +2 and at +130: for example, posState 2 uses probIdx + 18
     * for the low range.
     */
    private static int decodeDistance(int probIdx, int posState)
    {
        if(decodeBit(probIdx) == 0)
        {
            probIdx = probIdx + 2 + (posState << 3);
            return decodeBits(probIdx, 3);
        }
        if(decodeBit(probIdx + 1) == 0)
        {
            probIdx = probIdx + 130 + (posState << 3);
            return 8 + decodeBits(probIdx, 3);
        } else
        {
            probIdx = probIdx + 258;
            return 16 + decodeBits(probIdx, 8);
        }
    }
}
