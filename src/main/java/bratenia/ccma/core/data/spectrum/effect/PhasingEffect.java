package bratenia.ccma.core.data.spectrum.effect;

/**
 * The phase correction of a spectrum: its zero order (x) and first order (y) phase angles, in degrees.
 */
public final class PhasingEffect extends Effect {

   private final double x;
   private final double y;

   public PhasingEffect(double x, double y) {
      this.x = x;
      this.y = y;
   }

   /** @return the zero order phase angle in degrees */
   public double getX() {
      return x;
   }

   /** @return the first order phase angle in degrees */
   public double getY() {
      return y;
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof PhasingEffect && ((PhasingEffect) obj).x == x && ((PhasingEffect) obj).y == y;
   }

   @Override
   public int hashCode() {
      return Double.hashCode(x) * 31 + Double.hashCode(y);
   }
}
