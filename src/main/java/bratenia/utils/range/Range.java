package bratenia.utils.range;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * A closed interval of numbers, bounded below and above.
 */
public abstract class Range implements Comparable {

    /**
     * @return the lower bound of <code>this</code>
     */
    public abstract Number getLower();

    /**
     * @return the upper bound of <code>this</code>
     */
    public abstract Number getUpper();

    /**
     * @return the bound of the range closest to the value provided
     */
    public abstract Number closest(double value);

    /**
     * @return <code>true</code> if the bound of the range closest to the value provided is the lower bound,
     *         <code>false</code> otherwise
     */
    public final boolean isClosestLower(final double value) {
        return closest(value).equals(getLower());
    }

    /**
     * @return the midpoint of this interval, or {@link Double#NaN} if the ranges bounds are not finite
     */
    public final double midpoint() {
        final double max = getUpper().doubleValue();
        final double min = getLower().doubleValue();

        if (Double.isInfinite(min) || Double.isInfinite(max)) {
            return Double.NaN;
        }

        return min + ((max - min) / 2);
    }

    /**
     * @param value
     *                the value to check
     * @return <code>true</code> if <code>value</code> is in the range, <code>false</code> otherwise
     */
    public final boolean contains(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot check for NaN in a range");
        }

        double low = getLower().doubleValue();
        double high = getUpper().doubleValue();

        assert low <= high : "LOW: " + low + " HIGH: " + high;

