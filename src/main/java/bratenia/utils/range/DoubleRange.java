package bratenia.utils.range;

import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable closed interval with <code>Double</code> bounds.
 *
 */
public final class DoubleRange extends RealRange {

    private final Double lower;
    private final Double upper;

    public static final DoubleRange INFINITE = new DoubleRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

    /**
     * Creates an Range with the given bounds. If <code>lower</code> is greater than <code>upper</code> the values
     * are swapped internally.
     *
     * @throws IllegalArgumentException
     *                 if <code>lower</code> or <code>upper</code> is <code>null</code> or is NaN
     */
    public DoubleRange(final Double lower, final Double upper) {
        if (lower == null || upper == null) {
            throw new IllegalArgumentException("null param recieved");
        }

        // NaN can't be in a range since it is not ordered with respect to any value
        if (Double.isNaN(lower) || Double.isNaN(upper)) {
            throw new IllegalArgumentException("Ranges cannot include NaN as endpoints");
        }

        if (lower <= upper) {
            this.lower = lower;
            this.upper = upper;
        } else {
            this.lower = upper;
            this.upper = lower;
        }
    }

    /**
     * Creates an Range with the given bounds. If <code>lower</code> is greater than <code>upper</code> the values
     * are swapped internally.
     *
     * @throws IllegalArgumentException
     *                 if <code>lower</code> or <code>upper</code> is NaN
     */
    public DoubleRange(final double lower, final double upper) {
        this(Double.valueOf(lower), Double.valueOf(upper));
    }

    /**
     * @return the lower bound of <code>this</code>
     */
    public Double lowerBound() {
        assert lower <= upper : "Lower: " + lower + " Upper: " + upper;
        return lower;
    }

    /**
     * @return the upper bound of <code>this</code>
     */
    public Double upperBound() {
        assert lower <= upper : "Lower: " + lower + " Upper: " + upper;
        return upper;
    }

    /**
     * @param value
     * @return the endpoint of this range that <code>value</code> is closest to
     * @throws IllegalArgumentException
     *                 if <code>value</code> is NaN
     */
    public Double closestBound(final double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("NaN is not a legal parameter");
        }

        // get some of the special cases out of the way...
        if (value == lower) {
            return lower;
        } else if (value == upper) {
            return upper;
        } else if (lower == Double.NEGATIVE_INFINITY) {
            return upper;
        } else if (upper == Double.POSITIVE_INFINITY) {
            return lower;
        } else if (value == Double.POSITIVE_INFINITY) {
            return upper;
        } else if (value == Double.NEGATIVE_INFINITY) {
            return lower;
        }

        assert !Double.isInfinite(value) : "value was infinite!";
        assert !lower.isInfinite() : "lower_ was infinite!";
        assert !upper.isInfinite() : "upper_ was infinite!";

        // if we're inside the range, return whichever of upper and lower is closer
        if (contains(value)) {
            // inside the range both differences are non-negative
            assert value - lower >= 0;
            assert upper - value >= 0;

            if (value - lower < upper - value) {
                return lower;
            } else {
                return upper;
            }
        }

