package bratenia.utils.range;

import java.math.BigDecimal;

/**
 * Models a Range over <b>real</b> numbers; all implementations must ensure that the lower bound is always less than
 * or equal to the upper bound
 */
public abstract class RealRange extends Range {

    /**
     * @return the difference between the upper and lower bounds of <code>this</code>. for an infinite range, see
     *         {@link #width()}
     * @throws ArithmeticException
     *                 if <code>this</code> is infinite
     */
    public BigDecimal length() {
        if (this.isInfinite()) {
            throw new ArithmeticException("Can't get length of infinite range");
        }

        return new BigDecimal(getLower().doubleValue()).subtract(new BigDecimal(getUpper().doubleValue())).abs();
    }

    /**
     * @return The size or width of <code>this</code>
     */
    public double width() {
        double toReturn;

        if (isInfinite()) {
            toReturn = Double.POSITIVE_INFINITY;
        } else {
            toReturn = getUpper().doubleValue() - getLower().doubleValue();
        }

        return toReturn;
    }

    /**
     * @param value
     * @param delta
     *                the buffer for checking
     * @return <code>true</code> if <code>value</code> is in the range, inclusive of all endpoints, plus/minus
     *         <code>delta</code> buffer. See {@link #contains(double)} if there isn't use for a <code>delta</code>.
     * @throws IllegalArgumentException
     *                 if <code>value</code> is NaN, or <code>delta</code> is NaN, infinite or negative
     */
    public boolean containsWithTolerance(final double value, final double delta) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot check for NaN in a range");
        }

        if (Double.isNaN(delta) || Double.isInfinite(delta) || (delta < 0.0)) {
            throw new IllegalArgumentException("Invalid delta value");
        }

        double low = getLower().doubleValue();
        double high = getUpper().doubleValue();

        assert low <= high : "LOW: " + low + " HIGH: " + high;

        return (value - delta >= low || value + delta >= low) && (value - delta <= high || value + delta <= high);
    }

    /**
     * @param range
     *                the range being checked for inclusion
     * @param delta
     *                the acceptable margin of difference
     * @return <code>true</code> if <code>range</code> is entirely contained in <code>this</code> widened by
     *         <code>delta</code> on each side
     *
     * @throws IllegalArgumentException
     *                 if <code>range</code> is <code>null</code>
     */
    public boolean approximatelyEncloses(Range range, double delta) {
        if (range == null) {
            throw new IllegalArgumentException("received null parameter");
        }

        return containsWithTolerance(range.getLower().doubleValue(), delta)
                && containsWithTolerance(range.getUpper().doubleValue(), delta);
    }

    /**
     * @return <code>true</code> if <code>range</code> and <code>this</code> have a non-empty intersection up to
     *         <code>delta</code>.
     * @throws IllegalArgumentException
     *                 if <code>range</code> is <code>null</code>
     */
    public boolean approximatelyOverlaps(Range range, double delta) {
        if (range == null) {
            throw new IllegalArgumentException("received null parameter");
        }

        return containsWithTolerance(range.getLower().doubleValue(), delta)
                || containsWithTolerance(range.getUpper().doubleValue(), delta)
                || range.contains(getLower().doubleValue()) || range.contains(getUpper().doubleValue());
    }

    /**
     * @return true if this range and the <code>other</code> range have the same bounds, up to the specified
     *         delta.<code>[4,5]</code> and <code>[4,5.4]</code> are approximately equal using a delta of .5 or more.
     */
    public boolean approximatelyEquals(Range other, double delta) {
        if (Double.isNaN(delta) || Double.isInfinite(delta) || delta < 0.0) {
            throw new IllegalArgumentException("Invalid delta value");
        }

        boolean toReturn = false;

        if (other != null) {
            double l1 = other.getLower().doubleValue();
            double l2 = getLower().doubleValue();
            double u1 = other.getUpper().doubleValue();
            double u2 = getUpper().doubleValue();

            boolean lowerWithin;

            if (Double.isInfinite(l1) || Double.isInfinite(l2)) {
                // infinite bounds only match the same infinity
                lowerWithin = l1 == l2;
            } else {
                lowerWithin = delta >= Math.abs(l1 - l2);
            }

            boolean upperWithin;

            if (Double.isInfinite(u1) || Double.isInfinite(u2)) {
                upperWithin = u1 == u2;
            } else {
                upperWithin = delta >= Math.abs(u1 - u2);
            }

            toReturn = lowerWithin && upperWithin;
        }

        return toReturn;
    }

}
