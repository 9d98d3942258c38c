/*
 * Decodes a batch of screen spans into 16x16 pixel tiles of 3 bytes per pixel and hands each
 * finished tile to output.writeTile. decode splits each span into bands whose height is a multiple
 * of 16; decodeRegion reads a length-prefixed JPEG payload for the band into jppDecoder and then
 * walks the band's tiles row by row. decodeTile reads one header byte per tile and builds a solid
 * color, a bit-packed palette image, a JPEG tile, or a JPEG tile painted over with palette-colored
 * pixels and runs. The two palettes and lastColor carry over from tile to tile and band to band,
 * so tiles must be decoded in stream order. The other private methods repeat single stages of
 * decodeTile (palette header, index unpacking, run tables, overlay passes) as standalone routines.
 */
package decorder.scapDec;

import control.Converter;
import decorder.input.BatchInput;
import decorder.data.FrameData;
import decorder.region.Span;

import java.util.Arrays;

/**
 * Holds decoding state that must survive between tiles: a 32-entry primary palette for indexed
 * tiles, a 16-entry secondary palette for JPEG overlays, and the last solid color. A tile header
 * that refers to an earlier palette entry or to the previous solid color depends on this state.
 */
public final class TileDecoder extends DecoderBase
{
    /**
     * Doubled pixel-buffer size from the last call to updateBuffers. workBuffer is reallocated
     * only when this value changes.
     */
    private int bufferLength;
    /**
     * Most recent solid tile color, 3 bytes, starting as all 0xFF. A tile header of 0 paints this
     * color again without reading any bytes.
     */
    private byte[] lastColor = new byte[3];
    /**
     * The primary palette feeds the indexed and solid paths in decodeTile. The secondary palette
     * feeds only the overlay colors of header-255 tiles. Entries can be reused by index through
     * getNextPalette.
     */
    private Palette primaryPalette, secondaryPalette;
    /**
     * Target byte budget per band. decode divides it by the span width to get the band height,
     * e.g. 0x40000 / 1024 = 256 rows.
     */
    private static int BLOCK_SIZE = 0x40000;
    /**
     * Largest value a two-byte little-endian length can hold. A chunk of exactly this length tells
     * decodeRegion that a second chunk follows.
     */
    private static int MAX_JPG_LENGTH = 0xFFFF;
    private static int HALF_BLOCK = 0x2_0000;
    /**
     * Only bytes 0 and 1 are used, to receive each two-byte chunk length.
     */
    private byte[] headerBuffer = new byte[500];
    /**
     * Receives each JPEG chunk before it is handed to jppDecoder. The length check in decodeRegion
     * keeps a first chunk at or below 0xFFFF bytes.
     */
    private byte[] jpgBuffer = new byte[196607];
    private byte[] tileBuffer = new byte[768];
    /**
     * Gets a reference to this decoder, so JPEG tile decoding can work with this decoder's state.
     */
    JppDec jppDecoder;

    /**
     * Puts the decoder in the same starting state that resetState restores: fresh palettes, a zero
     * buffer length, lastColor of all 0xFF, and decoderType 74.
     */
    public TileDecoder()
    {
        jppDecoder = new JppDec(this);
        primaryPalette = new Palette(32);
        secondaryPalette = new Palette(16);
        bufferLength = 0;
        lastColor[0] = (byte) 0xFF;
        lastColor[1] = (byte) 0xFF;
        lastColor[2] = (byte) 0xFF;
        decoderType = 74;
    }

    /**
     * Discards palette history and the last solid color. Later tiles can then no longer refer to
     * entries from before the reset.
     */
    private void resetState()
    {
        primaryPalette = new Palette(32);
        secondaryPalette = new Palette(16);
        bufferLength = 0;
        lastColor[0] = (byte) 0xFF;
        lastColor[1] = (byte) 0xFF;
        lastColor[2] = (byte) 0xFF;
        decoderType = 74;
    }

    /**
     * Adds 1% plus 8 bytes of slack using integer division. For example, 1000 gives 1000 + 10 + 8
     * = 1018.
     */
    private static int computeBufferSize(int size)
    {
        return size + size / 100 + 8;
    }

    private static boolean canDecode()
    {
        return true;
    }

    /**
     * Sizes workBuffer as bufferSize plus twice the pixel area. For pixelSize 3: size = 878592,
     * bufferSize = 878592 + 8785 + 8 = 887385, and workBuffer becomes 887385 + 1757184 bytes.
     */
    private boolean updateBuffers()
    {
        int size = 292864 * output.pixelSize;
        bufferSize = computeBufferSize(size);

        // Comparing against the stored doubled size skips reallocation when the pixel size has not
        // changed since the last call.
        if (size << 1 != bufferLength)
        {
            bufferLength = size << 1;
            workBuffer = new byte[bufferSize + bufferLength];
        }

        return true;
    }

    /**
     * Span, band rectangle and tail buffer are fields reused across decode calls, so no new
     * objects are created per span.
     */
    private Span span = new Span();
    private FrameData tileRegion = new FrameData();
    private int copyCount = 0;
    private byte[] outputTail = new byte[10];

