package bratenia.ccma.core.data.spectrum.effect;

import java.util.Objects;

/**
 * A shim (line shape) correction, made from a reference peak: where the peak is, in points, Hz and ppm, its half
 * width, whether it is a reference compound's peak, the least half width, the correction's factor and the number
 * of iterations it runs.
 */
public final class ShimCorrection extends Effect {

   private final double peakIndex;
   private final double peakHz;
   private final double peakPpm;
   private final double halfWidth;
   private final boolean reference;
   private final double minimumHalfWidth;
   private final double factor;
   private final int iterations;

   public ShimCorrection(double peakIndex, double peakHz, double peakPpm, double halfWidth, boolean reference,
         double minimumHalfWidth, double factor, int iterations) {
      this.peakIndex = peakIndex;
      this.peakHz = peakHz;
      this.peakPpm = peakPpm;
      this.halfWidth = halfWidth;
      this.reference = reference;
      this.minimumHalfWidth = minimumHalfWidth;
      this.factor = factor;
      this.iterations = iterations;
   }

   public double getPeakIndex() {
      return peakIndex;
   }

   public double getPeakHz() {
      return peakHz;
   }

   public double getPeakPpm() {
      return peakPpm;
   }

   public double getHalfWidth() {
      return halfWidth;
   }

   public boolean isReference() {
      return reference;
   }

   public double getMinimumHalfWidth() {
      return minimumHalfWidth;
   }

   public double getFactor() {
      return factor;
   }

   public int getIterations() {
      return iterations;
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof ShimCorrection)) {
         return false;
      }
      final ShimCorrection that = (ShimCorrection) obj;
      return peakIndex == that.peakIndex && peakHz == that.peakHz && peakPpm == that.peakPpm
            && halfWidth == that.halfWidth && reference == that.reference
            && minimumHalfWidth == that.minimumHalfWidth && factor == that.factor && iterations == that.iterations;
   }

   @Override
   public int hashCode() {
      return Objects.hash(peakIndex, peakHz, peakPpm, halfWidth, reference, minimumHalfWidth, factor,
            iterations);
   }
}
