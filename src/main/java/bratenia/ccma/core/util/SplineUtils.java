package bratenia.ccma.core.util;

import bratenia.ccma.core.data.spectrum.interpolation.Interpolator;
import bratenia.utils.math.Complex;

/**
 * Helpers for curves given by points packed as complex numbers: the real part is a point's x coordinate and the
 * imaginary part its y coordinate.
 */
public final class SplineUtils {

   private SplineUtils() {
   }

   /**
    * Unpacks points into their coordinates.
    *
    * @param data the points
    * @param swap true if the real parts are the y coordinates and the imaginary parts the x coordinates
    * @param xs receives the x coordinates; at least as long as data
    * @param ys receives the y coordinates; at least as long as data
    */
   public static void unpack(Complex[] data, boolean swap, double[] xs, double[] ys) {
      for (int i = 0; i < data.length; i++) {
         xs[i] = swap ? data[i].getImag() : data[i].getReal();
         ys[i] = swap ? data[i].getReal() : data[i].getImag();
      }
   }

   /**
    * @return the value at x of the curve through the points (xs, ys), as the evaluator interpolates it
    */
   public static double interpolate(Interpolator evaluator, double[] xs, double[] ys, int x) {
      return evaluator.interpolate(xs, ys, x);
   }
}
