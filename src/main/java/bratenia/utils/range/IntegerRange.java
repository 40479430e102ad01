package bratenia.utils.range;

import java.math.BigInteger;

/**
 * Models a Range over <b>integer</b> numbers; all implementations must ensure that the lower bound is always less
 * than or equal to the upper bound
 *
 */
public abstract class IntegerRange extends Range implements Iterable {

    /**
     * @return the number of integers in <code>this</code>, i.e. the difference between the upper and lower bounds
     *         plus one
     */
    public BigInteger length() {
        return BigInteger.valueOf(getLower().longValue()).subtract(BigInteger.valueOf(getUpper().longValue())).abs()
                .add(BigInteger.ONE);
    }

    /**
     * @return The size or width of <code>this</code>; should be &ge; 1 for any range
     */
    public long longSize() {
        return getUpper().longValue() - getLower().longValue() + 1L;
    }

    /**
     * @return the length of <code>this</code>; see {@link #longSize()} for more details
     */
    public int intSize() {
        return getUpper().intValue() - getLower().intValue() + 1;
    }

    /**
     * @param value
     * @return <code>true</code> if <code>value</code> is in the range, inclusive of all endpoints
     */
    public boolean contains(final long value) {

        final long low = getLower().longValue();
        final long high = getUpper().longValue();

        assert low <= high : "LOW: " + low + " HIGH: " + high;

        return (value >= low || value >= low) && (value <= high || value <= high);
    }

}
