package bratenia.ccma.core.chart.overlay.source;

import bratenia.ccma.curve.Curve;
import bratenia.utils.range.DoubleRange;

/**
 * A source of a curve drawn over a spectrum, such as a fitted sum or a simulated spectrum. The curve's x values
 * are the spectrum's points and its y values the spectrum's intensities.
 */
@FunctionalInterface
public interface CurveSource {

    /**
     * @param range the x range the curve is needed for; {@link DoubleRange#INFINITE} for all of it
     * @return the curve, valid at least over the range; never null
     */
    Curve getCurve(DoubleRange range);
}
