/*
 * Supplies pH-curve functions to the Expression evaluator as named Operator objects. phcurve and
 * bphcurve compute a weighted Polyprotic delta at a pH that may be clamped to bounds, and
 * transformwindow and btransformwindow compute a lower or upper band around that curve. The
 * cluster-center operators reuse the curve operators under other names. The unbounded variants
 * prepend infinite bounds and hand off to the bounded ones, so argument parsing happens only in
 * bphcurve and btransformwindow. Malformed argument lists and exceptions from Polyprotic yield
 * NaN. registerFunctions collects the Operator fields by reflection and passes them to Expression
 * once.
 */
package bratenia.ccma.compound2;

import bratenia.ccma.chemistry.Polyprotic;
import bratenia.utils.expression.Expression;
import bratenia.utils.expression.Operator;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The CurveFunctions class stores static Operators for custom Expression functions related to the pH curve.<p/>
 *
 * Call CurveFunctions.registerFunctions() once before evaluating Expressions that use these functions.
 */
public final class CurveFunctions
{
    /** Same as bphcurve with unbounded pH. */
    static final Operator phCurve = new Operator("phcurve", 0)
    {
        // Shifts the caller's arguments right by two and fills slots 0 and 1 with negative and
        // positive infinity, so the clamp in bphcurve leaves any finite pH unchanged.
        @Override
        public double apply(final double... vals)
        {
            final double[] args = new double[vals.length + 2];
            args[0] = Double.NEGATIVE_INFINITY;
            args[1] = Double.POSITIVE_INFINITY;

            for (int j = 0; j < vals.length; j++) { args[j + 2] = vals[j]; }

            return bPhCurve.apply(args);
        }

        // Adds the two implied bound arguments before checking; e.g. one pKa gives 5 caller
        // arguments, checked as 7.
        @Override
        public boolean matchesArity(final int numArgs) { return bPhCurve.matchesArity(numArgs + 2); }
    };

    static final Operator bPhCurve = new Operator("bphcurve", 0)
    {
        /*
         * Arguments: (bound1, bound2, pH, nPKAs, pKa1..pKa(nPKAs), f0..f(nPKAs)).
         * The pH is clamped to the bounds before evaluation.
         */
        @Override
        public double apply(final double... vals)
        {
            // NaN is returned for every rejected argument list; only a valid list reaches
            // weightedDelta.
            double delta = Double.NaN;
            boolean predicate1 = (vals.length >= 4);
            double ph = 0.0;
            int n = 0;

            if (predicate1)
            {
                ph = vals[2];
                // Bounds may come in either order; e.g. bounds (7, 3) with pH 9 clamp pH to 7.
                final double min = Math.min(vals[0], vals[1]);
                final double max = Math.max(vals[0], vals[1]);

                if      (ph < min) { ph = min; }
                else if (ph > max) { ph = max; }

                n = (int)vals[3];
                // Length must be 4 header values plus n pKas plus n+1 weights; e.g. n = 2 needs
                // exactly 9. A fractional count is truncated by the cast.
                predicate1 &= ((n > 0) && (vals.length == (4 + n + n + 1)));
            }

            if (predicate1)
            {
                final double[] x = new double[n];

                for (int j = 0; j < n; j++) { x[j] = vals[4 + j]; }

                // Holds one more weight than there are pKas, read from just after the pKa block.
                final double[] p = new double[n + 1];

                for (int j = 0; j <= n; j++) { p[j] = vals[4 + n + j]; }

                try
                {
                    delta = Polyprotic.weightedDelta(ph, x, p);
                }
                catch (Exception e)
                {
                    Log.logWithThrowable("Exception while evaluating Expression", e);

                    delta = Double.NaN;
                }
            }

            return delta;
        }

        @Override
        public boolean matchesArity(final int numArgs) { return (numArgs >= 7) && ((numArgs % 2) == 1); }
    };

    static final Operator clusterCenter = new Operator("clustercenter", 0)
    {
        // Same arguments and result as phcurve under another function name.
        @Override
        public double apply(final double... vals) { return phCurve.apply(vals); }

        @Override
        public boolean matchesArity(final int numArgs) { return phCurve.matchesArity(numArgs); }
    };

    static final Operator bClusterCenter = new Operator("bclustercenter", 0)
    {
        @Override
        public double apply(final double... vals) { return bPhCurve.apply(vals); }

        @Override
        public boolean matchesArity(final int numArgs) { return bPhCurve.matchesArity(numArgs); }
    };

    /** Same as btransformwindow with unbounded pH. */
    static final Operator transformWindow = new Operator("transformwindow", 0)
    {
        @Override
        public double apply(final double... vals)
        {
            // Same prefixing as phcurve: infinite bounds make the clamps below no-ops for finite
            // values.
            final double[] args = new double[vals.length + 2];

            args[0] = Double.NEGATIVE_INFINITY;
            args[1] = Double.POSITIVE_INFINITY;

            for (int j = 0; j < vals.length; j++) { args[j + 2] = vals[j]; }

            return bTransformWindow.apply(args);
        }

        @Override
        public boolean matchesArity(final int numArgs) { return bTransformWindow.matchesArity(numArgs + 2); }
    };

