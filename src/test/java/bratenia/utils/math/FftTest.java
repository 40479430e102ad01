/*
 * Checks Fft.forward and Fft.inverse, which transform an array in place, against a direct O(n²)
 * discrete Fourier sum. The lengths tested include 1 and sizes that are not powers of two, and one
 * known four-point spectrum is checked as well.
 */
package bratenia.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class FftTest {

    private static Complex[] signal(final int n) {
        final Complex[] x = new Complex[n];
        for (int i = 0; i < n; i++) {
            // The real parts run 1..n, and the imaginary parts cycle through -1, 0, 1.
            x[i] = new Complex(i + 1, i % 3 - 1);
        }
        return x;
    }

    /** The forward transform uses the kernel e^(+2 pi i jk/n); the inverse e^(-2 pi i jk/n) / n. */
    private static Complex[] dft(final Complex[] x, final double sign) {
        final int n = x.length;
        final Complex[] result = new Complex[n];
        for (int k = 0; k < n; k++) {
            double re = 0;
            double im = 0;
            for (int j = 0; j < n; j++) {
                // Each term is x[j] times e^(i a), written out as a complex product.
                final double a = sign * 2 * Math.PI * j * k / n;
                re += x[j].getReal() * Math.cos(a) - x[j].getImag() * Math.sin(a);
                im += x[j].getReal() * Math.sin(a) + x[j].getImag() * Math.cos(a);
            }
            result[k] = new Complex(re, im);
        }
        return result;
    }

    private static void assertClose(final Complex[] expected, final Complex[] actual) {
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].getReal(), actual[i].getReal(), 1e-9, "re " + i);
            assertEquals(expected[i].getImag(), actual[i].getImag(), 1e-9, "im " + i);
        }
    }

    @ParameterizedTest
    @ValueSource(ints = {1, 5, 12, 64})
    void matchesTheDefiningSumAndInvertsBack(final int n) {
        final Complex[] x = signal(n);
        // A separate copy is transformed because forward overwrites its argument, while x stays as
        // the reference.
        final Complex[] spectrum = signal(n);
        Fft.forward(spectrum);
        assertClose(dft(x, +1), spectrum);

        Fft.inverse(spectrum);
        assertClose(x, spectrum);
    }

    @Test
    void transformsAKnownSignal() {
        final Complex[] x = {new Complex(1, 0), new Complex(2, 0), new Complex(3, 0), new Complex(4, 0)};
        Fft.forward(x);
        // With the + kernel, X1 = 1 + 2i - 3 - 4i = -2-2i and X3 = -2+2i, and X0 is the plain sum
        // 10.
        assertClose(new Complex[] {new Complex(10, 0), new Complex(-2, -2), new Complex(-2, 0), new Complex(-2, 2)}, x);
    }
}
