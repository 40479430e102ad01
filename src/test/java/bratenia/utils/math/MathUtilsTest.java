/*
 * Unit tests for MathUtils: power-of-two checks and rounding up to a power of two, then mean,
 * sample standard deviation, sum and min/max range over a whole array or an index subrange, then
 * decimal rounding in three modes. Each assertion compares a static call on literal input with a
 * hand-worked result.
 */
package bratenia.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.utils.range.DoubleRange;

import org.junit.jupiter.api.Test;

class MathUtilsTest {

    @Test
    void powersOfTwo() {
        assertTrue(MathUtils.isPowerOfTwo(1));
        assertTrue(MathUtils.isPowerOfTwo(1L << 40));
        assertFalse(MathUtils.isPowerOfTwo(0));
        assertFalse(MathUtils.isPowerOfTwo(-4));
        assertFalse(MathUtils.isPowerOfTwo((1L << 40) + 1));
        // The ceiling keeps an exact power (64 stays 64) and lifts 5 to 8. Zero or negative input
        // gives 1. 2^30 + 1 gives 2^31, so the result is a long.
        assertEquals(8, MathUtils.ceilingPowerOfTwo(5));
        assertEquals(64, MathUtils.ceilingPowerOfTwo(64));
        assertEquals(1, MathUtils.ceilingPowerOfTwo(-3));
        assertEquals(1L << 31, MathUtils.ceilingPowerOfTwo((1L << 30) + 1));
    }

    @Test
    void statisticsOverWholeArrayAndSubrange() {
        // Sum 40 over 8 values gives the mean of 5. Squared deviations 9,1,1,1,0,0,4,16 add to 32,
        // and the divisor is n − 1 = 7.
        final double[] v = {2, 4, 4, 4, 5, 5, 7, 9};
        assertEquals(5.0, MathUtils.mean(v));
        // The subrange bounds are inclusive indices: (3, 4) selects v[3]=4 and v[4]=5, so the mean
        // is 4.5 and the deviations give 0.5 / 1. In the same way, sum(v, 0, 3) is 2+4+4+4 = 14.
        assertEquals(4.5, MathUtils.mean(v, 3, 4));
        assertEquals(Math.sqrt(32.0 / 7), MathUtils.standardDeviation(v), 1e-12);
        assertEquals(Math.sqrt(0.5), MathUtils.standardDeviation(v, 3, 4), 1e-12);
        // A single value yields 0 rather than dividing by n − 1 = 0.
        assertEquals(0.0, MathUtils.standardDeviation(3.0));
        assertEquals(14.0, MathUtils.sum(v, 0, 3));
        // Empty varargs give a mean of 0 instead of NaN.
        assertEquals(0.0, MathUtils.mean());
        assertEquals(new DoubleRange(2.0, 9.0), MathUtils.range(v));
        // Indices 1..5 hold 4,4,4,5,5, so the range is [4, 5].
        assertEquals(new DoubleRange(4.0, 5.0), MathUtils.range(v, 1, 5));
        assertThrows(IllegalArgumentException.class, () -> MathUtils.range(1.0, Double.NaN));
    }

    @Test
    void rounding() {
        // Half-up is symmetric about zero: the negative value rounds away from zero too.
        assertEquals(2.35, MathUtils.roundHalfUp(2.345, 2));
        assertEquals(-2.35, MathUtils.roundHalfUp(-2.345, 2));
        // roundUp moves toward positive infinity (−0.129 → −0.12) and roundDown toward negative
        // infinity (−123.451 → −123.46), even with zero decimals (0.2 → 1, −0.2 → −1).
        assertEquals(123.46, MathUtils.roundUp(123.451, 2));
        assertEquals(123.45, MathUtils.roundDown(123.459, 2));
        assertEquals(-123.46, MathUtils.roundDown(-123.451, 2));
        assertEquals(0.13, MathUtils.roundUp(0.121, 2));
        assertEquals(-0.13, MathUtils.roundDown(-0.121, 2));
        assertEquals(-0.12, MathUtils.roundUp(-0.129, 2));
        assertEquals(1.0, MathUtils.roundUp(0.999, 2));
        assertEquals(10.0, MathUtils.roundUp(9.91, 0));
        assertEquals(1.0, MathUtils.roundUp(0.2, 0));
        assertEquals(-1.0, MathUtils.roundDown(-0.2, 0));
        assertEquals(0.0, MathUtils.roundDown(0.2, 0));
        // NaN passes through unchanged, while a negative number of decimals is rejected.
        assertTrue(Double.isNaN(MathUtils.roundUp(Double.NaN, 2)));
        assertThrows(IllegalArgumentException.class, () -> MathUtils.roundHalfUp(1.0, -1));
        assertThrows(IllegalArgumentException.class, () -> MathUtils.roundDown(1.0, -1));
    }
}
