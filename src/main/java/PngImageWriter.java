import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Builds a palette-indexed PNG once per frame size and then patches only the palette, pixel rows
 * and checksums in place, so each later frame costs two checksum passes and one decode.
 */
public final class PngImageWriter {

    /**
     * Rows start at the offset passed to renderFrame; each is one filter byte followed by width
     * index bytes, and (w+1)*h bytes are copied from there.
     */
    private byte[] pixelData; // raw pixel data, one row = width+1 bytes
    private int cachedWidth; // current dimensions of cached image
    private int cachedHeight;
    /**
     * Starts at -1 so the first frame always copies; a repeated offset with the same size skips the
     * copy, so data changed in place at the same offset is not picked up.
     */
    private int dataOffset = -1; // offset of last copied data in pixelData
    public Image image; // placeholder returned for frames that are too small
    public static int frameCount; // frame counter

    // PNG signature, IHDR length and IHDR type
    private final int[] headerWords = new int[]{
            0x89504E47,
            0x0D0A1A0A,
            0x0000000D,
            0x49484452
    };

    // IEND chunk: length, type and CRC
    private final int[] trailerWords = new int[]{
            0x00000000,
            0x49454E44,
            0xAE426082
    };

    private byte[] paletteData = null; // current palette data
    private final Object lock = new Object();

    public int width;
    public int height;
    public int paletteSize;

    // dirty flags - cleared once the matching checksums are recomputed
    private boolean pixelsDirty; // IDAT Adler-32 and CRC
    private boolean paletteDirty; // PLTE CRC

    // positions in pngBuffer for mutable data
    private int plteCrcPos;
    private int paletteStart;

    private byte[] pngBuffer;
    private int dataLength;
    private int adlerPos;

    private int[] crcTable;

    // IDAT region for IDAT CRC
    private int idatCrcPos;

    private int idatStart;
    private int idatLength;
    private int scanlineStart;

    /**
     * The 1x1 image built here is what renderFrame returns for frames of width or height 2 or
     * less.
     */
    public PngImageWriter(byte[] data) {
        this.pixelData = data;

        // build 1x minimal placeholder image
        int[] buf = new int[4];
        image = Image.createImage(1, 1);
        image = Image.createRGBImage(buf, 1, 1, true);
        frameCount = 0;
    }

    /**
     * Reusing the buffer needs the same w and h; any size change drops the whole buffer and
     * rebuilds every chunk.
     */
    public final Image renderFrame(byte[] palette, int dataOff, int w, int h) {
        if (w > 2 && h > 2) {
            frameCount++;

            boolean sizeChanged = (cachedWidth != w || cachedHeight != h);

            if (!sizeChanged) {
                // equals on arrays compares references, so a new array with the same colours still
                // triggers a retint, and the same array edited in place does not.
                if (!paletteData.equals(palette)) {
                    paletteData = palette;
                    applyTint(256, 0, false);
                }
                pixelsDirty = true;
            } else {
                // dimensions changed - need full rebuild
                paletteData = palette;
                // Dropping the old buffer before the GC hint lets the old and the new buffer avoid
                // being live together.
                pngBuffer = null;
                System.gc();
                buildPng(w, h, paletteData);
                cachedWidth = w;
                cachedHeight = h;
            }

            // The copy lands one byte after scanlineStart, so every row shifts by one; rows stay
            // aligned only if the source byte before dataOff is a filter byte too.
            if (sizeChanged || dataOffset != dataOff) {
                System.arraycopy(pixelData, dataOff,
                        pngBuffer, scanlineStart + 1, (w + 1) * h);
                dataOffset = dataOff;
            }

            return buildImage();
        }
        return image;
    }