    /**
     * Decodes stream.count spans in order. When every span is done, it copies the stream's
     * trailing bytes into outputTail.
     */
    @Override
    public final void decode(BatchInput stream)
    {
        int cnt = stream.count;
        int rowsPerBlock, blockHeight;

        while (cnt-- > 0)
        {
            // readSpan, inherited from the base class, fills span with the next rectangle from the
            // input.
            readSpan(span);

            tileRegion.left = span.left;
            tileRegion.right = span.right;
            tileRegion.top = 0;
            tileRegion.bottom = 0;

            // rows per block, rounded up to a multiple of 16
            rowsPerBlock = BLOCK_SIZE / tileRegion.width();
            // Example: a span 1000 pixels wide gives 262144 / 1000 = 262 rows, and (262 + 15) &
            // ~15 = 272. Because bands are a multiple of 16 rows, only a span's last band can end
            // with a partial tile row. A zero width would make the division throw
            // ArithmeticException.
            blockHeight = (rowsPerBlock + 15) & ~0xF;
            tileRegion.top = span.top;

            // Each band gets its own decodeRegion call, and so its own JPEG payload header in the
            // stream. The last band is clipped to span.bottom.
            while (tileRegion.top < span.bottom)
            {
                tileRegion.bottom = Math.min(tileRegion.top + blockHeight, span.bottom);
                decodeRegion(tileRegion);
                tileRegion.top += blockHeight;
            }

            // The listener hears about a span only after all of its bands have been decoded.
            output.frame.listener.regionDone(span);
        }

        // tailLength bytes are read into the 10-byte outputTail after the last span.
        copyCount = source.streams.tailLength;
        reader.fillFromSource(outputTail, copyCount);
    }

    /**
     * Reads the band's JPEG payload first, then decodes its tiles left to right within each 16-row
     * strip, top to bottom. The tiles' JPEG data must already be set before decodeTile reaches a
     * header-254 or header-255 tile.
     */
    private void decodeRegion(FrameData region)
    {
        // If the two-byte length cannot be received, the whole band is skipped and none of its
        // tiles are decoded.
        if (!source.recvBytes(headerBuffer, 0, 2))
        {
            return;
        }

        // Little-endian: received bytes 0x34, 0x12 give 0x1234 = 4660 bytes of JPEG data.
        int jpgLength = ((headerBuffer[0 + 1] & 0xff) << 0x8) | (headerBuffer[0] & 0xff);
        if (jpgLength < 0 || jpgLength > MAX_JPG_LENGTH)
        {
            return;
        }

        // jppDecoder gets the data only when the full chunk arrived. The tile loop below still
        // runs either way.
        if (source.recvBytes(jpgBuffer, 0, jpgLength))
        {
            jppDecoder.setJpgData(jpgBuffer, jpgLength);
        }

        // a full-length chunk is followed by a second one
        if (jpgLength == MAX_JPG_LENGTH)
        {
            if (!source.recvBytes(headerBuffer, 0, 2))
                return;

            jpgLength = ((headerBuffer[0 + 1] & 0xff) << 0x8) | (headerBuffer[0] & 0xff);
            if (!source.recvBytes(jpgBuffer, 0, jpgLength))
                return;
            jppDecoder.setJpgData(jpgBuffer, jpgLength);
        }

        // Edge tiles are clipped to the band. For example, with region.right = 100, the last tile
        // in a row spans 96..100 and is 4 pixels wide.
        FrameData tile = new FrameData();
        tile.top = region.top;

        while (tile.top < region.bottom)
        {
            tile.bottom = Math.min(tile.top + 16, region.bottom);
            tile.left = region.left;

            while (tile.left < region.right)
            {
                tile.right = Math.min(tile.left + 16, region.right);
                decodeTile(tile);
                tile.left += 16;
            }

            tile.top += 16;
        }

        // After the band's tiles, a reader that reports atEnd is given a decode call over its own
        // buffer with length 131072.
        if (reader.atEnd)
        {
            reader.decode(reader.buffer, 0, 131072);
        }
    }

    private static void noop() {}

