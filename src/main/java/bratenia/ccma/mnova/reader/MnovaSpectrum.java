/*
 * Presents one spectrum from a file as a SpectrumFile. open builds an instance, whose constructor
 * calls loadSpectrum. That method opens a channel and lets findConvertibleSpectrum walk pages,
 * items and spectrum lists through MnovaReader until it meets the first uncompressed
 * one-dimensional frequency-domain spectrum. It then reads that spectrum's axis values and data
 * into fields the getters return. When no such spectrum exists, conversionError is set and the
 * fields keep their initial values; other failures make open log and return null. Fields the
 * format does not supply are reported as -1, empty or defaults.
 */
package bratenia.ccma.mnova.reader;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.core.conversion.ArrayUtil;
import bratenia.ccma.core.conversion.input.ConversionError;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.ccma.core.conversion.input.formats.SpectrumFile;
import bratenia.ccma.core.processing.filters.functions.MagnitudeFunction;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;
import bratenia.utils.math.Complex;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

/** This class represents a spectrum encoded in the Mnova file format.
 * */
public final class MnovaSpectrum extends SpectrumFile
{
    /**
     * Reported as fatal; its text comes from the compressed-spectrum message filled with the build
     * version.
     */
    private static class MnovaUnsupportedSpectrumError implements ConversionError
    {
        @Override
        public String getDescription()
        {
            return Messages.printf(Messages.convErrorMnovaCompressedDesc$, BuildInfo.getVersion());
        }

        @Override
        public boolean isFatal()
        {
            return true;
        }
    }

    /** The spectral width */
    private double spectralWidth = -1D;
    /** The reference frequency */
    private double referenceFrequency = -1D;

    /**
     * Stays null when no convertible spectrum is found.
     */
    private Complex[] data = null;

    public final static SpectrumFile open(Path path)
    {
        // Catching Throwable covers both the RuntimeException wrapping an IOException and the
        // IllegalArgumentException from the precondition, so callers get null instead of an
        // exception.
        try
        {
            return new MnovaSpectrum(path);
        }
        catch (Throwable e)
        {
            Log.logThrowable(e);
            return null;
        }
    }

    public final static boolean isMnovaFile(final Path path)
    {
        // Requires an existing non-directory path whose extension, as FileUtils returns it, equals
        // ".mnova" exactly; the comparison is case-sensitive.
        return path != null && Files.exists(path) && !Files.isDirectory(path) && FileUtils.getExtension(path).equals(".mnova");
    }

    public final static ImportTask newDefaultSettings()
    {
        return new MnovaDefaultSettings();
    }

    private MnovaSpectrum(Path file)
    {
        // A path that fails isMnovaFile throws IllegalArgumentException before any file access.
        Preconditions.checkArgument(isMnovaFile(file));

        // open the file and find the first uncompressed 1D spectrum
        try
        {
            loadSpectrum(file);
        }
        catch (IOException e)
        {
            // Wrapped so the constructor needs no throws clause; open catches it.
            throw new RuntimeException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public double getSpectralWidth() { return spectralWidth; }

    /** {@inheritDoc} */
    @Override
    public double getReferenceFrequency() { return referenceFrequency; }

    /** {@inheritDoc} */
    @Override
    public long getAcquisitionTime() { return -1L; }

    /** {@inheritDoc} */
    @Override
    public String getSolvent() { return SpectrumFile.DEFAULT_SOLVENT; }

    /** {@inheritDoc} */
    @Override
    public int getScanCount() { return -1; }

    /** {@inheritDoc} */
    @Override
    public double getTemperature() { return -1D; }

    /** {@inheritDoc} */
    @Override
    public double getReceiverGain() { return -1D; }

    @Override
    public String getComment() { return ""; }

    /**
     * Stays at Double.MAX_VALUE unless the chosen axis has a nonzero offset.
     */
    private double upperBound = Double.MAX_VALUE;

    @Override
    public double getUpperBound() { return upperBound; }

    /** {@inheritDoc} */
    @Override
    public Complex[] getData() { return data; }

    /** {@inheritDoc} */
    @Override
    public boolean isProcessed() { return false; }

    /** {@inheritDoc} */
    @Override
    public List getMetadata() {	return null; }

    private void loadSpectrum(Path file) throws IOException
    {
        // try-with-resources closes the channel on every path, including the early return.
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ))
        {
            final MnovaReader.SpectrumInfo spectrumInfo = findConvertibleSpectrum(channel);
            // Index 1 of the axes array supplies all the axis values used below.
            final MnovaReader.SpectrumAxis axis1d = spectrumInfo == null ? null : spectrumInfo.axes[1];

            // Setting conversionError instead of throwing leaves the instance usable, with its
            // fields at their initial values.
            if (spectrumInfo == null || axis1d == null)
            {
                conversionError = new MnovaUnsupportedSpectrumError();
                return;
            }

            // Size the spectral attributes
            referenceFrequency                = axis1d.referenceFrequency;
            spectralWidth                     = axis1d.spectralWidth;

            // Example: 1000 points, offset 5 and width 100 give 999 + 5*1000/100 = 1049, which
            // divided by 1000 is 1.049.
            if (axis1d.axisOffset != 0.0f)
            {
                // position of the axis offset relative to the number of points
                upperBound = axis1d.pointCount - 1 + axis1d.axisOffset * axis1d.pointCount / axis1d.spectralWidth;
                upperBound /= (double) axis1d.pointCount;
            }

            // the spectrum data is stored big or little endian
            final ByteOrder byteOrder = spectrumInfo.byteOrder == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;

            // Written as dataSize > size - dataOffset rather than dataOffset + dataSize > size so
            // the sum cannot overflow; for example, offset 900 in a 1000-byte file allows at most
            // 100 bytes.
            if (spectrumInfo.dataOffset < 0 || spectrumInfo.dataSize < 0 ||
                    spectrumInfo.dataSize > channel.size() - spectrumInfo.dataOffset)
                throw new IOException("spectrum data lies outside the file!");

            // packed points are a single float, all others a pair of floats
            final long bytesPerPoint = spectrumInfo.isPacked ? 4L : 8L;

            // The long bytesPerPoint makes the product long, so a large point count cannot
            // overflow; 100 unpacked points need 800 bytes.
            if (axis1d.pointCount < 0 || axis1d.pointCount * bytesPerPoint > spectrumInfo.dataSize)
                throw new IOException("point count does not match the spectrum data size!");

            final ByteBuffer buffer = ByteBuffer.allocate(spectrumInfo.dataSize);

            // Byte order is set before any getFloat, and rewind returns to index 0 after
            // channel.read has advanced the position.
            buffer.order(byteOrder);
            channel.position(spectrumInfo.dataOffset);
            channel.read(buffer);
            buffer.rewind();

            // Three layouts are handled: packed real floats, frequency-domain re/im pairs reduced
            // to one real value each, and otherwise re/im pairs kept as complex points.
            final boolean freqDomainData = spectrumInfo.domain == 0;

            if (spectrumInfo.isPacked)
            {
                // packed data holds only real values
                if (!freqDomainData) throw new IOException("expecting freq domain data!");

                // create the spectrum data
                final double[] real = new double[axis1d.pointCount];

                // Reads exactly pointCount floats; any extra bytes in the buffer are ignored.
                for (int i = 0; i < axis1d.pointCount; i++)
                    real[i] = (double)buffer.getFloat();

                data = ArrayUtil.toComplex(real);
            }
            else if (freqDomainData)
            {
                final double[] re = new double[axis1d.pointCount];
                final double[] im = new double[axis1d.pointCount];
                final double[] magnitude = new double[axis1d.pointCount];

                // read frequency-domain data
                for (int i = 0; i < axis1d.pointCount; i++)
                {
                    re[i] = (double) buffer.getFloat();
                    im[i] = (double) buffer.getFloat();
                }

                // combine the real and imaginary parts
                ArrayUtil.apply(new MagnitudeFunction(), re, im, magnitude);

                // The real result of MagnitudeFunction over each re/im pair is what toComplex
                // receives.
                data = ArrayUtil.toComplex(magnitude);
            }
            else
            {
                // Java evaluates arguments left to right, so the first float of each pair is the
                // real part and the second the imaginary part.
                data = new Complex[axis1d.pointCount];

                // read complex data points
                for (int i = 0; i < axis1d.pointCount; i++)
                    data[i] = new Complex((double) buffer.getFloat(), (double) buffer.getFloat());
            }
        }
    }

