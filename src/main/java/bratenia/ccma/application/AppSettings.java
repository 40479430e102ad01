package bratenia.ccma.application;

import bratenia.ccma.chemistry.NumberFormatSpec;
import bratenia.utils.math.MathUtils;
import bratenia.utils.range.DoubleRange;

/**
 * The number formats that the modules' fields share.
 */
public final class AppSettings {

    /** Plain numbers, such as factors: not negative, with one to four decimals. */
    public static final NumberFormatSpec NUMBER_STYLE = NumberFormatSpec.ofDouble(0.0, Double.POSITIVE_INFINITY, 1, 4);

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private AppSettings() {
    }

    /** Spectrometer frequencies (MHz), as the compound tables show them. */
    public static final NumberFormatSpec magnetFreqFormat = NumberFormatSpec.ofDouble(0.0, Double.POSITIVE_INFINITY, 1, 2);

    /** Molecular weights (g/mol), as the compound tables show them. */
    public static final NumberFormatSpec molWeightFormat = NumberFormatSpec.ofDouble(0.0, Double.POSITIVE_INFINITY, 2, 2);

    /** pH values, as the compound tables show them. */
    public static final NumberFormatSpec phRangeFormat = NumberFormatSpec.ofDouble(0.0, 14.0, 1, 2);

    /** The range, in Hz from 0 ppm, within which a shim correction's reference peak is kept. */
    public static final DoubleRange SHIM_PEAK_RANGE = new DoubleRange(-20.0, 20.0);

    /**
     * @param value a value edited by dragging or nudging, such as a width
     * @return the value on the grid of {@link #NUMBER_STYLE}: rounded to its most decimals
     */
    public static Double snapToGrid(double value) {
        // Rounds half up to NUMBER_STYLE's maximum of four decimals, so 1.23455 becomes 1.2346 and
        // -0.00004 becomes -0.0. The result is boxed.
        return MathUtils.roundHalfUp(value, NUMBER_STYLE.getMaxFracDigits());
    }

    /** The widths a compound peak may have, in standard widths (the phase factor of its expressions). */
    public static final DoubleRange phaseFactorLimits = new DoubleRange(0.1, 100.0);

    /** The heights a compound peak may have, in standard intensities (the amplitude of its expressions). */
    public static final DoubleRange amplitudeLimits = new DoubleRange(0.0, 1.0e6);

    /** The positions, in ppm, a peak added to a compound may have. */
    public static final DoubleRange positionLimits = new DoubleRange(-10.0, 25.0);

    /** The heights a peak added to a compound may have: {@link #amplitudeLimits}. */
    public static final DoubleRange heightLimits = amplitudeLimits;

    /** The widths a peak added to a compound may have: {@link #phaseFactorLimits}. */
    public static final DoubleRange widthLimits = phaseFactorLimits;

    /** The distance, in ppm, from its centre at which a cluster without a bound is bounded when one is needed. */
    public static final double rangeOffset = 0.05;

    /** Compound values such as cluster bounds (ppm), with up to four decimals. */
    public static final NumberFormatSpec numberDisplay = NumberFormatSpec.ofDouble(-1.0e6, 1.0e6, 1, 4);
}