    /**
     * Builds one tile in a 768-byte buffer (16 x 16 pixels x 3 bytes) and writes it with
     * output.writeTile. Pixels are packed row by row with a stride of tileWidth * 3. On
     * out-of-range data it returns before writing, leaving that tile untouched in the output.
     */
    private byte[] decodeTile(FrameData tile)
    {
        byte[] cTile = new byte[768];
        int tileWidth = tile.width();
        int tileHeight = tile.height();
        // Header byte: values 0..252 are solid or palette tiles, 254 is plain JPEG, and 255 is
        // JPEG plus overlays. Value 253 matches no branch, so an all-zero tile is written.
        int rle = reader.readUnsignedByte();

        // The low 6 bits give the color count. Bit 0x80 is used only when the count is 1. A header
        // of 0 skips this block and reuses lastColor.
        if (rle < 253) // 0 - 0xFC
        {
            if (rle != 0)
            {
                if ((rle & 0x3F) != 1)
                {
                    // More than 32 colors cannot fit the primary palette.
                    if ((rle & 0x3F) > 0x20)
                    {
                        return null;
                    }
                    // One flag bit per entry, rounded up to whole bytes. For example, 10 entries
                    // need 2 bytes, and 32 entries need 4, which an int can hold.
                    byte[] pal = new byte[(((rle & 0x3F) + 7) / 8)];
                    reader.read(pal, 0, pal.length);
                    int loadState = Converter.readIntLittleEndian(pal);
                    byte[] newPalette = primaryPalette.getPalette();
                    boolean[] hasOld = new boolean[0x20];
                    int newColorCount = 0;
                    byte[] newColors = new byte[0x60];
                    int target = 0;
                    // Flags are read LSB first. Bit 1 reads 3 new bytes straight into the array
                    // from getPalette. Bit 0 reads a one-byte index and copies that entry from
                    // getNextPalette. For mask 0b101 with 3 entries: entry 0 is new, entry 1 is
                    // reused, entry 2 is new. newColors and hasOld tell mergePalette which entries
                    // arrived and which were kept.
                    for (int i = 0; i < (rle & 0x3F); ++i)
                    {
                        if ((loadState & 1) != 0)
                        {
                            reader.read(newPalette, target, 3);
                            System.arraycopy(newPalette, target, newColors, newColorCount * 3, 3);
                            ++newColorCount;
                            target += 3;
                        }
                        else
                        {
                            int offSet = reader.readUnsignedByte();
                            // hasOld has 32 slots, so any index of 32 or more ends the tile before
                            // it is written.
                            if (offSet >= hasOld.length)
                            {
                                return null;
                            }
                            hasOld[offSet] = true;
                            System.arraycopy(primaryPalette.getNextPalette(), offSet * 3, newPalette, target, 3);
                            target += 3;
                        }

                        loadState >>= 1;
                    }

                    primaryPalette.mergePalette(newColors, newColorCount, hasOld);
                }
                else
                {
                    // Single color: with 0x80 set, a one-byte palette index picks the color,
                    // bounds-checked against getNextPalette. Otherwise 3 literal bytes follow.
                    // Either way the color is kept in lastColor for later header-0 tiles.
                    if ((rle & 0x80) > 0)
                    {
                        int offSet = reader.readUnsignedByte();
                        if (!fits(primaryPalette.getNextPalette(), offSet * 3, 3))
                        {
                            return null;
                        }
                        System.arraycopy(primaryPalette.getNextPalette(), offSet * 3, lastColor, 0, 3);
                    }
                    else
                    {
                        reader.read(lastColor, 0, 3);
                    }
                }
            }

            // The 0 and 1 cases share the solid fill. Every other count goes through the
            // bit-packed path.
            switch (rle & 0x3F)
            {
                case 0:
                case 1:
                    // fill the whole tile with a single color
                    System.arraycopy(lastColor, 0, cTile, 0, 3);
                    // Each copy doubles the filled prefix: 3, 6, 12 and so on up to 384 + 384 =
                    // 768 bytes. The whole 256-pixel buffer is filled whatever the tile size, and
                    // writeTile gets the real size from tile.
                    System.arraycopy(cTile, 0, cTile, 3, 3);
                    System.arraycopy(cTile, 0, cTile, 6, 6);
                    System.arraycopy(cTile, 0, cTile, 12, 12);
                    System.arraycopy(cTile, 0, cTile, 24, 24);
                    System.arraycopy(cTile, 0, cTile, 48, 48);
                    System.arraycopy(cTile, 0, cTile, 96, 96);
                    System.arraycopy(cTile, 0, cTile, 192, 192);
                    System.arraycopy(cTile, 0, cTile, 384, 384);

                    break;

                default:
                    int shift = 0;
                    // Bits per index: 2 colors use 1 bit, 3-4 use 2, 5-8 use 3, 9-16 use 4, and
                    // 17-32 use 5. For example, 6 colors give 3 bits and a mask of 7.
                    int alignment = (rle & 0x3F) == 2 ? 1 : (rle & 0x3F) <= 4 ? 2 : (rle & 0x3F) <= 8 ? 3 : (rle & 0x3F) <= 16 ? 4 : 5;
                    long mask = ((long) 1 << alignment) - 1;
                    long loadState = 0;
                    int target = 0;

                    // LSB-first bit reader: when fewer bits than the index width remain, one more
                    // byte is OR'd in above them. With 3-bit indices and first byte 0xD3, the
                    // indices are 3 and then 2. That leaves 2 bits, so the next byte is shifted
                    // left by 2.
                    for (int i = 0; i < (tileWidth * tileHeight); ++i)
                    {
                        if (target < alignment)
                        {
                            loadState |= (long) reader.readUnsignedByte() << target;
                            target += 8;
                        }

                        int offSet = (int) (loadState & mask);
                        // Each index picks a 3-byte entry from the current primary palette and
                        // writes it at the next pixel position.
                        System.arraycopy(primaryPalette.getPalette(), offSet * 3, cTile, shift, 3);
                        shift += 3;
                        loadState >>= alignment;
                        target -= alignment;
                    }

                    break;
            }
        }
        else if (rle == 254)
        {
            jppDecoder.decodeJpgTile(tileWidth, tileHeight, cTile, true);
        }
        else if (rle == 255)
        {
            // jpg tile with palette-colored overlays
            jppDecoder.decodeJpgTile(tileWidth, tileHeight, cTile, false);
            // Overlay color count. It must be at most 16, the size of the secondary palette and of
            // the 48-byte colors array.
            int count = reader.readUnsignedByte();
            if (count > 16)
            {
                return null;
            }

            if (count > 0)
            {
                byte[] colors = new byte[48];
                // One flag bit per overlay color, at most 2 bytes for 16 colors.
                byte[] palette = new byte[(count + 7) / 8];
                reader.read(palette, 0, palette.length);

                long loadState = Converter.readLongLittleEndian(palette, 0);
                boolean[] hasOld = new boolean[0x10];
                int newColorCount = 0;
                byte[] newColors = new byte[0x30];
                int target = 0;

                // target advances for both new and reused colors, so colors[i * 3] always holds
                // overlay color i. The passes below rely on this through tmpOffset.
                for (int i = 0; i < count; ++i)
                {
                    if ((loadState & 1) != 0)
                    {
                        reader.read(colors, target, 3);
                        System.arraycopy(colors, target, newColors, newColorCount * 3, 3);
                        ++newColorCount;
                    }
                    else
                    {
                        // A reused index must be below 16, the size of hasOld.
                        int offSet = reader.readUnsignedByte();
                        if (offSet >= hasOld.length)
                        {
                            return null;
                        }
                        hasOld[offSet] = true;
                        System.arraycopy(secondaryPalette.getNextPalette(), offSet * 3, colors, target, 3);
                    }

                    target += 3;
                    loadState >>= 1;
                }

                secondaryPalette.mergePalette(newColors, newColorCount, hasOld);

                // Bytes per tile row, used by tileOffset. For a full tile it is 48.
                int widthOffset = tileWidth * 3;

                int write;
                int tmp;

                byte[] hStrides = new byte[16];
                byte[] vStrides = new byte[16];
                byte[] hStrideEntries = new byte[16];
                byte[] vStrideData = new byte[16];
                byte[] strideVars = new byte[48];
                int right = 0;

                // Four per-color count tables are read in this fixed order: single pixels,
                // horizontal runs, vertical runs, rectangles. Each table has count entries. The
                // passes below use the tables in the same order, so the stream must match.
                fillRunLength(count, hStrides);
                fillRunLength(count, vStrideData);
                fillRunLength(count, hStrideEntries);
                fillRunLength(count, vStrides);

                // Pass 1: single pixels, one position byte each. The largest offset is 15 * 48 +
                // 45 = 765, so the 3-byte copy always stays inside the 768-byte tile without a
                // check.
                for (int i = 0; i < count; ++i)
                {
                    if ((tmp = hStrides[i] & 0xff) > 0)
                    {
                        int tmpOffset = i * 3;

                        for (int j = tmp; j > 0; --j)
                        {
                            System.arraycopy(colors, tmpOffset, cTile, tileOffset(reader.readUnsignedByte(), widthOffset), 3);
                        }
                    }
                }

                // Runs in passes 2 and 3 come in pairs that share one length byte. The first entry
                // reads position then length and uses the low nibble, the second reads only a
                // position and uses the high nibble. highNibble is not reset between colors or
                // between the two passes, so an odd run count leaves the next entry using the
                // earlier high nibble.
                boolean highNibble = false;
                for (int i = 0; i < count; ++i)
                {
                    if ((tmp = vStrideData[i] & 0xff) > 0)
                    {
                        int tmpOffset = i * 3;

                        // Filling strideVars with 16 copies of the color lets one arraycopy paint
                        // a run of up to 16 pixels.
                        for (int j = 0; j < 16; ++j)
                        {
                            System.arraycopy(colors, tmpOffset, strideVars, j * 3, 3);
                        }

                        for (int j = tmp; j > 0; --j)
                        {
                            if (!highNibble)
                            {
                                int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                                right = reader.readUnsignedByte();
                                // Run length is nibble + 1 pixels, e.g. a low nibble of 4 gives 15
                                // bytes. fits checks only the whole tile, so a run past the row
                                // end continues onto the next row.
                                if (!fits(cTile, base, 3 * (right & 0xF) + 3))
                                {
                                    return null;
                                }
                                System.arraycopy(strideVars, 0, cTile, base, 3 * (right & 0xF) + 3);
                                highNibble = true;
                            }
                            else
                            {
                                int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                                if (!fits(cTile, base, 3 * (right >> 4) + 3))
                                {
                                    return null;
                                }
                                System.arraycopy(strideVars, 0, cTile, base, 3 * (right >> 4) + 3);
                                highNibble = false;
                            }
                        }
                    }
                }

                // Pass 3: vertical runs of nibble + 1 pixels, each stepping down one row by
                // widthOffset. Every pixel is bounds-checked, and any failure ends the tile.
                for (int i = 0; i < count; ++i)
                {
                    if ((tmp = hStrideEntries[i] & 0xff) > 0)
                    {
                        int tmpOffset = i * 3;

                        for (int j = tmp; j > 0; --j)
                        {
                            if (!highNibble)
                            {
                                int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                                right = reader.readUnsignedByte();

                                int rows = (right & 0xF) + 1;
                                while (rows > 0)
                                {
                                    if (!fits(cTile, base, 3))
                                    {
                                        return null;
                                    }
                                    System.arraycopy(colors, tmpOffset, cTile, base, 3);
                                    --rows;
                                    base += widthOffset;
                                }
                                highNibble = true;
                            }
                            else
                            {
                                int base = tileOffset(reader.readUnsignedByte(), widthOffset);

                                int rows = (right >> 4) + 1;
                                while (rows > 0)
                                {
                                    if (!fits(cTile, base, 3))
                                    {
                                        return null;
                                    }
                                    System.arraycopy(colors, tmpOffset, cTile, base, 3);
                                    --rows;
                                    base += widthOffset;
                                }
                                highNibble = false;
                            }
                        }
                    }
                }

                // Pass 4: rectangles. Each entry has its own size byte, read before the position,
                // unlike passes 2 and 3: the low nibble is width - 1 and the high nibble is height
                // - 1. For example, 0x21 paints 2 pixels (6 bytes) on each of 3 rows.
                for (int i = 0; i < count; ++i)
                {
                    if ((tmp = vStrides[i] & 0xff) > 0)
                    {
                        int tmpOffset = i * 3;

                        for (int j = 0; j < 16; ++j)
                        {
                            System.arraycopy(colors, tmpOffset, strideVars, j * 3, 3);
                        }

                        int runBytes;
                        for (int j = tmp; j > 0; --j)
                        {
                            right = reader.readUnsignedByte();
                            runBytes = 3 + ((right & 0xF) * 3);
                            write = (right >> 4) + 1;
                            int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                            if (base < 0)
                            {

                            }

                            while (write > 0)
                            {
                                if (!fits(cTile, base, runBytes))
                                {
                                    return null;
                                }
                                System.arraycopy(strideVars, 0, cTile, base, runBytes);
                                --write;
                                base += widthOffset;
                            }
                        }
                    }
                }
            }
        }

        // All decoded cases reach this write. A tile is skipped only through an early return.
        output.writeTile(cTile, 0, tile);

        return null;
    }

