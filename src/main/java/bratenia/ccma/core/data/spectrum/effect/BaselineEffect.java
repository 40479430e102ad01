package bratenia.ccma.core.data.spectrum.effect;

import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.Objects;

import javafx.geometry.Point2D;

/**
 * A baseline correction of a spectrum: either a curve of the given correction's type through breakpoints (in
 * points and raw intensity), or a DC correction given by its four parameters.
 */
public final class BaselineEffect extends Effect {

   private final BaselineCorrection correction;
   private final double[] xs;
   private final double[] ys;
   private final double[] dc;

   /**
    * A baseline curve through the given breakpoints.
    *
    * @throws NullPointerException if an argument is null
    */
   public BaselineEffect(BaselineCorrection correction, Point2D[] points) {
      this.correction = Preconditions.checkNotNull(correction);
      this.xs = Arrays.stream(points).mapToDouble(Point2D::getX).toArray();
      this.ys = Arrays.stream(points).mapToDouble(Point2D::getY).toArray();
      this.dc = null;
   }

   /** A DC correction with its four parameters. */
   public BaselineEffect(double a, double b, double c, double d) {
      this.correction = null;
      this.xs = new double[0];
      this.ys = xs;
      this.dc = new double[] {a, b, c, d};
   }

   /** @return the type and settings of the baseline curve, or null for a DC correction */
   public BaselineCorrection getCorrection() {
      return correction;
   }

   /** @return the breakpoints of the baseline curve; none for a DC correction */
   public Point2D[] getPoints() {
      final Point2D[] points = new Point2D[xs.length];
      for (int i = 0; i < points.length; i++) {
         points[i] = new Point2D(xs[i], ys[i]);
      }
      return points;
   }

   /** @return the four parameters of a DC correction, or null for a baseline curve */
   public double[] getDcParameters() {
      return dc == null ? null : dc.clone();
   }

   @Override
   public boolean equals(Object obj) {
      if (!(obj instanceof BaselineEffect)) {
         return false;
      }
      final BaselineEffect that = (BaselineEffect) obj;
      return Objects.equals(correction, that.correction) && Arrays.equals(xs, that.xs) && Arrays.equals(ys, that.ys)
            && Arrays.equals(dc, that.dc);
   }

   @Override
   public int hashCode() {
      return Objects.hash(correction, Arrays.hashCode(xs), Arrays.hashCode(ys), Arrays.hashCode(dc));
   }
}
