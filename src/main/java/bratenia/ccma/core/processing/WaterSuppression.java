package bratenia.ccma.core.processing;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.math.Complex;
import bratenia.utils.range.DoubleRange;

import java.util.Arrays;

/**
 * Deletes the water peak of a spectrum: the points of the water's range are set to zero.
 */
public final class WaterSuppression {

    /** Where the water peak lies, in ppm. */
    public static final DoubleRange WATER_PPM_RANGE = new DoubleRange(4.55, 4.95);

    private WaterSuppression() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param spectrum a calibrated spectrum
     * @return the points of the water's range, within the spectrum
     */
    public static DoubleRange waterRange(PeakList spectrum) {
        final double a = spectrum.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, WATER_PPM_RANGE.lowerBound());
        final double b = spectrum.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, WATER_PPM_RANGE.upperBound());
        final double last = spectrum.getFreqDomainSize() - 1;
        return new DoubleRange(Math.max(0d, Math.ceil(Math.min(a, b))), Math.min(last, Math.floor(Math.max(a, b))));
    }

    /**
     * @param spectrum the points of a spectrum
     * @param range the points to delete
     * @return the points, those of the range set to zero
     */
    public static Complex[] delete(Complex[] spectrum, DoubleRange range) {
        final Complex[] result = spectrum.clone();
        final int from = (int) Math.max(0, Math.ceil(range.lowerBound()));
        final int to = (int) Math.min(result.length - 1, Math.floor(range.upperBound()));
        if (from <= to) {
            Arrays.fill(result, from, to + 1, Complex.ZERO);
        }
        return result;
    }
}
