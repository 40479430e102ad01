/*
 * Checks natural cubic spline interpolation against values worked by hand from the knot
 * curvatures.
 */
package bratenia.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CubicSplineTest {

    @Test
    void naturalSplineThroughFourPoints() {
        // curvatures at the knots solve to 0, -4, 4, 0
        final CubicSpline spline = new CubicSpline(new double[] {0, 1, 2, 3}, new double[] {0, 1, 0, 1});
        // On [0,1] with t = 0.5: 0.5 + (0.125 - 0.5)(-4)/6 = 0.75.
        assertEquals(0.75, spline.interpolate(0.5), 1e-12);
        assertEquals(0.5, spline.interpolate(1.5), 1e-12);
        assertEquals(0.25, spline.interpolate(2.5), 1e-12);
        assertEquals(0.0, spline.interpolate(2.0), 1e-12);
        assertEquals(1.0, spline.interpolate(3.0), 1e-12);
        // Outside the knots the result is exactly 0.
        assertEquals(0.0, spline.interpolate(3.5));
    }

    @Test
    void threePointsAndStraightLine() {
        // Three knots give a middle curvature of -3, so 0.5 + (-0.375)(-3)/6 = 0.6875. Two knots
        // give the straight line.
        assertEquals(0.6875, new CubicSpline(new double[] {0, 1, 2}, new double[] {0, 1, 0}).interpolate(1.5), 1e-12);
        assertEquals(2.5, new CubicSpline(new double[] {1, 3}, new double[] {2, 3}).interpolate(2.0), 1e-12);
    }
}
