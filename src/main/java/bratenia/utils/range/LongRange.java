/*
 * Holds an immutable closed range of longs, reordered on construction and limited to [-2^55, 2^55
 * - 1]. It offers the same bound getters, nearest-bound mapping, equality and inclusive iteration
 * as the int range, but no hull, intersection, clamp or offset.
 */
package bratenia.utils.range;

import java.util.Iterator;

public final class LongRange extends IntegerRange {
	private final Long lower;
	private final Long upper;

	/**
	 * Both limits are exact because 2^55 is exactly representable as a double, so the casts give
	 * 36028797018963967 and -36028797018963968.
	 */
	public static final long MAX_VALUE = (long) Math.pow(2D, 55D) - 1L;
	public static final long MIN_VALUE = (long) Math.pow(2D, 55D) * -1L;

	public final static LongRange MAXIMUM_RANGE = new LongRange(MAX_VALUE, MIN_VALUE);

	public LongRange(final Long low, final Long high) {
		if ((low == null) || (high == null)) {
			throw new IllegalArgumentException("null param recieved");
		}
		if (low <= high) {
			lower = low;
			upper = high;
		} else {
			lower = high;
			upper = low;
		}
		// The check runs after reordering, so either argument order is tested against the same
		// limits, and any bound beyond them throws.
		if ((lower < MIN_VALUE) || (upper > MAX_VALUE)) {
			throw new IllegalArgumentException("You can't have Long objects larger than the MAXIMUM_RANGE");
		}
	}

	public LongRange(final long low, final long high) {
		this(Long.valueOf(low), Long.valueOf(high));
	}

	public Long lowerBound() {
		assert lower <= upper : "Lower: " + lower + " Upper: " + upper;
		return lower;
	}

	public Long upperBound() {
		assert lower <= upper : "Lower: " + lower + " Upper: " + upper;
		return upper;
	}

	@Override
	public Number closest(final double d) {
		return nearestBound(d);
	}

	@Override
	public Number getUpper() {
		return upperBound();
	}

	@Override
	public Number getLower() {
		return lowerBound();
	}

	/**
	 * Follows the same rules as the int version: ties go to upper, values outside the range return
	 * the bound on their side, and infinities map straight to a bound.
	 */
	public Long nearestBound(final double number) {
		if (Double.isNaN(number)) {
			throw new IllegalArgumentException("NaN is not a legal parameter");
		}
		if (number == Double.POSITIVE_INFINITY) {
			return upper;
		} else if (number == Double.NEGATIVE_INFINITY) {
			return lower;
		}
		assert !Double.isInfinite(number) : "value was infinite!";
		if (contains(number)) {
			assert (number - lower >= 0);
			assert (upper - number >= 0);
			if ((number - lower) < (upper - number)) {
				return lower;
			} else {
				return upper;
			}
		} else if (number <= lower) {
			return lower;
		} else {
			return upper;
		}
	}

	@Override
	public String toString() {
		return "[ RangeL: " + describe() + " ]";
	}

	public String describe() {
		if (this.equals(MAXIMUM_RANGE)) {
			return "[ MAXIMUM RANGE ]";
		}
		return "[ " + lower + ", " + upper + " ]";
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof LongRange) {
			final LongRange other = (LongRange) o;
			final boolean lowerEquals = other.lower.equals(lower);
			final boolean upperEquals = other.upper.equals(upper);
			result = lowerEquals && upperEquals;
		}
		return result;
	}

	@Override
	public int hashCode() {
		return lower.hashCode() + upper.hashCode();
	}

	@Override
	public Iterator iterator() {
		return new LongRangeIterator(lower, upper);
	}

	/**
	 * Needs no exhausted flag, because upper is at most 2^55 - 1, so current++ past it never wraps
	 * and hasNext turns false.
	 */
	private class LongRangeIterator implements java.util.Iterator {
		private long current;
		private final long upper;

		public LongRangeIterator(final long start, final long end) {
			if (start > end) {
				throw new IllegalArgumentException();
			}
			current = start;
			upper = end;
		}

		@Override
		public boolean hasNext() {
			return current <= upper;
		}

		/**
		 * Returns the value before incrementing, so [3, 5] yields 3, 4, 5.
		 */
		public Long nextValue() {
			return current++;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object next() {
			return nextValue();
		}
	}
}