        if (value <= lower) {
            return lower;
        } else {
            return upper;
        }
    }

    /**
     * @return the smallest range enclosing <code>this</code> and <code>range</code>; a <code>null</code>
     *         <code>range</code> is ignored
     */
    public DoubleRange hull(final DoubleRange range) {
        List<Range> l = Lists.newLinkedList();
        l.add(this);

        if (range != null) {
            l.add(range);
        }

        return DoubleRange.hullOfDoubleRanges(l);
    }

    /**
     * @return the intersection of <code>this</code> and <code>range</code>, or <code>null</code> if there is none;
     *         a <code>null</code> <code>range</code> is ignored
     */
    public DoubleRange intersection(final DoubleRange range) {
        List<Range> l = Lists.newLinkedList();
        l.add(this);

        if (range != null) {
            l.add(range);
        }

        return DoubleRange.intersectionOfDoubleRanges(l);
    }

    /**
     * @param value
     *                the value to clamp to <code>this</code>
     * @return <code>value</code> clamped to <code>this</code>
     * @throws IllegalArgumentException
     *                 if <code>value</code> is NaN
     */
    public Double clamp(final double value) {
        final Double toReturn;

        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("NaN is not a legal parameter");
        }

        if (value < lower) {
            toReturn = lower;
        } else if (value > upper) {
            toReturn = upper;
        } else {
            toReturn = value;
        }

        return toReturn;
    }

    /**
     * Adds <code>lowerDelta</code> to the lower bound and <code>upperDelta</code> to the upper bound.
     * <p>
     * Nulls/NaN are translated to 0
     */
    public DoubleRange expand(final Double lowerDelta, final Double upperDelta) {
        Double lower = lowerDelta;
        Double upper = upperDelta;

        if (lower == null || lower.isNaN()) {
            lower = 0.0d;
        }

        if (upper == null || upper.isNaN()) {
            upper = 0.0d;
        }

        return new DoubleRange(this.lower + lower, this.upper + upper);
    }

    /**
     * see {@link #expand(Double, Double)}
     */
    public DoubleRange expand(final double lowerDelta, final double upperDelta) {
        return expand(Double.valueOf(lowerDelta), Double.valueOf(upperDelta));
    }

    @Override
    public String toString() {
        return "[ RangeD: " + describe() + " ]";
    }

    /**
     * @return the bounds of <code>this</code> as text
     */
    public String describe() {
        if (this.equals(INFINITE)) {
            return "[ INFINITE RANGE ]";
        } else {
            return "[ " + this.lower + ", " + this.upper + " ]";
        }
    }

    public static DoubleRange hullOfDoubleRanges(Iterable<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null) {
            toReturn = DoubleRange.hullOfDoubleRanges(ranges.iterator());
        }

        return toReturn;
    }

    /**
     * @return the smallest DoubleRange that encloses all the DoubleRange objects in the collection
     *         <code>ranges</code>. If that collection is <code>null</code> or empty, return <code>null</code>
     */
    @SuppressWarnings("unchecked")
    public static DoubleRange hullOfDoubleRanges(Iterator<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null && ranges.hasNext()) {
            double lower = Double.POSITIVE_INFINITY;
            double upper = Double.NEGATIVE_INFINITY;

            while (ranges.hasNext()) {
                final DoubleRange currentRange = (DoubleRange) ranges.next();

                final double currentLower = currentRange.lowerBound();
                final double currentUpper = currentRange.upperBound();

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

    /**
     * see {@link #hullOfDoubleRanges(Iterable)}
     */
    public static DoubleRange hull(DoubleRange... ranges) {
        DoubleRange toReturn;

        if (ranges == null) {
            toReturn = DoubleRange.hullOfDoubleRanges((Collection<Range>) null);
        } else {
            toReturn = DoubleRange.hullOfDoubleRanges(Arrays.asList(ranges));
        }

        return toReturn;
    }

    /**
     * @return a Range representing the intersection of all passed-in ranges, or <code>null</code> if there is none
     *         or <code>ranges</code> is <code>null</code> or empty
     */
    public static DoubleRange intersectionOfDoubleRanges(Iterable<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null) {
            toReturn = DoubleRange.intersectionOfDoubleRanges(ranges.iterator());
        }

        return toReturn;
    }

    /**
     * @return a Range representing the intersection of all passed-in ranges, or <code>null</code> if there is none
     *         or <code>ranges</code> is <code>null</code> or empty
     */
    public static DoubleRange intersectionOfDoubleRanges(Iterator<Range> ranges) {
        DoubleRange toReturn = null;

        if (ranges != null && ranges.hasNext()) {
            double lower = Double.NEGATIVE_INFINITY;
            double upper = Double.POSITIVE_INFINITY;

            while (ranges.hasNext()) {
                DoubleRange currentRange = (DoubleRange) ranges.next();

                double currentLower = currentRange.lowerBound();
                double currentUpper = currentRange.upperBound();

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

    public static Collection<DoubleRange> mergeOverlapping(Iterator<DoubleRange> ranges) {

        List<DoubleRange> toReturn = Lists.newArrayList();

        if (ranges != null) {
            Iterators.addAll(toReturn, ranges);
        }

        Collections.sort(toReturn);

        for (int i = 0; i < toReturn.size() - 1; ++i) {
            final DoubleRange current = toReturn.get(i);
            final DoubleRange next = toReturn.get(i + 1);

            if (current.overlaps(next)) {
                toReturn.set(i, DoubleRange.hull(new DoubleRange[] {current, next}));
                toReturn.remove(i + 1);
                --i;
            }
        }

        return toReturn;
    }

    /**
     * @see bratenia.utils.range.Range#closest(double)
     */
    @Override
    public Number closest(double value) {
        return closestBound(value);
    }

    /**
     * @see bratenia.utils.range.Range#getUpper()
     */
    @Override
    public Number getUpper() {
        return upperBound();
    }

    /**
     * @see bratenia.utils.range.Range#getLower()
     */
    @Override
    public Number getLower() {
        return lowerBound();
    }
}