    /**
     * Returns the first spectrum that is uncompressed, one-dimensional and in the frequency
     * domain, logging why each earlier spectrum was rejected; returns null when none qualifies.
     */
    private MnovaReader.SpectrumInfo findConvertibleSpectrum(FileChannel channel) throws IOException {
        MnovaReader.SpectrumInfo target = null;

        final MnovaReader.FileHeader fileHeader = MnovaReader.readFileHeader(channel);

        // Walk the FileHeader pages, looking for ItemHeaders
        for (int page_counter = 0; page_counter < fileHeader.count; page_counter++) {
            // Each reader call re-seeks from the saved header offsets, so the nested loops do not
            // depend on where the previous call left the channel.
            final MnovaReader.PageHeader pageHeader = MnovaReader.readPage(channel, fileHeader, page_counter);

            // walk the page, looking for spectrum lists (kSpectrum)
            for (int item_counter = 0; item_counter < pageHeader.itemCount; item_counter++) {
                final MnovaReader.ItemHeader itemHeader = MnovaReader.readItem(channel, pageHeader, item_counter);

                // Items of other types are skipped without being read further.
                if (itemHeader.type == MnovaReader.ItemHeader.kSpectrum) {
                    final MnovaReader.SpectrumListHeader listHeader = MnovaReader.readSpectrumList(channel, itemHeader);

                    // walk the SpectrumList, validating SpectrumBlocks
                    for (int spectrum_counter = 0; spectrum_counter < listHeader.spectrumCount; spectrum_counter++) {
                        // Only the primary info is examined; its domain is the value readSpectrum
                        // read last.
                        final MnovaReader.SpectrumInfo spectrum =
                                MnovaReader.readSpectrum(channel, listHeader, spectrum_counter).spectrum;

                        final boolean is1D = spectrum.dimensionCount == 1;
                        final boolean isFD = spectrum.domain == 0;
                        final boolean isAcceptable = !spectrum.compressed && is1D && isFD;

                        final String prefix = "Page " + page_counter + ", item " + item_counter +
                                ", spectrum " + spectrum_counter + ": ";

                        if (isAcceptable) {
                            target = spectrum;

                            Log.logObject(prefix + "chose this spectrum to convert.");

                            return target;
                        }

                        // Reasons are checked in order, so a spectrum that is both compressed and
                        // two-dimensional is logged only as compressed.
                        final String message;

                        // keep scanning looking for a spectrum
                        if (spectrum.compressed) {
                            message = prefix + "we don't know how to uncompress this spectrum!";
                        } else if (!is1D) {
                            message = prefix + "this is not a 1D spectrum!";
                        } else if (!isFD) {
                            message = prefix + "this spectrum is not in the frequency domain!";
                        } else {
                            message = prefix + "unexpected error!";
                        }

                        Log.logObject(message);
                    }
                }
            }
        }

        // Reached only when no spectrum qualified, so target is null here.
        return target;
    }
}
