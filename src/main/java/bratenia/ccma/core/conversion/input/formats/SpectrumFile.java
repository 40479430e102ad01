package bratenia.ccma.core.conversion.input.formats;

import bratenia.ccma.core.conversion.input.ConversionError;
import bratenia.utils.math.Complex;

import java.util.List;

/**
 * A spectrometer file, opened: its points and what it records of the acquisition.
 */
public abstract class SpectrumFile {

    /** The solvent of a file that names none. */
    public static final String DEFAULT_SOLVENT = "H2O";

    /** The problem that kept the file from being read, or null. */
    protected ConversionError conversionError = null;

    /** @return the problem that kept the file from being read, or null */
    public ConversionError getConversionError() {
        return conversionError;
    }

    /** @return the spectral width in Hz */
    public abstract double getSpectralWidth();

    /** @return the spectrometer (reference) frequency in MHz */
    public abstract double getReferenceFrequency();

    /** @return the time of the acquisition in ms, or -1 when unknown */
    public abstract long getAcquisitionTime();

    /** @return the solvent, or {@link #DEFAULT_SOLVENT} when the file names none */
    public abstract String getSolvent();

    /** @return the number of scans (transients), or -1 when unknown */
    public abstract int getScanCount();

    /** @return the temperature, or a negative value when unknown */
    public abstract double getTemperature();

    /** @return the receiver gain, or a negative value when unknown */
    public abstract double getReceiverGain();

    /** @return the file's comment, or "" */
    public abstract String getComment();

    /**
     * @return where 0 ppm lies, in points from the first (highest frequency) point, as a fraction of the number of
     *    points; {@link Double#MAX_VALUE} when the file does not say
     */
    public abstract double getUpperBound();

    /**
     * @return the points: the time-domain FID, or the frequency-domain spectrum from the highest frequency down
     */
    public abstract Complex[] getData();

    /** @return true if the points are already a frequency-domain spectrum, false if they are an FID */
    public abstract boolean isProcessed();

    /** @return the file's other parameters as text, one entry each, or null for none */
    public abstract List getMetadata();
}
