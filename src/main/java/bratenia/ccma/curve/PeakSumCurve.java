package bratenia.ccma.curve;

import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A convenience base class. Sub-classes need only provide a list of peaks to define their shape.
 */
public class PeakSumCurve implements Curve
    {
    public PeakSumCurve()
        {
        // no-op
        }


    /**
     * @param comps - the peaks on which this curve is built.
     */
    public PeakSumCurve(Peak... comps)
        {
        // A null or empty array leaves peaks empty, so a subclass can still call setPeaks.
        if(comps != null && comps.length != 0)
            setPeaks(comps);
        }


    /**
     * Installs the peaks and precomputes excluded as their merged ranges; the curve is non-zero
     * only inside them. The guard checks the length, so only an earlier non-empty set blocks a
     * second call.
     */
    protected final void setPeaks(Peak[] newPeaks)
        {
        if(newPeaks == null)
            throw new IllegalArgumentException();
        else if(peaks.length != 0)
            throw new IllegalStateException("don't call this method twice!");

        peaks = newPeaks;

        // Peaks with a null range are left out here and skipped by every evaluation, so they
        // contribute nothing.
        final Stream<DoubleRange> stream = Stream.of(peaks).map(x->x.range).filter(Objects::nonNull);
        final Iterator<DoubleRange> it = stream.iterator();
        final Collection<DoubleRange> merged = DoubleRange.mergeOverlapping(it);

        excluded = merged.toArray(new DoubleRange[merged.size()]);
        }

    /**
     * Return true if the given value is not inside any excluded ranges.
     */
    private final boolean isAllowed(double value)
        {
        for(DoubleRange x : excluded)
            {
            if(x.contains(value))
                return false;
            }

        return true;
        }


    /**
     * Return true if the given range does not intersect any of the excluded ranges.
     */
    private final boolean isAllowedRange(double xmin, double xmax)
        {
        // A zero-length interval is tested as a single point.
        if(xmin == xmax)
            return isAllowed(xmin);

        DoubleRange candidate = new DoubleRange(xmin, xmax);

        for(DoubleRange x : excluded)
            {
            if(x.overlaps((Range) candidate))
                return false;
            }

        return true;
        }

    /**
     * Find the extrema of this curve in the given range, considering the range endpoints and the centers of
     * the peaks that lie inside it.
     */
    @Override
    public final void evaluateRange(double xmin, double xmax, double[] resultxs, double[] resultys)
        {
        assert(xmin <= xmax) : "assertion 1";
        assert(resultxs.length == 2) : "assertion 2";
        assert(resultys.length == 2) : "assertion 3";

        double bestPos = 0.0;
        double bestPeakValue = 0.0;

        resultxs[0] = xmin;
        resultxs[1] = xmax;

        // If no merged peak range touches the interval, the curve is zero there, so both endpoints
        // are reported with y zero.
        if(isAllowedRange(xmin, xmax) || peaks.length == 0) // no peak range reaches into this interval
            {
            resultys[0] = 0.0;
            resultys[1] = 0.0;
            return;
            }

        bestPos = Float.NEGATIVE_INFINITY;
        bestPeakValue = Float.NEGATIVE_INFINITY;

        // Peak centers are only searched when the interval is wider than about 1e-8; narrower
        // intervals use just the endpoints.
        if(((xmax - xmin) > (float) 1.0e-8))
            {
            double curValue = 0.0;

            for(Peak peak : peaks)
                {
                if(peak.center >= xmin && peak.center <= xmax)
                    {
                    final double xPos = peak.center;

                    curValue = 0.0;

                    for(Peak compa : peaks)
                        {
                        if(compa.range != null && compa.range.contains(xPos))
                            {
                            final double width = compa.width;
                            final double widthSquared = width * width;
                            final double deltaX = xPos - compa.center;
                            // Lorentzian with full width at half maximum equal to width. Example:
                            // amplitude 10, width 2 gives 10 at the center and 10*4/(4+4)=5 one
                            // unit away.
                            final double rhs = compa.amplitude * widthSquared / (widthSquared + 4.0 * deltaX * deltaX);
                            curValue += rhs;
                            }
                        }

                    if(curValue > bestPeakValue)
                        {
                        bestPos = xPos;
                        bestPeakValue = curValue;
                        }
                    }
                }
            }

        resultys[0] = 0.0;

        for(Peak compa : peaks)
            {
            if(compa.range != null && compa.range.contains(xmin))
                {
                final double width = compa.width;
                final double widthSquared = width * width;
                final double deltaX = xmin - compa.center;
                final double rhs = compa.amplitude * widthSquared / (widthSquared + 4.0 * deltaX * deltaX);
                resultys[0] += rhs;
                }
            }

        resultys[1] = 0.0;

        for(Peak compa : peaks)
            {
            if(compa.range != null && compa.range.contains(xmax))
                {
                final double width = compa.width;
                final double widthSquared = width * width;
                final double deltaX = xmax - compa.center;
                final double rhs = compa.amplitude * widthSquared / (widthSquared + 4.0 * deltaX * deltaX);
                resultys[1] += rhs;
                }
            }

        double minY = resultys[0];
        double minX = xmin;

        // The best center is a candidate for both minimum and maximum. NEGATIVE_INFINITY means no
        // center fell inside the interval.
        if(bestPos != Float.NEGATIVE_INFINITY && bestPeakValue < minY)
            {
            minX = bestPos;
            minY = bestPeakValue;
            }

        double endVal = resultys[1];

        if(endVal < minY)
            {
            minX = xmax;
            minY = endVal;
            }

        double maxY = endVal;
        double maxX = xmax;

        if(bestPos != Float.NEGATIVE_INFINITY && bestPeakValue > maxY)
            {
            maxY = bestPeakValue;
            maxX = bestPos;
            }

        if(resultys[0] > maxY)
            {
            maxY = resultys[0];
            maxX = xmin;
            }

        // Swap if needed.

        if(minX > maxX)
            {
            // After the swap the results are ordered by x, so index 0 may hold the maximum rather
            // than the minimum.
            double temp = minX;
            minX = maxX;
            maxX = temp;
            temp = minY;
            minY = maxY;
            maxY = temp;
            }

        resultxs[0] = minX;
        resultxs[1] = maxX;
        resultys[0] = minY;
        resultys[1] = maxY;
        }


    /**
     * If we have anything other than the empty range, this is not trivial.
     */
    @Override
    public final boolean isTrivial()
        {
        // excluded is empty when no peak has a range, and then every evaluation returns zero.
        return excluded.length == 0;
        }


    /**
     * Return the value of this function at the given point.
     */
    @Override
    public final double evaluate(double xpos)
        {
        double result = 0.0;
        double deltaX = 0.0;
        double rhs = 0.0;

        // excluded holds the peak ranges, so a point outside all of them is zero without summing.
        if(isAllowed(xpos) || peaks == null) // outside every peak range the curve is zero
            return 0.0;

        for(Peak compo : peaks)
            {
            if(compo.range != null && compo.range.contains(xpos))
                {
                final double width = compo.width;
                final double widthSquared = width * width;
                deltaX = xpos - compo.center;
                rhs = compo.amplitude * widthSquared / (widthSquared + 4.0 * deltaX * deltaX);

                result += rhs;
                }
            }

        return result;
        }


    /**
     * Compute the values of this curve into arrays of values.
     * <p>
     * The arrays passed in must include the range of coordinates from 0 to endpoint - the peaks in this curve may refer to
     * coordinates beyond that value, in which case they are clipped.
     *
     * @param substract - if true, the curve values are negated before being added.
     * @param results   - the arrays to receive the summed values.
     */
    public final void accumulateInto(boolean substract,
                                     double[]... results)
        {
        if(results == null || results.length == 0)
            throw new IllegalArgumentException();
        
        // Only the first array sets the length. Every other array must be at least as long, or
        // indexing fails.
        final double[] preview = results[0];
        final int size = preview.length;

        double width = 0.0;
        double widthSquared = 0.0;
        double deltaX = 0.0;
        double rhs = 0.0;

        for(Peak compo : peaks)
            {
            if(compo.range != null)
                {
                // The range is clipped to the whole indices inside it and to 0..size-1. Example:
                // range 2.3..7.8 with size 6 gives indices 3 to 5.
                final int lhs = (int) Math.ceil(compo.range.lowerBound());
                final int xmin = lhs < 0 ? 0 : lhs;
                final int rhs2 = compo.range.upperBound().intValue();
                final int xmax = (rhs2 > size - 1) ? size - 1 : rhs2;

                for(int i=xmin; i<=xmax; i++)
                    {
                    width = compo.width;
                    widthSquared = width * width;
                    deltaX = i - compo.center;
                    rhs = compo.amplitude * widthSquared / (widthSquared + 4.0 * deltaX * deltaX);

                    for(int j=0;j<results.length;j++)
                        {
                        if(substract)
                            results[j][i] -= rhs;
                        else
                            results[j][i] += rhs;
                        }
                    }
                }
            }
        }


    /**
     * Evaluates over the whole double line. evaluateRange orders its results by x, so the larger
     * of the two y values is taken.
     */
    public final double maxValue()
        {
        final double[] xs = new double[2];
        final double[] ys = new double[2];

        evaluateRange(-Double.MAX_VALUE, Double.MAX_VALUE, xs, ys);

        final double maxValue = (ys[1] > ys[0]) ? ys[1] : ys[0];

        return maxValue;
        }


    private Peak[] peaks = new Peak[0];
    private DoubleRange[] excluded = new DoubleRange[0];
    }