    static final Operator bTransformWindow = new Operator("btransformwindow", 0)
    {
        /*
         * Arguments: (bound1, bound2, pH, nPKAs, pKa1..pKa(nPKAs), f0..f(nPKAs), upperFlag, window, spread,
         * nPoints, point1..point(nPoints)). Returns the upper bound if upperFlag is non-zero, else the lower bound.
         */
        @Override
        public double apply(final double... vals)
        {
            double result = Double.NaN;
            boolean predicate1 = (vals.length >= 11);
            DoubleRange limits = null;
            double inBulk = 0.0;
            int numKas = 0;

            if (predicate1)
            {
                limits = new DoubleRange(vals[0], vals[1]);
                inBulk = vals[2];
                numKas = (int)vals[3];
                // Only guarantees the header through the point count exists, 9 + 2n values, e.g.
                // 11 for one pKa.
                predicate1 &= ((numKas > 0) && (vals.length >= (4 + numKas + (numKas + 1) + 4)));
            }

            boolean isUpperBound = false;
            double deltaLow = 0.0;
            double deltaHigh = 0.0;
            int numEPs = 0;
            double[] kas = null;
            double[] pHs = null;

            if (predicate1)
            {
                kas = new double[numKas];

                for (int i = 0; i < numKas; i++) { kas[i] = vals[i + 4]; }

                pHs = new double[numKas + 1];

                for (int i = 0; i <= numKas; i++) { pHs[i] = vals[i + 4 + numKas]; }

                // After the weights come the flag, window, spread and point count at 4 + 2n + 1
                // through 4 + 2n + 4; the points start at 9 + 2n.
                isUpperBound = (vals[4 + 2 * numKas + 1] != 0.0);
                deltaLow = vals[(4 + 2 * numKas + 2)];
                deltaHigh = vals[(4 + 2 * numKas + 3)];
                numEPs = (int)vals[(4 + 2 * numKas + 4)];
                // Requires the exact total, so a point count that disagrees with the remaining
                // values yields NaN.
                predicate1 = (vals.length == (4 + numKas + numKas + 1 + 4 + numEPs));
            }

            final double[] extremePoints = new double[numEPs];

            if (predicate1)
            {
                for (int i = 0; i < numEPs; i++) { extremePoints[i] = vals[9 + 2 * numKas + i]; }
            }

            if (predicate1)
            {
                try
                {
                    // The window spans deltaLow on each side of the pH, clamped to the bounds; the
                    // curve values at both ends seed the bounds in either order, since the curve
                    // may rise or fall.
                    final double lowBulk = limits.clamp(inBulk - deltaLow).doubleValue();
                    final double highBulk = limits.clamp(inBulk + deltaLow).doubleValue();
                    final double minLow = Polyprotic.weightedDelta(lowBulk, kas, pHs);
                    final double minHigh = Polyprotic.weightedDelta(highBulk, kas, pHs);
                    double lowerBound = Math.min(minLow, minHigh);
                    double upperBound = Math.max(minLow, minHigh);

                    // Widen the bounds by the spread around each extreme point strictly inside the window
                    for (final double point : extremePoints)
                    {
                        // Points on or outside the window edges are ignored.
                        if (point < highBulk && point > lowBulk)
                        {
                            final double pointDelta = Polyprotic.weightedDelta(point, kas, pHs);

                            lowerBound = Math.min(lowerBound, pointDelta - deltaHigh);
                            upperBound = Math.max(upperBound, pointDelta + deltaHigh);
                        }
                    }

                    // Keeps the curve value at the clamped pH at least the spread inside both
                    // bounds; e.g. value 0.5, lower 0.45 and spread 0.1 move lower to 0.4.
                    final double inBulkDelta = Polyprotic.weightedDelta(limits.clamp(inBulk).doubleValue(), kas, pHs);

                    if ((inBulkDelta - lowerBound) < deltaHigh) { lowerBound = (inBulkDelta - deltaHigh); }
                    if ((upperBound - inBulkDelta) < deltaHigh) { upperBound = (inBulkDelta + deltaHigh); }

                    result = isUpperBound ? upperBound : lowerBound;
                }
                catch (final Exception e)
                {
                    Log.logWithThrowable("Exception while evaluating Expression", e);

                    result = Double.NaN;
                }
            }

            return result;
        }

        @Override
        public boolean matchesArity(final int numArgs) { return (numArgs >= 11); }
    };

    /**
     * Makes registerFunctions add operators only once; as a boolean field it is skipped by the
     * reflection scan.
     */
    private static boolean initialized = false;

    /** Prevent instantiation. */
    private CurveFunctions() { }

    /**
     * Registers every Operator field of this class with Expression. Only the first call has an effect.
     */
    public static final void registerFunctions()
    {
        if (!initialized)
        {
            initialized = true;

            final List<Operator> ops = Lists.newLinkedList();

            // Matches only fields declared with type exactly Operator, which the anonymous
            // subclasses are. The argument passed to get is ignored for static fields.
            for (final Field field : CurveFunctions.class.getDeclaredFields())
            {
                if (field.getType() == Operator.class)
                {
                    try { ops.add((Operator)field.get(CurveFunctions.class)); }
                    catch (final IllegalAccessException e) { Log.logWithThrowable("WARNING: can't access field: " + field.getName(), e); }
                }
            }

            Expression.addOperators(ops);
        }
    }
}
