/*
 * Walks a chain of length-prefixed blocks to reach the spectra stored in a file. readFileHeader
 * checks the prefix and records where the page table starts. readPage uses that to locate a page's
 * item table, and readItem returns an item's type and offset. readSpectrumList turns a spectrum
 * item into a count and start offset, and readSpectrum reaches the n-th spectrum and decodes its
 * axes and data location. Each step seeks to an offset saved by the previous one, so only the
 * header objects carry state between calls, while all of them move the one shared channel
 * position.
 */
package bratenia.ccma.mnova.reader;

import com.google.common.base.Preconditions;

import lombok.SneakyThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * This class reads the small portion of the Mnova file format
 * that is needed to implement {@link bratenia.ccma.mnova.reader.MnovaSpectrum}.
 */
public final class MnovaReader
{
    // struct FileHeader
    static final class FileHeader
    {
        /**
         * Position of the page count that readPage seeks back to; count is the number of pages.
         */
        public int offset;
        public int count;
    }

    // struct PageHeader
    static final class PageHeader
    {
        /**
         * Position of this page's item count, used by readItem.
         */
        public int offset;
        public int itemCount;
    }

    // struct ItemHeader
    static final class ItemHeader
    {
        /// item type of a spectrum list
        static final int kSpectrum = 109;

        public int type;
        /**
         * Position right after the type field, where a spectrum list's contents begin.
         */
        public int offset;
    }

    // struct SpectrumListHeader
    static final class SpectrumListHeader
    {
        public int spectrumCount;
        /**
         * Position of the first spectrum block, where readSpectrum starts skipping.
         */
        public int offset;
    }

    // struct SpectrumAxis
    static final class SpectrumAxis
    {
        public int pointCount;
        public float referenceFrequency;
        public float axisOffset;
        public float spectralWidth;
        public float increment;
    }

    // struct SpectrumInfo
    static final class SpectrumInfo
    {
        static final int MAX_DIM = 7;   // seven axes per spectrum

        /**
         * All seven entries are filled by readSpectrumInfo, whatever dimensionCount says.
         */
        public final SpectrumAxis[] axes = new SpectrumAxis[MAX_DIM];
        public boolean compressed;
        public boolean isPacked;
        public int domain;
        public int dimensionCount;

        /**
         * dataOffset and dataSize stay 0 when the spectrum has no data section.
         */
        public int dataOffset;
        public int dataSize;
        public int byteOrder; // 0 = big endian
    }

    // struct SpectrumBlock
    static final class SpectrumBlock
    {
        public SpectrumInfo spectrum;
        public SpectrumInfo secondarySpectrum;
    }

    @SneakyThrows
    private static float readFloat(FileChannel file)
    {
        Preconditions.checkNotNull(file);

        ByteBuffer buf = ByteBuffer.allocate(4);

        file.read(buf);

        return buf.getFloat(0);
    }

    @SneakyThrows
    private static int readInt(FileChannel file)
    {
        Preconditions.checkNotNull(file);

        ByteBuffer buf = ByteBuffer.allocate(4);

        file.read(buf);

        return buf.getInt(0);
    }

    @SneakyThrows
    private static byte readByte(FileChannel file)
    {
        Preconditions.checkNotNull(file);

        ByteBuffer buf = ByteBuffer.allocate(1);

        file.read(buf);

        return buf.get(0);
    }

    @SneakyThrows
    private static int readAndSkipBlock(FileChannel file)
    {
        Preconditions.checkNotNull(file);

        // Example: a size of 12 read at position 100 leaves the position at 116, which is the 4
        // length bytes plus 12 content bytes.
        final int size = readInt(file);

        // assumption: size does not include itself
        skip(file, size);

        // Landing at or past the end throws, so a block walk can never end exactly at the file
        // end.
        if (file.position() >= file.size()) throw new IOException("skipped past end of file!");

        return size;
    }

    @SneakyThrows
    private static void skip(FileChannel file, int bytes)
    {
        Preconditions.checkNotNull(file);

        file.position(file.position() + bytes);
    }

    private static boolean readBoolean(FileChannel file)
    {
        Preconditions.checkNotNull(file);

        // Flags take four bytes; any nonzero value counts as true.
        return readInt(file) != 0;
    }

