package bratenia.utils.math;

import com.google.common.base.Preconditions;

import bratenia.utils.range.DoubleRange;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Various mathematical functions and helpers
 */
public final class MathUtils {

    /**
     * Checks if a value is a power of 2
     *
     * @param value
     *                the value to check
     * @return <code>true</code> if <code>value</code> is positive and a power of 2, otherwise <code>false</code>
     */
    public static boolean isPowerOfTwo(long value) {
        if (value < 0) {
            return false;
        }

        // Compares against the power of two nearest in log2. For example 8 gives log2 3 and 1 << 3
        // = 8, while 6 gives about 2.585, rounds to 3, and 8 does not equal 6.
        return value == (1L << Math.round(Math.log(value) / Math.log(2.0)));
    }

    /**
     * Gives the ceiling power of this value
     *
     * @param value
     *                the value to check
     * @return If <code>value</code> is less than zero, one, otherwise the smallest power of 2 greater than or equal
     *         to <code>value</code>.
     */
    public static long ceilingPowerOfTwo(long value) {
        long toReturn;

        if (value < 0) {
            toReturn = 1;
        } else if (isPowerOfTwo(value)) {
            toReturn = value;
        } else {
            // The exponent is rounded up, so 5 gives log2 about 2.32, then 3, then 8. Zero also
            // lands here and yields 1, since log(0) is negative infinity and a long shift uses
            // only the low six bits of its distance.
            toReturn = 1L << (long) Math.ceil(Math.log(value) / Math.log(2.0));
        }

        return toReturn;
    }

    /**
     * See {@link #ceilingPowerOfTwo(long)}
     */
    public static int ceilingPowerOfTwo(int value) {
        return (int) MathUtils.ceilingPowerOfTwo((long) value);
    }

    /**
     * @return the mean of <code>values</code>
     */
    public static double mean(double... values) {
        return mean(values, -1, -1);
    }

    /**
     * @return the mean of <code>values</code> from <code>i</code> to <code>j</code> inclusive
     */
    public static double mean(double[] values, int i, int j) {
        // allows public interface to handle array-only values
        if (i == -1 && j == -1 && values != null) {
            i = 0;
            j = values.length - 1;
        }

        double toReturn = 0.0;

        // A null or empty array gives 0.0 instead of dividing by zero.
        if (values != null && values.length > 0) {
            // Divides by the inclusive element count, so i = 2 and j = 4 averages three values.
            toReturn = sum(values, i, j) / (j - i + 1);
        }

        return toReturn;
    }

    /**
     * @return the standard deviation of <code>values</code>
     */
    public static double standardDeviation(double... values) {
        return standardDeviation(values, -1, -1);
    }

    /**
     * @return the standard deviation of <code>values</code> from <code>i</code> to <code>j</code> inclusive
     */
    public static double standardDeviation(double[] values, int i, int j) {
        // allows public interface to handle array-only values
        if (i == -1 && j == -1 && values != null) {
            i = 0;
            j = values.length - 1;
        }

        double toReturn = 0.0;

        // Fewer than two values give 0.0, because the divisor below would be zero.
        if (values != null && values.length > 1) {
            double mean = mean(values, i, j);
            for (int t = i; t <= j; ++t) {
                toReturn += Math.pow(mean - values[t], 2.0);
            }
            // Divides by one less than the element count, which is the sample deviation. For
            // values 2 and 4 the mean is 3, the squares sum to 2, and the result is sqrt(2 / 1).
            toReturn = Math.sqrt(toReturn / (j - i));
        }

        return toReturn;
    }

    /**
     * @return the sum of <code>values</code> from <code>i</code> to <code>j</code> inclusive
     */
    public static double sum(double[] values, int i, int j) {
        if (i == -1 && j == -1 && values != null) {
            i = 0;
            j = values.length - 1;
        }

        double toReturn = 0.0;

        if (values != null && values.length > 0) {

            for (int t = i; t <= j; ++t) {
                toReturn += values[t];
            }
        }

        return toReturn;
    }

    /**
     * see {@link #range(double[], int, int)}
     */
    public static DoubleRange range(double... values) {
        // An empty array gives j = -1, which the argument check rejects.
        return range(values, 0, values.length - 1);
    }

