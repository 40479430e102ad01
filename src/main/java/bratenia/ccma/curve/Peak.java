/*
 * Holds a peak's amplitude, center and width, plus a range derived from a cutoff threshold when
 * the peak is built. The three factories differ only in how they pick that threshold. The private
 * constructor turns it into a range: null when the threshold reaches the intensity, an infinite
 * range when it is zero, otherwise a range from the line shape fitter. Equality and hashing cover
 * all four fields.
 */
package bratenia.ccma.curve;

import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.util.LineShapeFitter;
import bratenia.utils.ObjectUtils;
import bratenia.utils.range.DoubleRange;

/**
 * An entry describing a single peak for use with {@link SampledCurve}. The range field may be null if
 * the peak is too small to need to include in curve fittings.
 */
public final class Peak
    {
    public static final Peak create(double intensity, double position, double width)
        {
        // A zero threshold gives an infinite range for positive intensity; zero intensity gives
        // null, since 0 >= 0.
        return new Peak(intensity, position, width, 0.0);
        }
    
    public static final Peak createRelative(double normalizedIntensity, double position, double width)
        {
        // For positive intensity the threshold is 1e-5 of it, always below it, so the fitter
        // computes the range; 2.0 gives threshold 2e-5.
        return new Peak(normalizedIntensity, position, width, normalizedIntensity * 1e-05);
        }
    
    public static final Peak createBounded(double intensity, double position, double width, ChartPane chartPane)
        {
        final double relativeThreshold = chartPane.getYScale() * 0.5;
        final double intensityThreshold = intensity * 0.001;
        // The smaller cutoff wins: intensity 100 with Y scale 1 gives min(0.5, 0.1) = 0.1. A
        // negative Y scale yields a negative threshold, which the constructor rejects.
        final double threshold = Math.min(relativeThreshold, intensityThreshold);
        
        return new Peak(intensity, position, width, threshold);
        }


    private Peak(double intensity, double position, double width, double threshold)
        {
        if(intensity < 0.0 || width < 0.0 || threshold < 0.0)
            throw new IllegalArgumentException();
        
        // Checked before the zero case, so zero intensity with zero threshold gives null rather
        // than an infinite range.
        if(threshold >= intensity)
            range = null;
        else if(threshold == 0.0)
            range = DoubleRange.INFINITE;
        else
            range = LineShapeFitter.computeRange(intensity, position, width, threshold);
        
        amplitude = intensity;
        center = position;
        this.width = width;
        }


    @Override
    public boolean equals(Object o)
        {
        if(!(o instanceof Peak))
            return false;
        
        final Peak peak = (Peak) o;
        
        // Doubles are compared exactly, with the range compared through ObjectUtils.areEqual.
        return amplitude == peak.amplitude && center == peak.center && width == peak.width && ObjectUtils.areEqual(range, peak.range);
        }


    @Override
    public int hashCode()
        {
        // Each field is scaled and truncated to int; equal peaks share all fields and so hash
        // equally. Amplitude 1.25, center 0.5, width 0.5 and a null range give 12 + 50 + 500 + 0 =
        // 562.
        return ((int) (amplitude * 10)) + ((int) (center * 100)) + ((int) (width * 1000)) + ((range == null) ? 0 : (range.hashCode() * 10000));
        }


    @Override
    public String toString()
        {
        // Prints amplitude, center, width and range, in that order.
        return "[ACWR: " + amplitude + ", " + center + ", " + width + ", " + range + "]";
        }


    public final double amplitude;
    public final double center;
    public final double width;
    public final DoubleRange range;
    }
