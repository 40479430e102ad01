package bratenia.ccma.core.conversion;

import bratenia.utils.math.Complex;

import com.google.common.base.Preconditions;

import java.util.function.DoubleBinaryOperator;

/**
 * Operations on the arrays of points that spectrometer files are read into.
 */
public final class ArrayUtil {

    private ArrayUtil() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param real real values
     * @return complex points of the real values and no imaginary parts
     */
    public static Complex[] toComplex(double[] real) {
        final Complex[] result = new Complex[real.length];
        for (int i = 0; i < real.length; i++) {
            result[i] = new Complex(real[i], 0d);
        }
        return result;
    }

    /**
     * Applies a function to the pairs of values at each index.
     *
     * @param function the function
     * @param a the first values
     * @param b the second values
     * @param result where the function's value at each index is stored
     * @throws IllegalArgumentException if the arrays differ in length
     */
    public static void apply(DoubleBinaryOperator function, double[] a, double[] b, double[] result) {
        Preconditions.checkArgument(a.length == b.length && a.length == result.length);
        for (int i = 0; i < a.length; i++) {
            result[i] = function.applyAsDouble(a[i], b[i]);
        }
    }
}
