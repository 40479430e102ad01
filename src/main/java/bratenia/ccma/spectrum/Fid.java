package bratenia.ccma.spectrum;

import com.google.common.base.Preconditions;

/**
 * The complex points of a spectrum's frequency domain. A Fid never changes: a spectrum whose points change is given
 * a new Fid.
 */
public final class Fid {

   private final double[] real;
   private final double[] imaginary;

   private Fid(double[] real, double[] imaginary) {
      this.real = real;
      this.imaginary = imaginary;
   }

   /**
    * @param size the number of points
    * @return a Fid of the given number of points, all zero
    * @throws IllegalArgumentException if size is 0 or less
    */
   public static Fid create(int size) {
      Preconditions.checkArgument(size > 0);
      return new Fid(new double[size], new double[size]);
   }

   /**
    * @param real the real parts of the points
    * @param imaginary the imaginary parts of the points
    * @return a Fid of copies of the given parts
    * @throws IllegalArgumentException if the parts are empty or differ in length
    */
   public static Fid of(double[] real, double[] imaginary) {
      Preconditions.checkArgument(real.length > 0 && real.length == imaginary.length);
      return new Fid(real.clone(), imaginary.clone());
   }

   /** @return the number of points */
   public int size() {
      return real.length;
   }

   /** @return a copy of the real parts of the points */
   public double[] getReal() {
      return real.clone();
   }

   /** @return a copy of the imaginary parts of the points */
   public double[] getImaginary() {
      return imaginary.clone();
   }
}