    private static void verifyHeader(FileChannel file) throws IOException
    {
        // the file starts with a vendor name of 23 characters, followed by a 4-byte magic number
        final byte[] prefix = new byte[27];
        final ByteBuffer buf = ByteBuffer.wrap(prefix);

        // The check always starts from offset 0 regardless of the current position, and leaves the
        // position at 27 after a complete read.
        file.position(0);
        boolean valid = false;

        if (file.read(buf) == 27)
        {
            // The file is valid only when all 27 bytes were read, the first 23 spell the expected
            // vendor name, and the big-endian int at offset 23 equals the fixed constant.
            valid = new String(prefix).startsWith("Mestrelab Research S.L.") &&
                    buf.getInt(23) == 0xf1e2d3c4;
        }

        if (!valid) throw new IOException("Bad file prefix; this is not an mnova file.");
    }

    @SneakyThrows
    static FileHeader readFileHeader(FileChannel file)
    {
        Preconditions.checkNotNull(file);

        verifyHeader(file);

        // After the 27-byte prefix, five blocks and two flags precede the page count, in this
        // exact order.
        readAndSkipBlock(file);
        readAndSkipBlock(file);
        readAndSkipBlock(file);

        readBoolean(file);
        readAndSkipBlock(file);
        readAndSkipBlock(file);

        readBoolean(file);

        final FileHeader header = new FileHeader();

        // The page count's position is saved before reading it, so readPage can return here and
        // read a fresh count.
        header.offset = (int) file.position();
        header.count = readInt(file);

        return header;
    }

    static PageHeader readPage(FileChannel file, FileHeader file_header, int index) throws IOException
    {
        // Every call restarts from the page table, so pages can be read in any order, at a cost
        // that grows with the index.
        file.position(file_header.offset);

        final int count = readInt(file);

        // An index outside 0 to count-1 is rejected before any seeking.
        if ((index >= count) || (index < 0)) throw new IllegalArgumentException();

        readBoolean(file);

        for (int i = 0; i < index; i++)
        {
            // skip the two blocks of each preceding page
            readAndSkipBlock(file);
            readAndSkipBlock(file);
        }

        // The target page's own fixed layout is a block, a flag, two blocks, 16 raw bytes, a
        // block, a flag, then the item count.
        readAndSkipBlock(file);

        readBoolean(file);

        readAndSkipBlock(file);
        readAndSkipBlock(file);

        skip(file, 16);

        readAndSkipBlock(file);

        readBoolean(file);

        PageHeader header = new PageHeader();

        header.offset = (int) file.position();
        header.itemCount = readInt(file);

        return header;
    }

    static ItemHeader readItem(FileChannel file, PageHeader page, long index) throws IOException
    {
        file.position(page.offset);

        final int count = readInt(file);

        // Same bounds rule as readPage, checked against this page's item count.
        if ((index >= count) || (index < 0)) throw new IllegalArgumentException();

        readBoolean(file);

        // skip the two blocks of each preceding item
        for (int i = 0; i < index; i++)
        {
            readAndSkipBlock(file);
            readAndSkipBlock(file);
        }

        readAndSkipBlock(file);

        readBoolean(file);

        ItemHeader object = new ItemHeader();

        // The type int sits directly before the item body, so offset points past it.
        object.type = readInt(file);
        object.offset = (int) file.position();

        return object;
    }

    static SpectrumListHeader readSpectrumList(FileChannel file, ItemHeader object) throws IOException
    {
        // verify what we were given
        if (object.type != ItemHeader.kSpectrum) throw new IllegalArgumentException();

        file.position(object.offset);

        // Sixteen raw bytes, three blocks, a flag and one more block lead to the spectrum blocks.
        skip(file, 16);

        SpectrumListHeader header = new SpectrumListHeader();

        readAndSkipBlock(file);

        readAndSkipBlock(file);

        readAndSkipBlock(file);

        readBoolean(file);

        readAndSkipBlock(file);

        // This position is saved because counting the spectra needs a look past the spectrum
        // blocks; the code returns here afterwards, so offset is the same whether or not the
        // optional section exists.
        int spectrum_block_offset = (int) file.position();

        readBoolean(file);

        readAndSkipBlock(file);

        // an optional section ends with the number of spectra in the list
        if (readBoolean(file))
        {
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);

            // Seven raw bytes separate the skipped blocks from the count.
            skip(file, 7);

            header.spectrumCount = readInt(file);

        }
        else
        {
            // without that section there is only 1 spectrum
            header.spectrumCount = 1;
        }