    /**
     * Standalone form of decodeTile's bit-packed path. It writes numPixels palette colors into
     * dest, reading indices LSB first with the same width table. A count of 0 or 1 falls into the
     * 2-bit width.
     */
    private byte[] unpackIndices(byte[] dest, int numPixels, int colorCount)
    {
        int pos;
        int alignment = (colorCount == 2) ? 1 : (colorCount) <= 4 ? 2 : (colorCount) <= 8 ? 3 : (colorCount) <= 16 ? 4 : 5;
        long mask = ((long) 1 << alignment) - 1;
        long loadState = 0;
        int target = 0;
        pos = 0;

        for (int i = 0; i < numPixels; ++i)
        {
            if (target < alignment)
            {
                loadState |= (long) reader.readUnsignedByte() << target;
                target += 8;
            }

            int offSet = (int) (loadState & mask);
            System.arraycopy(primaryPalette.getPalette(), offSet * 3, dest, pos, 3);
            pos += 3;
            loadState >>= alignment;
            target -= alignment;
        }

        return null;
    }

    // replicates one color over the whole 16x16 tile by doubling copies
    private static void fillTile(byte[] cTile, byte[] color, int offSet)
    {
        // The doubling copies fill all 768 bytes, exactly as in decodeTile's solid case. The
        // offSet argument is not read.
        System.arraycopy(color, 0, cTile, 0, 3);
        System.arraycopy(cTile, 0, cTile, 3, 3);
        System.arraycopy(cTile, 0, cTile, 6, 6);
        System.arraycopy(cTile, 0, cTile, 12, 12);
        System.arraycopy(cTile, 0, cTile, 24, 24);
        System.arraycopy(cTile, 0, cTile, 48, 48);
        System.arraycopy(cTile, 0, cTile, 96, 96);
        System.arraycopy(cTile, 0, cTile, 192, 192);
        System.arraycopy(cTile, 0, cTile, 384, 384);
    }