    private final void buildCrcTable() {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++)
                c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
            crcTable[n] = c;
        }
    }

    /**
     * Standard PNG CRC-32 with start value -1 and final inversion; it covers the chunk type and
     * data but not the length field.
     */
    private final int computeCrc(byte[] data, int off, int len) {
        int c = -1;
        int end = off + len;
        for (int i = off; i < end; i++)
            c = crcTable[(c ^ data[i]) & 0xFF] ^ c >>> 8;
        return ~c;
    }

    /** Inline Adler-32 */
    private static int computeAdler32(byte[] data, int off, int len) {
        int a = 1, b = 0;
        int end = off + len;
        for (int i = off; i < end; i++) {
            a = (a + (data[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        return (b << 16) | a;
    }

    // =====================================================================
    //  Build the complete initial PNG buffer
    // =====================================================================
    private void buildPng(int w, int h, byte[] palette) {
        try {
            int n = palette[0] & 0xFF;
            paletteData = palette;
            writeChunks(w, h, n);
            // apply initial tint
            applyTint(256, 0, false);
        } catch (Exception e) {
        }
    }

    private final void writeChunks(int w, int h, int paletteCount)
            throws IOException {
        // build CRC table if not done
        if (crcTable == null)
            buildCrcTable();

        width = -1;
        height = -1;
        // Each row is w index bytes plus one filter byte, e.g. w=100, h=50 gives 5050 bytes.
        dataLength = (w + 1) * h;
        // NLEN only works for dataLength at most 65535, the stored-block limit; larger frames
        // write a LEN that does not match.
        int nlen = dataLength ^ 0xFFFF;

        width = w;
        height = h;
        paletteSize = paletteCount;
        int plen = paletteSize * 3;

        // Calculate total PNG size
        int pngSize = 8 + 25 + (plen + 12) + (11 + dataLength + 12)
                + 12 + 13;
        pngBuffer = new byte[pngSize];

        // === Write header chunks ===
        int pos = 0;

        // PNG signature + IHDR type
        pos = writeInts(pos, headerWords);

        // dimensions
        pos = writeInt(pos, width);
        pos = writeInt(pos, height);

        // bit depth=8, color type=3 (palette), compression=0, filter=0, interlace=0
        pngBuffer[pos++] = 0x08;
        pngBuffer[pos++] = 0x03;
        pngBuffer[pos++] = 0x00;
        pngBuffer[pos++] = 0x00;
        pngBuffer[pos++] = 0x00;

        // IHDR CRC covers chunk type + 13 data bytes = 17
        int ihdrPayloadLen = 4 + 13;

        int crc = computeCrc(pngBuffer, pos - ihdrPayloadLen, ihdrPayloadLen);
        pos = writeInt(pos, crc);

        // PLTE
        pos = writeInt(pos, plen);
        pos = writeInt(pos, 0x504C5445);
        paletteStart = pos;

        // palette data (will be filled by applyTint)
        pos += plen;

        // PLTE CRC placeholder (filled by buildImage)
        plteCrcPos = pos;
        pos += 4;

        // tRNS chunk: palette entry 0 fully transparent, with precomputed CRC
        pos = writeInt(pos, 1);
        pos = writeInt(pos, 0x74524E53); // "tRNS"
        pos = writeInt(pos, 0x0040E6D8); // alpha byte + first three CRC bytes
        pngBuffer[pos++] = 0x66; // last CRC byte

        // === IDAT chunk: zlib header + one stored deflate block ===
        pos = writeInt(pos, dataLength + 11);
        idatStart = pos;
        // The CRC covers the IDAT type, 2 zlib header bytes, 5 stored-block header bytes, the data
        // and 4 Adler bytes: 4+11+dataLength.
        idatLength = 4 + 11 + dataLength;
        pos = writeInt(pos, 0x49444154); // "IDAT"
        pngBuffer[pos++] = 0x78; // zlib CMF
        pngBuffer[pos++] = (byte) 0xDA; // zlib FLG
        pngBuffer[pos++] = 0x01; // BFINAL=1, BTYPE=00
        pngBuffer[pos++] = (byte) dataLength; // LEN (2 bytes, little-endian)
        pngBuffer[pos++] = (byte) (dataLength >>> 8);
        pngBuffer[pos++] = (byte) nlen; // NLEN: one's complement
        pngBuffer[pos++] = (byte) (nlen >>> 8);

        // pixel data placeholder
        scanlineStart = pos;
        pos += dataLength;

        // adler32 placeholder
        adlerPos = pos;
        pos += 4;

        // CRC placeholder
        idatCrcPos = pos;
        pos += 4;

        // IEND chunk
        writeInts(pos, trailerWords);

        pixelsDirty = true;
        paletteDirty = true;
    }

    // =====================================================================
    //  Build final Image: recompute CRCs only where needed, then create
    // =====================================================================
    private synchronized Image buildImage() {
        synchronized (lock) {
            // recompute PLTE CRC if palette tint changed
            if (paletteDirty) {
                int pltePayloadLen = 4 + paletteSize * 3;
                // The PLTE CRC starts at the type word 4 bytes before the palette data and covers
                // the type plus all palette bytes.
                int crc = computeCrc(pngBuffer, paletteStart - 4, pltePayloadLen);
                writeInt(plteCrcPos, crc);
                paletteDirty = false;
            }

            // recompute IDAT CRC + Adler32 if pixels changed
            if (pixelsDirty) {
                // Adler is written before the IDAT CRC because the CRC range includes the Adler
                // bytes.
                int adler = computeAdler32(pngBuffer, scanlineStart, dataLength);
                writeInt(adlerPos, adler);

                int crc = computeCrc(pngBuffer, idatStart, idatLength);
                writeInt(idatCrcPos, crc);

                pixelsDirty = false;
            }
        }

        return Image.createImage(pngBuffer, 0, pngBuffer.length);
    }

    // =====================================================================
    //  Palette tint: write new RGB values directly into pngBuffer palette
    //  area. No full palette copy needed.
    // =====================================================================
    private void applyTint(int multiplier, int offset, boolean clamp) {
        synchronized (lock) {
            if (paletteData != null) {
                int out = paletteStart;
                int in = 1;
                for (int i = 0; i < paletteSize; i++) {
                    int r = ((paletteData[in++] & 0xFF) + offset) * multiplier >> 8;
                    int g = ((paletteData[in++] & 0xFF) + offset) * multiplier >> 8;
                    int b = ((paletteData[in++] & 0xFF) + offset) * multiplier >> 8;
                    if (clamp) {
                        r = r < 0 ? 0 : r > 255 ? 255 : r;
                        g = g < 0 ? 0 : g > 255 ? 255 : g;
                        b = b < 0 ? 0 : b > 255 ? 255 : b;
                    }
                    pngBuffer[out++] = (byte) r;
                    pngBuffer[out++] = (byte) g;
                    pngBuffer[out++] = (byte) b;
                }
                paletteDirty = true;
            }
        }
    }

    // =====================================================================
    //  Helpers
    // =====================================================================
    private final int writeInt(int pos, int val) {
        pngBuffer[pos++] = (byte) (val >>> 24);
        pngBuffer[pos++] = (byte) (val >>> 16);
        pngBuffer[pos++] = (byte) (val >>> 8);
        pngBuffer[pos++] = (byte) val;
        return pos;
    }

    private final int writeInts(int pos, int[] vals) {
        for (int v : vals)
            pos = writeInt(pos, v);
        return pos;
    }
}