        // reset the file pointer to the saved position
        file.position(spectrum_block_offset);

        // From the saved position, one block and one flag precede the first spectrum.
        readAndSkipBlock(file);

        readBoolean(file);

        header.offset = (int) file.position();

        return header;
    }

    static SpectrumBlock readSpectrum(FileChannel file, SpectrumListHeader list, long index) throws IOException
    {
        file.position(list.offset);

        SpectrumBlock spectrum = new SpectrumBlock();

        // Index 0 skips nothing; index 2 skips 16 blocks, eight for each earlier spectrum.
        for (int i = 0; i <= (index - 1); i++)
        {
            // 8 blocks per preceding spectrum
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);
            readAndSkipBlock(file);
        }

        readAndSkipBlock(file);

        // the spectrum and the secondarySpectrum
        spectrum.spectrum = readSpectrumInfo(file);
        // Both infos are read in sequence because the secondary one starts where the first one's
        // data ends.
        spectrum.secondarySpectrum = readSpectrumInfo(file);

        readAndSkipBlock(file);

        readAndSkipBlock(file);

        readAndSkipBlock(file);

        readAndSkipBlock(file);

        // The int found after four more blocks and 12 bytes replaces the domain that
        // readSpectrumInfo found, so the returned domain comes from here.
        skip(file, 12);

        // domain: 0 = frequency domain
        spectrum.spectrum.domain = readInt(file);

        // step back over the last 16 bytes
        skip(file, -16);

        return spectrum;
    }

    private static SpectrumInfo readSpectrumInfo(FileChannel file) throws IOException
    {
        final SpectrumInfo info = new SpectrumInfo();

        readBoolean(file);

        // The position after the first flag is saved so the optional domain can be peeked at and
        // the parse can restart from the same spot.
        int offset = (int) file.position();

        info.domain = -1;   // stays -1 unless the optional domain field is present

        // The && short-circuits: the second flag is read only when the first is set, and the
        // domain only when both are.
        if (readBoolean(file) && readBoolean(file))
        {
            readAndSkipBlock(file);

            info.domain = readInt(file);
        }

        file.position(offset);

        readAndSkipBlock(file);

        // dimensionCount takes four bytes and isPacked one byte, then 4 skipped bytes precede the
        // axis records.
        info.dimensionCount = readInt(file);

        info.isPacked = readByte(file) != 0;

        skip(file, 4);

        // Each axis record holds a block, the offset, the reference frequency, 4 skipped bytes,
        // the point count, the width and the increment.
        for (int i = 0; i <= (SpectrumInfo.MAX_DIM - 1); i++)
        {
            info.axes[i] = new SpectrumAxis();

            readAndSkipBlock(file);

            info.axes[i].axisOffset = readFloat(file);

            info.axes[i].referenceFrequency = readFloat(file);

            // skip over 4 bytes
            skip(file, 4);

            info.axes[i].pointCount = readInt(file);
            info.axes[i].spectralWidth = readFloat(file);
            info.axes[i].increment = readFloat(file);
        }

        readBoolean(file);

        readAndSkipBlock(file);

        // the data section is only present when this flag is set
        if (readByte(file) != 0)
        {
            info.compressed = readByte(file) != 0;

            readBoolean(file);

            // dataSize counts bytes, not points; MnovaSpectrum checks it against pointCount.
            info.dataSize = readInt(file);

            // A byteOrder of 0 means big-endian data; the payload begins right after this byte and
            // is skipped afterwards so the next structure can be read.
            info.byteOrder = readByte(file);

            // the data starts here
            info.dataOffset = (int) file.position();

            // seek past the data
            skip(file, info.dataSize);
        }

        return info;
    }
}