    /**
     * Does decodeTile's palette-header handling and then its fill or unpack step into a
     * caller-supplied buffer. It shares primaryPalette and lastColor with decodeTile.
     */
    private byte[] decodeRowPixels(byte[] dstBuffer, int width, int height, int header)
    {
        int numColors;

        if (header != 0)
        {
            if ((header & 0x3F) != 1)
            {
                if ((header & 0x3F) > 0x20)
                {
                    return null;
                }
                byte[] pal = new byte[(((header & 0x3F) + 7) / 8)];
                reader.read(pal, 0, pal.length);
                int loadState = Converter.readIntLittleEndian(pal);
                byte[] newPalette = primaryPalette.getPalette();
                boolean[] hasOld = new boolean[0x20];
                int newColorCount = 0;
                byte[] newColors = new byte[0x60];
                int target = 0;
                for (int i = 0; i < (header & 0x3F); ++i)
                {
                    if ((loadState & 1) != 0)
                    {
                        reader.read(newPalette, target, 3);
                        System.arraycopy(newPalette, target, newColors, newColorCount * 3, 3);
                        ++newColorCount;
                        target += 3;
                    }
                    else
                    {
                        int offSet = reader.readUnsignedByte();
                        if (offSet >= hasOld.length)
                        {
                            return null;
                        }
                        hasOld[offSet] = true;
                        System.arraycopy(primaryPalette.getNextPalette(), offSet * 3, newPalette, target, 3);
                        target += 3;
                    }

                    loadState >>= 1;
                }

                primaryPalette.mergePalette(newColors, newColorCount, hasOld);
            }
            else
            {
                if ((header & 0x80) > 0)
                {
                    int offSet = reader.readUnsignedByte();
                    if (!fits(primaryPalette.getNextPalette(), offSet * 3, 3))
                    {
                        return null;
                    }
                    System.arraycopy(primaryPalette.getNextPalette(), offSet * 3, lastColor, 0, 3);
                }
                else
                {
                    reader.read(lastColor, 0, 3);
                }
            }
        }

        // A count of 0 or 1 means a solid fill from lastColor. Header 0 reads nothing and repeats
        // the previous color.
        if ((numColors = header & 0x3F) <= 1)
        {
            System.arraycopy(lastColor, 0, dstBuffer, 0, 3);
            System.arraycopy(dstBuffer, 0, dstBuffer, 3, 3);
            System.arraycopy(dstBuffer, 0, dstBuffer, 6, 6);
            System.arraycopy(dstBuffer, 0, dstBuffer, 12, 12);
            System.arraycopy(dstBuffer, 0, dstBuffer, 24, 24);
            System.arraycopy(dstBuffer, 0, dstBuffer, 48, 48);
            System.arraycopy(dstBuffer, 0, dstBuffer, 96, 96);
            System.arraycopy(dstBuffer, 0, dstBuffer, 192, 192);
            System.arraycopy(dstBuffer, 0, dstBuffer, 384, 384);

            return null;
        }
        int pos = 0;
        // Same index widths as decodeTile, e.g. 17-32 colors use 5 bits per pixel.
        int alignment = (numColors == 2) ? 1 : (numColors) <= 4 ? 2 : (numColors) <= 8 ? 3 : (numColors) <= 16 ? 4 : 5;

        long mask = ((long) 1 << alignment) - 1;
        long loadState = 0;
        int target = 0;

        for (int i = 0; i < (width * height); ++i)
        {
            if (target < alignment)
            {
                loadState |= (long) reader.readUnsignedByte() << target;
                target += 8;
            }

            int offSet = (int) (loadState & mask);
            System.arraycopy(primaryPalette.getPalette(), offSet * 3, dstBuffer, pos, 3);
            pos += 3;
            loadState >>= alignment;
            target -= alignment;
        }

        return null;
    }