        return (value >= low || value >= low) && (value <= high || value <= high);
    }

    /**
     * @param value
     *                the value to check
     * @return <code>false</code> if <code>value</code> is in the range, <code>true</code> otherwise
     */
    public final boolean excludes(double value) {
        return !contains(value);
    }

    /**
     * @return <code>true</code> if <code>range</code> is entirely contained in <code>this</code> (note that if
     *         {@link #equals(Object)} <code>this</code> and <code>range</code>, this method returns true)
     *
     * @param range
     *                the potentially included Range
     * @throws IllegalArgumentException
     *                 if <code>range</code> is <code>null</code>
     */
    public final boolean encloses(Range range) {
        if (range == null) {
            throw new IllegalArgumentException("received null parameter");
        }

        return contains(range.getLower().doubleValue()) && contains(range.getUpper().doubleValue());
    }

    /**
     * @return <code>true</code> if <code>range</code> and <code>this</code> have a non-empty intersection.
     * @throws IllegalArgumentException
     *                 if <code>range</code> is <code>null</code>
     */
    public final boolean overlaps(Range range) {
        if (range == null) {
            throw new IllegalArgumentException("received null parameter");
        }

        return contains(range.getLower().doubleValue()) || contains(range.getUpper().doubleValue())
                || range.contains(getLower().doubleValue()) || range.contains(getUpper().doubleValue());
    }

    /**
     * @return <code>true</code> if either endpoint of <code>this</code> is infinite.
     */
    public final boolean isInfinite() {
        return Double.isInfinite(getLower().doubleValue()) || Double.isInfinite(getUpper().doubleValue());
    }

    /**
     * @return <code>true</code> if <code>this</code> represents a single point.
     */
    public final boolean isPoint() {
        return (!isInfinite()) && (getLower().doubleValue() == getUpper().doubleValue());
    }

    public final DoubleRange toDoubleRange() {
        if (DoubleRange.class.isInstance(this)) {
            return DoubleRange.class.cast(this);
        } else {
            return new DoubleRange(getLower().doubleValue(), getUpper().doubleValue());
        }
    }

    public final IntRange toIntRange() {
        if (IntRange.class.isInstance(this)) {
            return IntRange.class.cast(this);
        } else {
            return new IntRange((int) getLower().doubleValue(), (int) getUpper().doubleValue());
        }
    }

    public final LongRange toLongRange() {
        if (LongRange.class.isInstance(this)) {
            return LongRange.class.cast(this);
        } else {
            return new LongRange((long) getLower().doubleValue(), (long) getUpper().doubleValue());
        }
    }

    /**
     * @return 1 if <code>other</code> is <code>null</code>; if the lower bounds are not equal, -1 or 1 depending on
     *         which range has the lower lower bound; otherwise -1, 0 or 1 depending on which range has the lower
     *         <b>upper</b> bound
     */
    public final int compareBounds(Range other) {
        if (other == null) {
            return 1;
        }

        double l1 = other.getLower().doubleValue();
        double u1 = getLower().doubleValue();
        double l2 = other.getUpper().doubleValue();
        double u2 = getUpper().doubleValue();

        if (u1 < l1) {
            return -1;
        }

        if (u1 > l1) {
            return 1;
        }

        if (u2 < l2) {
            return -1;
        }

        if (u2 > l2) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object other) {
        boolean toReturn = false;

        if (other instanceof Range) {
            Range asRange = (Range) other;

            boolean areLowerEqual = asRange.getLower().equals(getLower());
            boolean areUpperEqual = asRange.getUpper().equals(getUpper());

            toReturn = (areLowerEqual && areUpperEqual);
        }

        return toReturn;
    }

    @Override
    public int hashCode() {
        return getLower().hashCode() + getUpper().hashCode();
    }

    public static DoubleRange hull(Iterable<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null) {
            toReturn = hull(ranges.iterator());
        }

        return toReturn;
    }

    /**
     * @return the smallest Range that encloses all the Range objects in the collection <code>ranges</code>. If
     *         that collection is <code>null</code> or empty, return <code>null</code>
     */
    @SuppressWarnings("unchecked")
    public static DoubleRange hull(Iterator<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null && ranges.hasNext()) {
            double lower = Double.POSITIVE_INFINITY;
            double upper = Double.NEGATIVE_INFINITY;

            while (ranges.hasNext()) {
                final Range currentRange = ranges.next();

                final double currentLower = currentRange.getLower().doubleValue();
                final double currentUpper = currentRange.getUpper().doubleValue();

                if (currentLower < lower) {
                    lower = currentLower;
                }

                if (currentUpper > upper) {
                    upper = currentUpper;
                }
            }

            assert lower != Double.POSITIVE_INFINITY && upper != Double.NEGATIVE_INFINITY;
            toReturn = new DoubleRange(lower, upper);
        }

        return toReturn;
    }

    public static DoubleRange hull(Range... ranges) {
        DoubleRange toReturn;

        if (ranges == null) {
            toReturn = Range.hull((Collection<Range>) null);
        } else {
            toReturn = Range.hull(Arrays.asList(ranges));
        }

        return toReturn;
    }

    /**
     * @return a Range representing the intersection of all passed-in ranges, or <code>null</code> if there is none
     *         or <code>ranges</code> is <code>null</code> or empty
     */
    public static DoubleRange intersection(Iterable<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null) {
            toReturn = Range.intersection(ranges.iterator());
        }

        return toReturn;
    }

    /**
     * @return a Range representing the intersection of all passed-in ranges, or <code>null</code> if there is none
     *         or <code>ranges</code> is <code>null</code> or empty
     */
    public static DoubleRange intersection(Iterator<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null && ranges.hasNext()) {
            double lower = Double.NEGATIVE_INFINITY;
            double upper = Double.POSITIVE_INFINITY;

            while (ranges.hasNext()) {
                Range currentRange = ranges.next();

                double currentLower = currentRange.getLower().doubleValue();
                double currentUpper = currentRange.getUpper().doubleValue();

                if (currentLower > lower) {
                    lower = currentLower;
                }

                if (currentUpper < upper) {
                    upper = currentUpper;
                }
            }

            // if we didn't find an intersection, it will have left lower > upper
            if (lower <= upper) {
                toReturn = new DoubleRange(lower, upper);
            } else {
                toReturn = null;
            }
        }

        return toReturn;
    }

    public static DoubleRange intersection(Range... ranges) {
        DoubleRange toReturn;

        if (ranges == null) {
            toReturn = Range.intersection((Collection<Range>) null);
        } else {
            toReturn = Range.intersection(Arrays.asList(ranges));
        }

        return toReturn;
    }

    @Override
    public int compareTo(Object other) {
        return compareBounds((Range) other);
    }
}
