/*
 * Holds an immutable closed range of ints whose bounds are reordered on construction, so lower
 * never exceeds upper. nearestBound and clamp map a double onto the range, offset and union derive
 * new ranges, and the static hullOf and intersectionOf fold many ranges into one. Iteration yields
 * every int from lower to upper inclusive, and equals, hashCode and describe depend on the two
 * bounds alone.
 */
package bratenia.utils.range;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public final class IntRange extends IntegerRange {

	private final Integer lower;
	private final Integer upper;

	/**
	 * The constructor swaps the arguments, so this holds [Integer.MIN_VALUE, Integer.MAX_VALUE],
	 * the widest int range; describe prints it by name.
	 */
	public final static IntRange MAXIMUM_RANGE = new IntRange(Integer.MAX_VALUE, Integer.MIN_VALUE);

	/**
	 * Nulls are rejected and reversed bounds are swapped, so (7, 2) gives [2, 7].
	 */
	public IntRange(final Integer low, final Integer high) {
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
	}

	public IntRange(final int low, final int high) {
		this(Integer.valueOf(low), Integer.valueOf(high));
	}

	/**
	 * A null other yields a range equal to this; otherwise the result is the smallest range
	 * covering both, with any gap between them included.
	 */
	public IntRange union(final IntRange other) {
		final List<IntRange> list = Lists.newLinkedList();
		list.add(this);
		if (other != null) {
			list.add(other);
		}
		return hullOf(list);
	}

	public Integer lowerBound() {
		assert lower <= upper : "Lower: " + lower + " Upper: " + upper;
		return lower;
	}

	public Integer upperBound() {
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
	 * Ties go to upper: in [0, 10], 5 returns 10 because 5 < 5 is false, while 3 returns 0. Values
	 * outside the range, infinities included, return the bound on their side. The subtractions run
	 * in double, so they cannot overflow int.
	 */
	public Integer nearestBound(final double number) {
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

	/**
	 * Inside the range the cast truncates toward zero, so in [0, 10] 2.7 gives 2, while 12.5 gives
	 * 10.
	 */
	public Integer clamp(final double number) {
		if (Double.isNaN(number)) {
			throw new IllegalArgumentException("NaN is not a legal parameter");
		}
		if (number < lower) {
			return lower;
		}
		if (number > upper) {
			return upper;
		}
		return (int) number;
	}

	/**
	 * A null offset counts as 0, and the constructor swaps crossed bounds, so [2, 5] offset by (4,
	 * -1) builds (6, 4) and stores [4, 6].
	 */
	public IntRange offset(Integer lowerOffset, Integer upperOffset) {
		if (lowerOffset == null) {
			lowerOffset = 0;
		}
		if (upperOffset == null) {
			upperOffset = 0;
		}
		return new IntRange(lowerBound() + lowerOffset, upperBound() + upperOffset);
	}

	public IntRange offset(final int lowerOffset, final int upperOffset) {
		return offset(Integer.valueOf(lowerOffset), Integer.valueOf(upperOffset));
	}

	@Override
	public String toString() {
		return "[ RangeI: " + describe() + " ]";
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
		if (o instanceof IntRange) {
			final IntRange other = (IntRange) o;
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
		return new IntRangeIterator(lower, upper);
	}

	private class IntRangeIterator implements java.util.Iterator {
		private int current;
		private final int upper;
		/**
		 * Ends the walk once upper has been returned; without it an upper of Integer.MAX_VALUE
		 * would make current++ wrap to Integer.MIN_VALUE, and hasNext would stay true forever.
		 */
		private boolean exhausted;

		public IntRangeIterator(final int start, final int end) {
			if (start > end) {
				throw new IllegalArgumentException();
			}
			current = start;
			upper = end;
		}

		@Override
		public boolean hasNext() {
			return !exhausted && current <= upper;
		}

		public Integer nextValue() {
			final int value = current;
			if (value == upper) {
				exhausted = true;
			} else {
				current++;
			}
			return value;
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

	/**
	 * Returns null for a null or empty iterator, and every element must be an IntRange or the cast
	 * throws. The first range replaces both inverted sentinels, so [1, 3] and [5, 8] give [1, 8].
	 */
	public static IntRange hullOf(final Iterator iterator) {
		IntRange result = null;
		if ((iterator != null) && iterator.hasNext()) {
			int lower = Integer.MAX_VALUE;
			int upper = Integer.MIN_VALUE;
			while (iterator.hasNext()) {
				final IntRange current = (IntRange) iterator.next();
				final int currentLower = current.lowerBound();
				final int currentUpper = current.upperBound();
				if (currentLower < lower) {
					lower = currentLower;
				}
				if (currentUpper > upper) {
					upper = currentUpper;
				}
			}
			assert (lower != Integer.MAX_VALUE) && (upper != Integer.MIN_VALUE);
			result = new IntRange(lower, upper);
		}
		return result;
	}

	// delegates to the hull of the ranges
	public static IntRange hullOf(final Iterable iterable) {
		IntRange result = null;
		if (iterable != null) {
			result = hullOf(iterable.iterator());
		}
		return result;
	}

	/**
	 * Narrows the full int span to the overlap: [1, 5] and [3, 9] give [3, 5]. Disjoint [1, 2] and
	 * [4, 6] leave lower 4 above upper 2 and give null, as a null or empty iterator also does.
	 */
	public static IntRange intersectionOf(final Iterator iterator) {
		IntRange result = null;
		if ((iterator != null) && iterator.hasNext()) {
			int lower = Integer.MIN_VALUE;
			int upper = Integer.MAX_VALUE;
			while (iterator.hasNext()) {
				final IntRange current = (IntRange) iterator.next();
				final int currentLower = current.lowerBound();
				final int currentUpper = current.upperBound();
				if (currentLower > lower) {
					lower = currentLower;
				}
				if (currentUpper < upper) {
					upper = currentUpper;
				}
			}
			if (lower <= upper) {
				result = new IntRange(lower, upper);
			} else {
				result = null;
			}
		}
		return result;
	}
}