    // 0xFF introduces a run: value, count
    private byte[] fillRunLength(int length, byte[] dstBuffer)
    {
        // Reads up to end entries. A byte other than 0xFF is stored as is. 0xFF is followed by a
        // value and a repeat count, so FF 05 03 stores three 5s. A run is clipped at end.
        int end = Math.min(length, dstBuffer.length);
        for (int i = 0; i < end; ++i)
        {
            int key = reader.readUnsignedByte();

            if (key == 0xFF)
            {
                int value = reader.readUnsignedByte();
                int count = reader.readUnsignedByte();

                Arrays.fill(dstBuffer, i, Math.min(i + count, end), (byte) value);
                // Together with the loop's ++, this moves i on by exactly count. With count 0
                // nothing is filled and the same slot is read again from the next key.
                i += (count - 1);
            }
            else
            {
                dstBuffer[i] = (byte) key;
            }
        }

        return null;
    }

    /**
     * Same work as decodeTile's header-255 branch but on a caller's buffer, with no writeTile. It
     * returns without a signal on out-of-range data, so the caller cannot tell a partial tile from
     * a full one.
     */
    private void decodeBlock(byte[] cTile, int tileWidth, int tileHeight)
    {
        jppDecoder.decodeJpgTile(tileWidth, tileHeight, cTile, false);
        int count = reader.readUnsignedByte();
        if (count > 16)
        {
            return;
        }

        if (count > 0)
        {
            byte[] colors = new byte[48];
            byte[] palette = new byte[(count + 7) / 8];
            reader.read(palette, 0, palette.length);

            long loadState = Converter.readLongLittleEndian(palette, 0);
            boolean[] hasOld = new boolean[0x10];
            int newColorCount = 0;
            byte[] newColors = new byte[0x30];
            int target = 0;

            for (int i = 0; i < count; ++i)
            {
                if ((loadState & 1) != 0)
                {
                    reader.read(colors, target, 3);
                    System.arraycopy(colors, target, newColors, newColorCount * 3, 3);
                    ++newColorCount;
                }
                else
                {
                    int offSet = reader.readUnsignedByte();
                    if (offSet >= hasOld.length)
                    {
                        return;
                    }
                    hasOld[offSet] = true;
                    System.arraycopy(secondaryPalette.getNextPalette(), offSet * 3, colors, target, 3);
                }

                target += 3;
                loadState >>= 1;
            }

            secondaryPalette.mergePalette(newColors, newColorCount, hasOld);

            // Bytes per row for tileOffset, in this buffer's layout.
            int widthOffset = tileWidth * 3;

            int write;
            int tmp;

            byte[] hStrides = new byte[16];
            byte[] vStrides = new byte[16];
            byte[] hStrideEntries = new byte[16];
            byte[] vStrideData = new byte[16];
            byte[] strideVars = new byte[48];
            int right = 0;

            fillRunLength(count, hStrides);
            fillRunLength(count, vStrideData);
            fillRunLength(count, hStrideEntries);
            fillRunLength(count, vStrides);

            for (int i = 0; i < count; ++i)
            {
                if ((tmp = hStrides[i] & 0xff) > 0)
                {
                    int tmpOffset = i * 3;

                    for (int j = tmp; j > 0; --j)
                    {
                        System.arraycopy(colors, tmpOffset, cTile, tileOffset(reader.readUnsignedByte(), widthOffset), 3);
                    }
                }
            }

            // As in decodeTile, the nibble pairing carries over between colors and between the
            // horizontal and vertical run passes.
            boolean highNibble = false;
            for (int i = 0; i < count; ++i)
            {
                if ((tmp = vStrideData[i] & 0xff) > 0)
                {
                    int tmpOffset = i * 3;

                    for (int j = 0; j < 16; ++j)
                    {
                        System.arraycopy(colors, tmpOffset, strideVars, j * 3, 3);
                    }

                    for (int j = tmp; j > 0; --j)
                    {
                        if (!highNibble)
                        {
                            int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                            right = reader.readUnsignedByte();
                            if (!fits(cTile, base, 3 * (right & 0xF) + 3))
                            {
                                return;
                            }
                            System.arraycopy(strideVars, 0, cTile, base, 3 * (right & 0xF) + 3);
                            highNibble = true;
                        }
                        else
                        {
                            int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                            if (!fits(cTile, base, 3 * (right >> 4) + 3))
                            {
                                return;
                            }
                            System.arraycopy(strideVars, 0, cTile, base, 3 * (right >> 4) + 3);
                            highNibble = false;
                        }
                    }
                }
            }

            for (int i = 0; i < count; ++i)
            {
                if ((tmp = hStrideEntries[i] & 0xff) > 0)
                {
                    int tmpOffset = i * 3;

                    for (int j = tmp; j > 0; --j)
                    {
                        if (!highNibble)
                        {
                            int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                            right = reader.readUnsignedByte();

                            int rows = (right & 0xF) + 1;
                            while (rows > 0)
                            {
                                if (!fits(cTile, base, 3))
                                {
                                    return;
                                }
                                System.arraycopy(colors, tmpOffset, cTile, base, 3);
                                --rows;
                                base += widthOffset;
                            }
                            highNibble = true;
                        }
                        else
                        {
                            int base = tileOffset(reader.readUnsignedByte(), widthOffset);

                            int rows = (right >> 4) + 1;
                            while (rows > 0)
                            {
                                if (!fits(cTile, base, 3))
                                {
                                    return;
                                }
                                System.arraycopy(colors, tmpOffset, cTile, base, 3);
                                --rows;
                                base += widthOffset;
                            }
                            highNibble = false;
                        }
                    }
                }
            }

            // Rectangles read their size byte before the position, with the low nibble as width -
            // 1 and the high nibble as height - 1.
            for (int i = 0; i < count; ++i)
            {
                if ((tmp = vStrides[i] & 0xff) > 0)
                {
                    int tmpOffset = i * 3;

                    for (int j = 0; j < 16; ++j)
                    {
                        System.arraycopy(colors, tmpOffset, strideVars, j * 3, 3);
                    }

                    int runBytes;
                    for (int j = tmp; j > 0; --j)
                    {
                        right = reader.readUnsignedByte();
                        runBytes = 3 + ((right & 0xF) * 3);
                        write = (right >> 4) + 1;
                        int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                        if (base < 0)
                        {

                        }

                        while (write > 0)
                        {
                            if (!fits(cTile, base, runBytes))
                            {
                                return;
                            }
                            System.arraycopy(strideVars, 0, cTile, base, runBytes);
                            --write;
                            base += widthOffset;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the palette-header stage of decodeTile. It updates primaryPalette or lastColor as a
     * side effect and returns without reading pixel data. A header of 0 consumes no bytes.
     */
    private byte[] readPalette(int header)
    {
        byte[] palette;
        int loadState;

        if (header != 0)
        {
            // A count other than 1 updates the palette. Count 1 reads a single color into
            // lastColor.
            if ((header & 0x3F) != 1)
            {
                if ((header & 0x3F) > 0x20)
                {
                    return null;
                }
                palette = new byte[((header & 0x3F) + 7) / 8];
                reader.read(palette, 0, palette.length);
                loadState = Converter.readIntLittleEndian(palette);
                byte[] newPalette = primaryPalette.getPalette();
                boolean[] hasOld = new boolean[0x20];
                int newColorCount = 0;
                byte[] newColors = new byte[0x60];
                int target = 0;
                for (int i = 0; i < (header & 0x3F); ++i)
                {
                    if ((loadState & 1) != 0)
                    {
                        reader.read(newPalette, target, 3);
                        System.arraycopy(newPalette, target, newColors, newColorCount * 3, 3);
                        ++newColorCount;
                        target += 3;
                    }
                    else
                    {
                        int offSet = reader.readUnsignedByte();
                        if (offSet >= hasOld.length)
                        {
                            return null;
                        }
                        hasOld[offSet] = true;
                        System.arraycopy(primaryPalette.getNextPalette(), offSet * 3, newPalette, target, 3);
                        target += 3;
                    }

                    loadState >>= 1;
                }

                primaryPalette.mergePalette(newColors, newColorCount, hasOld);
            }
            else
            {
                if ((header & 0x80) > 0)
                {
                    int offSet = reader.readUnsignedByte();
                    if (!fits(primaryPalette.getNextPalette(), offSet * 3, 3))
                    {
                        return null;
                    }
                    System.arraycopy(primaryPalette.getNextPalette(), offSet * 3, lastColor, 0, 3);
                }
                else
                {
                    reader.read(lastColor, 0, 3);
                }
            }
        }

        return null;
    }

    /**
     * Reads count overlay colors into backTile at 3 bytes per color, so backTile must hold at
     * least 3 * count bytes. It then merges the new and reused entries into secondaryPalette.
     */
    private byte[] readPaletteLong(int count, byte[] backTile)
    {
        byte[] palette;
        palette = new byte[(count + 7) / 8];
        reader.read(palette, 0, palette.length);

        long loadState = Converter.readLongLittleEndian(palette, 0);
        boolean[] hasOld = new boolean[0x10];
        int newColorCount = 0;
        byte[] newColors = new byte[0x30];
        int target = 0;

        for (int i = 0; i < count; ++i)
        {
            if ((loadState & 1) != 0)
            {
                reader.read(backTile, target, 3);
                System.arraycopy(backTile, target, newColors, newColorCount * 3, 3);
                ++newColorCount;
            }
            else
            {
                // A reused index must be below 16, matching hasOld.
                int offSet = reader.readUnsignedByte();
                if (offSet >= hasOld.length)
                {
                    return null;
                }
                hasOld[offSet] = true;
                System.arraycopy(secondaryPalette.getNextPalette(), offSet * 3, backTile, target, 3);
            }

            target += 3;
            loadState >>= 1;
        }

        secondaryPalette.mergePalette(newColors, newColorCount, hasOld);

        return null;
    }

    // packed position: high nibble is the row, low nibble the column
    private static int tileOffset(int position, int rowStride)
    {
        // Example: with a row stride of 48, position 0x23 gives row 2, column 3, so 2 * 48 + 9 =
        // 105.
        return ((position >> 4) * rowStride + (((position) & 0xF) * 3));
    }

    /**
     * Checks that length bytes starting at offset fit in buffer. The comparison is written as
     * offset <= buffer.length - length so offset + length cannot overflow int. For a 768-byte
     * buffer: offset 765 with length 3 passes, with length 6 it fails.
     */
    private static boolean fits(byte[] buffer, int offset, int length)
    {
        return offset >= 0 && length >= 0 && offset <= buffer.length - length;
    }

    /**
     * Runs the four overlay passes on backTile: single pixels, horizontal runs, vertical runs,
     * rectangles. It reads the count tables in that order and uses the same shared-nibble pairing
     * as decodeTile. colors must hold color i at i * 3.
     */
    private byte[] decodeSubTile(byte[] colors, int count, byte[] backTile, int widthOffset)
    {
        int write;
        int tmp;

        byte[] hStrides = new byte[16];
        byte[] vStrides = new byte[16];
        byte[] hStrideEntries = new byte[16];
        byte[] vStrideData = new byte[16];
        byte[] strideVars = new byte[48];
        int right = 0;

        fillRunLength(count, hStrides);
        fillRunLength(count, vStrideData);
        fillRunLength(count, hStrideEntries);
        fillRunLength(count, vStrides);

        // Single pixels are not bounds-checked here. With a row stride of at most 48, the largest
        // offset is 765.
        for (int i = 0; i < count; ++i)
        {
            if ((tmp = hStrides[i] & 0xff) > 0)
            {
                int tmpOffset = i * 3;

                for (int j = tmp; j > 0; --j)
                {
                    System.arraycopy(colors, tmpOffset, backTile, tileOffset(reader.readUnsignedByte(), widthOffset), 3);
                }
            }
        }

        boolean highNibble = false;
        for (int i = 0; i < count; ++i)
        {
            if ((tmp = vStrideData[i] & 0xff) > 0)
            {
                int tmpOffset = i * 3;

                for (int j = 0; j < 16; ++j)
                {
                    System.arraycopy(colors, tmpOffset, strideVars, j * 3, 3);
                }

                // A pair of runs shares one length byte: the first entry reads it and uses the low
                // nibble, the next one uses the high nibble.
                for (int j = tmp; j > 0; --j)
                {
                    if (!highNibble)
                    {
                        int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                        right = reader.readUnsignedByte();
                        if (!fits(backTile, base, 3 * (right & 0xF) + 3))
                        {
                            return null;
                        }
                        System.arraycopy(strideVars, 0, backTile, base, 3 * (right & 0xF) + 3);
                        highNibble = true;
                    }
                    else
                    {
                        int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                        if (!fits(backTile, base, 3 * (right >> 4) + 3))
                        {
                            return null;
                        }
                        System.arraycopy(strideVars, 0, backTile, base, 3 * (right >> 4) + 3);
                        highNibble = false;
                    }
                }
            }
        }

        // highNibble carries over from the previous pass, so the pairing continues across the two
        // pass types.
        for (int i = 0; i < count; ++i)
        {
            if ((tmp = hStrideEntries[i] & 0xff) > 0)
            {
                int tmpOffset = i * 3;

                for (int j = tmp; j > 0; --j)
                {
                    if (!highNibble)
                    {
                        int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                        right = reader.readUnsignedByte();

                        int rows = (right & 0xF) + 1;
                        while (rows > 0)
                        {
                            if (!fits(backTile, base, 3))
                            {
                                return null;
                            }
                            System.arraycopy(colors, tmpOffset, backTile, base, 3);
                            --rows;
                            base += widthOffset;
                        }
                        highNibble = true;
                    }
                    else
                    {
                        int base = tileOffset(reader.readUnsignedByte(), widthOffset);

                        int rows = (right >> 4) + 1;
                        while (rows > 0)
                        {
                            if (!fits(backTile, base, 3))
                            {
                                return null;
                            }
                            System.arraycopy(colors, tmpOffset, backTile, base, 3);
                            --rows;
                            base += widthOffset;
                        }
                        highNibble = false;
                    }
                }
            }
        }

        for (int i = 0; i < count; ++i)
        {
            if ((tmp = vStrides[i] & 0xff) > 0)
            {
                int tmpOffset = i * 3;

                for (int j = 0; j < 16; ++j)
                {
                    System.arraycopy(colors, tmpOffset, strideVars, j * 3, 3);
                }

                int runBytes;
                // Each rectangle reads its own size byte and then its position, with width = low
                // nibble + 1 and height = high nibble + 1.
                for (int j = tmp; j > 0; --j)
                {
                    right = reader.readUnsignedByte();
                    runBytes = 3 + ((right & 0xF) * 3);
                    write = (right >> 4) + 1;
                    int base = tileOffset(reader.readUnsignedByte(), widthOffset);
                    if (base < 0)
                    {

                    }

                    while (write > 0)
                    {
                        if (!fits(backTile, base, runBytes))
                        {
                            return null;
                        }
                        System.arraycopy(strideVars, 0, backTile, base, runBytes);
                        --write;
                        base += widthOffset;
                    }
                }
            }
        }

        return null;
    }
}
