package bratenia.ccma.core.data.spectrum.effect;

import com.google.common.base.Preconditions;

/**
 * An exponential line broadening of the FID: its value (in Hz) and the number of FID points it was applied to.
 */
public final class ExpFidwEffect extends Effect {

   private final double value;
   private final double fidw;

   /**
    * @param value the line broadening in Hz
    * @param fidw the number of FID points, more than 2
    * @throws IllegalArgumentException if fidw is 2 or less
    */
   public ExpFidwEffect(double value, double fidw) {
      Preconditions.checkArgument(fidw > 2.0);
      this.value = value;
      this.fidw = fidw;
   }

   public double getValue() {
      return value;
   }

   public double getFidw() {
      return fidw;
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof ExpFidwEffect && ((ExpFidwEffect) obj).value == value && ((ExpFidwEffect) obj).fidw == fidw;
   }

   @Override
   public int hashCode() {
      return Double.hashCode(value) * 31 + Double.hashCode(fidw);
   }
}
