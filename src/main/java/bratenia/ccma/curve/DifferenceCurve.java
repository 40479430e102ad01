/*
 * Combines two curve sources into a curve whose value is the first constructor argument's curve
 * minus the second's. Each call fetches both curves over an infinite range. evaluateRange samples
 * the range through each curve in turn, takes the difference at every reported x, and writes back
 * the lowest and highest differences ordered by x. evaluate runs it on a one-point range, reusing
 * two instance arrays on every call.
 */
package bratenia.ccma.curve;

import bratenia.ccma.core.chart.overlay.source.CurveSource;
import bratenia.utils.range.DoubleRange;

/**
 * A curve that evaluates to the difference of two others.
 */
public final class DifferenceCurve implements Curve
    {
    /**
     * Compute the difference between a and b.
     */
    public DifferenceCurve(CurveSource a, CurveSource b)
        {
        // Both sources are required; a null in either throws before any field is set.
        if(b == null || a == null)
            throw new IllegalArgumentException();

        // b becomes primary, and every difference below is secondary minus primary, so the curve
        // yields a minus b.
        primary = b;
        secondary = a;
        }


    @Override
    public boolean isTrivial()
        {
        final Curve aCurve = primary.getCurve(DoubleRange.INFINITE);
        final Curve bCurve = secondary.getCurve(DoubleRange.INFINITE);
        
        // Trivial only when both underlying curves are.
        return aCurve.isTrivial() && bCurve.isTrivial();
        }


    public double evaluate(double x)
        {
        // Runs the one-point range x..x; the assert expects slot 0 to come back at x, so slot 0 of
        // the y array holds the difference there.
        evaluateRange(x, x, scratchValues, scratchDerivatives);

        assert scratchValues[0] == x;

        return scratchDerivatives[0];
        }


    /**
     * Both arrays need at least two slots; on return they hold the x and difference of the minimum
     * and maximum found, smaller x first.
     */
    public void evaluateRange(double minX,
                              double maxX,
                              double[] resultXs,
                              double[] resultYs)
        {
        if(primary == null || secondary == null)
            {
            resultXs[0] = minX;
            resultXs[1] = maxX;
            resultYs[0] = 0.0;
            resultYs[1] = 0.0;
            }
        
        // Infinite sentinels make the first candidate set both extrema, replacing the -1.0 x
        // placeholders with it.
        double minDiffX = -1.0;
        double minDiffY = Float.POSITIVE_INFINITY;
        double maxDiffX = -1.0;
        double maxDiffY = Float.NEGATIVE_INFINITY;

        final Curve primaryCurve = primary.getCurve(DoubleRange.INFINITE);
        final Curve secondCurve = secondary.getCurve(DoubleRange.INFINITE);

        /*
         * Find where we have the greatest difference between the curves, taking the difference in
         * both directions.
         */
        primaryCurve.evaluateRange(minX, maxX, resultXs, resultYs);

        // Overwrites the primary's values with secondary minus primary at the primary's own sample
        // points.
        resultYs[0] = secondCurve.evaluate(resultXs[0]) - resultYs[0];
        resultYs[1] = secondCurve.evaluate(resultXs[1]) - resultYs[1];

        for(int i=0; i<2; i++)
            {
            // Strict comparisons keep the earlier candidate on ties.
            if(resultYs[i] > maxDiffY)
                {
                maxDiffX = resultXs[i];
                maxDiffY = resultYs[i];
                }
            if(resultYs[i] < minDiffY)
                {
                minDiffX = resultXs[i];
                minDiffY = resultYs[i];
                }
            }

        // The arrays are overwritten here; the first pass's extrema already live in the locals.
        secondCurve.evaluateRange(minX, maxX, resultXs, resultYs);

        // Same sign as the first pass, now at the secondary's sample points, so all four
        // candidates compare directly.
        resultYs[0] = resultYs[0] - primaryCurve.evaluate(resultXs[0]);
        resultYs[1] = resultYs[1] - primaryCurve.evaluate(resultXs[1]);

        for(int i=0; i<2; i++)
            {
            if(resultYs[i] > maxDiffY)
                {
                maxDiffX = resultXs[i];
                maxDiffY = resultYs[i];
                }
            if(resultYs[i] < minDiffY)
                {
                minDiffX = resultXs[i];
                minDiffY = resultYs[i];
                }
            }

        /*
         * Return the extrema found in the correct order.
         */
        if(minDiffX <= maxDiffX)
            {
            resultXs[0] = minDiffX;
            resultYs[0] = minDiffY;
            resultXs[1] = maxDiffX;
            resultYs[1] = maxDiffY;
            }
        else
            {
            // Example: candidates (0, 2) and (1, -1) from the first pass, then (0.5, 3) and (1,
            // -1) from the second, give max (0.5, 3) and min (1, -1); as 1 > 0.5 the max goes to
            // slot 0.
            resultXs[1] = minDiffX;
            resultYs[1] = minDiffY;
            resultXs[0] = maxDiffX;
            resultYs[0] = maxDiffY;
            }
        }


    private final CurveSource primary;
    private final CurveSource secondary;
    /**
     * Allocated once and reused by evaluate on each call.
     */
    private double[] scratchValues = new double[2];
    private double[] scratchDerivatives = new double[2];
    }
