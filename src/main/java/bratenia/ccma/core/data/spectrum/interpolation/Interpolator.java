package bratenia.ccma.core.data.spectrum.interpolation;

import bratenia.utils.math.CubicSpline;

/**
 * Interpolates a curve given by points with a natural cubic spline. The spline through the last points given is
 * kept, so that a curve sampled many times is fitted once.
 */
public class Interpolator {

   private double[] xs;
   private double[] ys;
   private CubicSpline spline;

   public Interpolator() {
   }

   /**
    * @param xs the points' x coordinates, in increasing order
    * @param ys the points' y coordinates
    * @param x where to evaluate the curve
    * @return the value of the spline through the points at x
    */
   public synchronized double interpolate(double[] xs, double[] ys, double x) {
      if (xs != this.xs || ys != this.ys) {
         spline = new CubicSpline(xs, ys);
         this.xs = xs;
         this.ys = ys;
      }
      return spline.interpolate(x);
   }
}