    /**
     * @return a {@link DoubleRange} that contains the given data
     * @throws NullPointerException
     *                 if <code>values</code> is <code>null</code>
     * @throws IllegalArgumentException
     *                 if <code>values.length</code> is less than 1
     */
    public static DoubleRange range(double[] values, int i, int j) {
        Preconditions.checkNotNull(values);
        Preconditions.checkArgument(values.length > 0);

        // Starting at the infinities lets the first value replace both bounds.
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;

        for (int t = i; t <= j; ++t) {
            final double currentValue = values[t];

            // Comparisons with NaN are always false, so a NaN would otherwise be skipped without
            // notice.
            Preconditions.checkArgument(!Double.isNaN(currentValue));

            if (currentValue < min) {
                min = currentValue;
            }

            if (currentValue > max) {
                max = currentValue;
            }
        }

        return new DoubleRange(min, max);
    }

    /**
     * @return <code>n</code> rounded to <code>digits</code> decimal places, rounding half up
     */
    public static double roundHalfUp(double n, int digits) {
        if (digits < 0) {
            throw new IllegalArgumentException();
        }

        // BigDecimal cannot hold NaN or infinity, so these return unchanged.
        if (Double.isInfinite(n) || Double.isNaN(n)) {
            return n;
        }

        // Parsing the shortest decimal string makes 2.675 round to 2.68 rather than rounding its
        // binary expansion 2.67499...
        return new BigDecimal(Double.toString(n)).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @return <code>n</code> rounded toward positive infinity to <code>digits</code> decimal places
     */
    public static double roundUp(double n, int digits) {
        if (Double.isInfinite(n) || Double.isNaN(n)) {
            return n;
        }

        return roundDecimal(new BigDecimal(Double.toString(n)), digits, false).doubleValue();
    }

    /**
     * @return <code>n</code> rounded toward negative infinity to <code>digits</code> decimal places
     */
    public static double roundDown(double n, int digits) {
        if (Double.isInfinite(n) || Double.isNaN(n)) {
            return n;
        }

        return roundDecimal(new BigDecimal(Double.toString(n)), digits, true).doubleValue();
    }

    private static BigDecimal roundDecimal(BigDecimal n, int digits, boolean down) {
        if (digits < 0 || n == null) {
            throw new IllegalArgumentException();
        }

        final BigDecimal original = n;

        // Truncates toward zero, so -3.7 gives -3.
        final BigInteger intPart = n.toBigInteger();
        int intDigits;

        // zero has a precision of 1 but contributes no integer digits
        if (intPart.equals((new BigInteger("0")))) {
            intDigits = 0;
        } else {
            intDigits = new BigDecimal(intPart).precision();
        }

        // Decimal places become significant digits. 123.456 with 2 digits rounds to 5 significant
        // digits, giving 123.46 by ceiling or 123.45 by floor.
        int totalDigits = intDigits + digits;

        BigDecimal toReturn;

        // This happens only for a value in (-1, 1) rounded to 0 digits, so the result is its floor
        // or ceiling by sign. For example -0.3 gives -1 down and 0 up.
        if (totalDigits == 0) {
            final int sign = original.signum();
            if (sign == 0) {
                toReturn = new BigDecimal("0");
            } else if (sign == -1) {
                if (down) {
                    toReturn = new BigDecimal("-1");
                } else {
                    toReturn = new BigDecimal("0");
                }
            } else if (sign == 1) {
                if (down) {
                    toReturn = new BigDecimal("0");
                } else {
                    toReturn = new BigDecimal("1");
                }
            } else {
                // signum returns only -1, 0 or 1.
                throw new RuntimeException();
            }
        } else {

            // Without an integer part the precision would count significant digits rather than decimal places,
            // so shift the value away from zero by one and undo the shift after rounding
            if (intDigits == 0) {
                // For example 0.1234 with 2 digits becomes 1.1234, rounds up at 3 digits to 1.13,
                // and gives 0.13 after the shift is undone.
                if (original.signum() < 0) {
                    n = n.subtract(BigDecimal.ONE);
                } else {
                    n = n.add(BigDecimal.ONE);
                }
                ++totalDigits;
            }

            // round down
            if (down) {
                toReturn = n.round(new MathContext(totalDigits, RoundingMode.FLOOR));
            } else {
                toReturn = n.round(new MathContext(totalDigits, RoundingMode.CEILING));
            }

            // undo the shift
            if (intDigits == 0) {
                if (toReturn.signum() < 0) {
                    toReturn = toReturn.add(BigDecimal.ONE);
                } else {
                    toReturn = toReturn.subtract(BigDecimal.ONE);
                }
            }

        }

        return toReturn;
    }

}
