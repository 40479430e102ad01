/*
 * Checks Complex arithmetic and polar values against hand-worked results, and checks that division
 * by zero is refused.
 */
package bratenia.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ComplexTest {

    @Test
    void arithmeticAndPolarForm() {
        final Complex a = new Complex(1, 2);
        final Complex b = new Complex(3, -1);
        // (1+2i)(3-i) = 3 - i + 6i + 2 = 5+5i. Division multiplies by the conjugate:
        // (1+2i)(3+i)/10 = (1+7i)/10.
        assertEquals(new Complex(5, 5), a.multiply(b));
        assertEquals(new Complex(0.1, 0.7), a.divide(b));
        assertEquals(new Complex(-2, -4), a.scale(-2));
        assertEquals(5.0, new Complex(3, 4).magnitude());
        assertEquals(Math.PI / 2, new Complex(0, 2).phase());
        assertThrows(IllegalArgumentException.class, () -> a.divide(Complex.ZERO));
    }
}
