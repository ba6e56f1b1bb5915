/*
 * Loads game resources from a packed index and turns a compact paletted image format into PNG
 * images for MIDP. loadIndex must run before any chunked read: it fills parallel arrays that map
 * each entry name to a length, a numbered /resN file and a byte offset, and readEntry uses them to
 * read an entry that may continue across consecutive chunk files. loadImage hands PNG names to
 * Image.createImage and sends other data to decodeImage. decodeImage reads a bit-packed header and
 * palette through a shared static cursor, recolors the palette and writes PNG chunks with CRCs
 * from a table built at class load.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageResources {

    /**
     * Byte size of each /resN chunk file; an entry that reaches this boundary continues at offset
     * 0 of the next numbered file.
     */
    private static int          chunkSize;
    private static int          entryCount;
    /**
     * entryLengths, entryFiles, entryOffsets and entryNames are parallel arrays indexed by entry
     * number, sized to entryCount by loadIndex.
     */
    private static int[]        entryLengths;
    private static byte[]       entryFiles;
    private static int[]        entryOffsets;
    private static String[]     entryNames;
    /**
     * Read state for the chunked entry in progress; it is shared by openEntry, readEntry and
     * closeStream, so chunked reads must not overlap.
     */
    private static InputStream  currentStream;
    private static int          streamPos;
    private static int          entryIndex;
    private static int          currentFile;
    /**
     * Bit cursor into the data being decoded; decodeImage resets both fields, so decodes must not
     * overlap either.
     */
    private static byte[]       bitBuffer;
    private static int          bitPos;
    private static long[]       crcTable;

    static {
        // Builds the CRC table once at class load, so crc32 is ready before any decodeImage call.
        initCrcTable();
    }

    public static void loadIndex() {
        try {
            DataInputStream dis;
            // Index layout: int chunk size, int entry count, then for each entry a UTF name, int
            // length, byte file number and int offset. Any exception is swallowed, which leaves
            // the arrays partly filled or null.
            dis        = new DataInputStream(GameView.midlet.getClass().getResourceAsStream("level-9"));
            chunkSize  = dis.readInt();
            entryCount = dis.readInt();
            entryNames   = new String[entryCount];
            entryLengths = new int[entryCount];
            entryFiles   = new byte[entryCount];
            entryOffsets = new int[entryCount];
            for (int i = 0; i < entryCount; i++) {
                entryNames[i]   = dis.readUTF();
                entryLengths[i] = dis.readInt();
                entryFiles[i]   = dis.readByte();
                entryOffsets[i] = dis.readInt();
            }
            dis.close();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 when the name is absent.
     */
    private static int findEntry(String name) {
        for (int i = 0; i < entryCount; i++) {
            if ((entryNames[i] != null) && name.equals(entryNames[i]))
                return i;
        }
        return -1;
    }

    public static byte[] readEntry(String name, boolean chunked) {
        byte[] data = null;
        if (chunked) {
            try {
                // An unknown name gives index -1 in openEntry, so the array access throws, the
                // catch below swallows it, and null is returned.
                data = new byte[openEntry(name)];
                int position = 0;
                int origin   = data.length;
                // The first read is capped by the bytes left in the current chunk file. Example:
                // chunkSize 1000, offset 900, length 250 reads 100 bytes here, then 150 from the
                // next file.
                int pending  = (origin <= chunkSize - streamPos) ? origin : (chunkSize - streamPos);
                while (true) {
                    // read may return fewer bytes than requested, so the loop repeats until
                    // pending reaches zero before it switches files.
                    int read = currentStream.read(data, position, pending);
                    position += read;
                    origin   -= read;
                    pending  -= read;
                    if (pending <= 0) {
                        closeStream();
                        if (origin > 0) {
                            currentFile++;
                            currentStream = GameView.midlet.getClass().getResourceAsStream("/res" + currentFile);
                            streamPos     = 0;
                            // Each later file supplies at most one full chunk, so a very long
                            // entry can span several files.
                            pending       = (origin < chunkSize) ? origin : chunkSize;
                        } else {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                InputStream in = GameView.midlet.getClass().getResourceAsStream("/" + name);
                // When available() reports a size, the whole resource is read at once; otherwise
                // it is copied byte by byte until end of stream. A missing resource gives a null
                // stream, and the resulting exception leaves data null.
                int size = in.available();
                if (size > 0) {
                    data = new byte[size];
                    new DataInputStream(in).readFully(data);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int val;
                    while ((val = in.read()) != -1)
                        bos.write(val);
                    data = bos.toByteArray();
                    bos.close();
                }
                in.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    private static int openEntry(String name) throws Exception {
        entryIndex    = findEntry(name);
        // The file number is stored as a byte, so file 3 resolves to "/res3". The stream is then
        // skipped forward to the entry's offset.
        currentStream = GameView.midlet.getClass().getResourceAsStream("/res" + entryFiles[entryIndex]);
        currentFile   = entryFiles[entryIndex];
        if (currentStream != null) {
            new DataInputStream(currentStream).skipBytes(entryOffsets[entryIndex]);
            streamPos = entryOffsets[entryIndex];
        }
        return entryLengths[entryIndex];
    }

    private static void closeStream() throws Exception {
        if (currentStream != null) {
            currentStream.close();
            currentStream = null;
        }
        // Closing the current file and collecting garbage come before the next chunk file is
        // opened, which limits peak memory.
        System.gc();
    }

    public static Image loadImage(String name, boolean chunked, int frame, int colorMode) {
        Image image = null;
        // The extension is everything after the first dot, so "a.b.png" yields "b.png" and is not
        // treated as PNG.
        if (name.substring(name.indexOf(".") + 1).toLowerCase().equals("png")) {
            if (chunked) {
                byte[] data = null;
                data = readEntry(name, true);
                if (data != null) {
                    image = Image.createImage(data, 0, data.length);
                } else {
                    System.out.println("worning: file " + name + " is null");
                }
            } else {
                try {
                    image = Image.createImage("/" + name);
                } catch (Exception e) {
                    System.out.println("worning: file " + name + " is null");
                }
            }
        } else {
            byte[] data = null;
            data = readEntry(name, chunked);
            if (data != null) {
                image = decodeImage(data, frame, colorMode);
            } else {
                System.out.println("worning: file " + name + " is null");
            }
        }
        return image;
    }

    private static Image decodeImage(byte[] pak, int frame, int colorMode) {
        // A one-byte entry is treated as holding no image.
        if (pak == null) return null;
        if (pak.length == 1) return null;

        int width, height;
        int colorType, paletteCount, animFrames;
        int unknownHdr, textLength, textFlag;

        bitPos    = 0;
        bitBuffer = pak;

        // The header fields are each stored minus one. The first one becomes the PNG bit depth,
        // and colorType is the number of palette entries.
        animFrames  = readBitsFromBuffer(8) + 1;
        paletteCount = readBitsFromBuffer(8) + 1;
        width       = readBitsFromBuffer(16) + 1;
        height      = readBitsFromBuffer(16) + 1;
        colorType   = readBitsFromBuffer(8) + 1;
        unknownHdr  = readBitsFromBuffer(4);
        textFlag    = readBitsFromBuffer(4);
        textLength  = readBitsFromBuffer(8);

        int dataLength = 24;
        int[] palette  = new int[colorType];

        // unknownHdr picks the palette color width: 0 means 16-bit 5-6-5, 1 means 8-bit 3-3-2, and
        // any other value means raw 24-bit RGB.
        if (unknownHdr == 0)      dataLength = 16;
        else if (unknownHdr == 1) dataLength = 8;

        // Several palettes can be stored one after another. Only the one whose index equals frame
        // is decoded; the rest are skipped by bit count.
        for (int i = 0; i < paletteCount; i++) {
            if (frame != i) {
                advanceBits(colorType * dataLength);
            } else {
                for (int j = 0; j < colorType; j++)
                    palette[j] = toRgb(readBitsFromBuffer(dataLength), unknownHdr);
            }
        }

        // 팔레트 변환
        switch (colorMode) {
            // Index 0 is left unchanged in all three modes. The weights sum to 10 but the total is
            // divided by 16, so white (255,255,255) becomes gray 159.
            case 2: // 회색
                for (int i = 1; i < colorType; i++) {
                    int pixel = palette[i];
                    int g = (pixel & 0xFF00) >> 8;
                    int b = (pixel & 0xFF);
                    int r = (pixel & 0xFF0000) >> 16;
                    int y = (b + g * 6 + r * 3) / 16;
                    palette[i] = (y << 16) | (y << 8) | y;
                }
                break;
            case 3: // 화이트 아웃
                for (int i = 1; i < colorType; i++)
                    palette[i] = 0x00FFFFFF;
                break;
            case 4: // 색조 조정
                for (int i = 1; i < colorType; i++) {
                    int pixel = palette[i];
                    int g = (pixel & 0xFF00) >> 8;
                    int b = (pixel & 0xFF);
                    int r = (pixel & 0xFF0000) >> 16;
                    // This mode divides by 10 and puts the result only in red, so white becomes
                    // 0xFF0000.
                    int y = (b + g * 6 + r * 3) / 10;
                    palette[i] = y << 16;
                }
                break;
        }

        int dataSize = readBitsFromBuffer(16);
        byte[] textData = readBytes(dataSize);

        // Fixed parts: 8-byte signature, IHDR 25, PLTE 12 plus 3 per color, IDAT 12 plus data,
        // IEND 12. Example: 16 colors, no tRNS, 100 data bytes gives 45+48+12+100+12 = 217.
        int pngSize = 45 + colorType * 3 + ((textFlag == 1) ? (12 + textLength + 1) : 0) + 12 + dataSize + 12;
        byte[] png  = new byte[pngSize];
        int pos;

        // PNG 시그니처
        writeBits(png, 0,   32, 0x89504E47);
        writeBits(png, 32,  32, 0x0D0A1A0A);
        writeBits(png, 64,  32, 13);
        writeBits(png, 96,  32, 0x49484452);
        writeBits(png, 128, 32, width);
        writeBits(png, 160, 32, height);
        writeBits(png, 192, 8,  animFrames);
        // These bytes follow bit depth in IHDR: color type 3 (indexed palette), then zero
        // compression, filter and interlace.
        writeBits(png, 200, 32, 0x3000000);

        // IHDR CRC
        writeBits(png, 232, 32, crc32(png, 12, 12 + 17));

        // PLTE
        pos = 232 + 32;
        writeBits(png, pos, 32, colorType * 3);
        writeBits(png, pos + 32, 32, 0x504C5445);
        for (int i = 0; i < colorType; i++) {
            writeBits(png, pos + 64 + (i * 24), 24, palette[i]);
        }
        // The CRC covers the chunk type plus data, bytes 37 up to 41+3n, and is stored right after
        // them.
        writeBits(png, pos + (8 + colorType * 3) * 8, 32, crc32(png, 37, 41 + colorType * 3));

        // tRNS
        pos += (8 + colorType * 3 + 4) * 8;
        // The tRNS chunk gives the first textLength palette entries alpha 255 and the next entry
        // alpha 0.
        if (textFlag == 1) {
            writeBits(png, pos, 32, textLength + 1);
            writeBits(png, pos + 32, 32, 0x74524E53);
            int i = 0;
            for (; i < textLength; i++)
                writeBits(png, pos + 64 + (i * 8), 8, 255);
            writeBits(png, pos + 64 + (i * 8), 8, 0);
            writeBits(png, pos + (8 + (textLength + 1)) * 8, 32, crc32(png, pos / 8 + 4, pos / 8 + 4 + 4 + (textLength + 1)));
            pos += (8 + (textLength + 1) + 4) * 8;
        }

        // IDAT
        writeBits(png, pos, 32, dataSize);
        writeBits(png, pos + 32, 32, 0x49444154);
        for (int i = 0; i < dataSize; i++)
            writeBits(png, pos + 64 + (i * 8), 8, textData[i]);
        writeBits(png, pos + (8 + dataSize) * 8, 32, crc32(png, pos / 8 + 4, pos / 8 + 4 + 4 + dataSize));

        // IEND
        pos += (8 + dataSize + 4) * 8;
        writeBits(png, pos, 32, 0);
        writeBits(png, pos + 32, 32, 0x49454E44);
        writeBits(png, pos + 64, 32, crc32(png, pos / 8 + 4, pos / 8 + 4 + 4 + 0));

        bitBuffer = null;
        return Image.createImage(png, 0, png.length);
    }

    private static int readBits(byte[] bitBuf, int pos, int count) {
        int value = 0;
        // When the position and count are both byte-aligned, whole bytes are read big-endian.
        // Otherwise bits are read one at a time, most significant first; for example, pos 4 and
        // count 4 on byte 0xAB give 0xB.
        if (((pos & 0x7) == 0) && ((count & 0x7) == 0)) {
            int numBytes = count >> 3;
            for (int i = 0; i < numBytes; i++) {
                value <<= 8;
                value += (bitBuf[pos >> 3] & 0xFF);
                pos += 8;
            }
        } else {
            for (int i = 1; i <= count; i++) {
                int byteIdx = pos >> 3;
                value += ((bitBuf[byteIdx] >> (7 - (pos - (byteIdx << 3))) & 1) << (count - i));
                pos++;
            }
        }
        return value;
    }

    private static void writeBits(byte[] buf, int pos, int count, int value) {
        // Writes the low count bits of value, most significant first. Each bit is either set or
        // cleared, so earlier buffer contents are overwritten.
        int mask = 1 << (count - 1);
        for (int i = 0; i < count; i++) {
            int byteIdx  = pos >> 3;
            int bitPos2  = 7 - (pos - (byteIdx << 3));
            if ((value & mask) == mask) buf[byteIdx] |= (1 << bitPos2);
            else                        buf[byteIdx] &= (0xFF ^ (1 << bitPos2));
            value <<= 1;
            pos++;
        }
    }

    private static int readBitsFromBuffer(int count) {
        int v = readBits(bitBuffer, bitPos, count);
        advanceBits(count);
        return v;
    }

    private static void advanceBits(int count)  { bitPos += count; }
    private static void advanceBytes(int count) { bitPos += (count << 3); }

    private static byte readByte() { return (byte) readBitsFromBuffer(8); }

    private static byte[] readBytes(int count) {
        byte[] arr = new byte[count];
        // An aligned cursor allows a direct array copy; an unaligned one falls back to reading
        // bytes bit by bit.
        if ((bitPos & 7) == 0) {
            System.arraycopy(bitBuffer, bitPos >> 3, arr, 0, count);
            advanceBytes(count);
        } else {
            for (int i = 0; i < count; i++)
                arr[i] = readByte();
        }
        return arr;
    }

    private static int toRgb(int value, int colorType) {
        int r, g, b;
        switch (colorType) {
            case 0:
                // Scales each 5-6-5 field to 0..255; for example, 0xFFFF gives r=g=b=255.
                r = ((value >> 11) * 255) / 31;
                g = (((value >> 5) & 0x3F) * 255) / 63;
                b = ((value & 0x1F) * 255) / 31;
                break;
            case 1:
                // In 3-3-2 form, 0xE0 gives pure red 0xFF0000.
                r = ((value >> 5) * 255) / 7;
                g = (((value >> 2) & 7) * 255) / 7;
                b = ((value & 3) * 255) / 3;
                break;
            default:
                return value;
        }
        return (r << 16) | (g << 8) | b;
    }

    private static void initCrcTable() {
        crcTable = new long[256];
        for (int i = 0; i < 256; i++) {
            long crcVal = i;
            for (int j = 0; j < 8; j++) {
                // Reflected CRC-32 polynomial, as PNG chunk CRCs require.
                if ((crcVal & 1) == 1) crcVal = 0xEDB88320L ^ (crcVal >> 1);
                else                   crcVal = crcVal >> 1;
            }
            crcTable[i] = crcVal;
        }
    }

    private static int crc32(byte[] crcBuf, int pos, int endPos) {
        long value = 0xFFFFFFFFL;
        for (int i = pos; i < endPos; i++)
            value = crcTable[(int)((value ^ crcBuf[i]) & 0xFF)] ^ (value >> 8);
        return (int)(value ^ 0xFFFFFFFFL);
    }

    public static Image applyAlpha(Image image, int alpha) {
        int transparent = 0xFF00FF;
        int w = image.getWidth();
        int h = image.getHeight();
        Image post    = Image.createImage(w, h);
        Graphics graph = post.getGraphics();
        graph.setColor(transparent);
        graph.fillRect(0, 0, w, h);
        // Anchor 20 is TOP|LEFT. Areas the image does not cover stay magenta and become
        // transparent below.
        graph.drawImage(image, 0, 0, 20);
        int[] array   = new int[w * h];
        post.getRGB(array, 0, w, 0, 0, w, h);
        for (int i = 0; i < array.length; i++) {
            int a = array[i];
            // 녹색이 약하고 붉은색과 파란색이 강한 색(마젠타)을 투과색으로
            if ((((a & 0xFF00) >> 8) <= 8) && (((a & 0xFF0000) >> 16) >= 248) && (((a & 0xFF)) >= 248)) {
                array[i] = 0xFF00FF;
            } else {
                array[i] &= 0xFFFFFF;
                array[i] |= alpha << 24;
            }
        }
        System.gc();
        // When GameGrid.hasDirectGraphics is true, the input image is returned as it is. Otherwise
        // the pixel array becomes an RGB image with per-pixel alpha.
        return GameGrid.hasDirectGraphics
                ? image
                : Image.createRGBImage(array, w, h, true);
    }
}
