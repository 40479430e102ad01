package bratenia.ccma.core.data.spectrum.effect;

import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

/**
 * The deletion of the water signal: the range of the spectrum (in points) that was set to zero.
 */
public final class WaterDeletionEffect extends Effect {

   private final DoubleRange range;

   /**
    * @param range the deleted range, in points
    * @throws NullPointerException if range is null
    */
   public WaterDeletionEffect(DoubleRange range) {
      this.range = Preconditions.checkNotNull(range);
   }

   public DoubleRange getRange() {
      return range;
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof WaterDeletionEffect && ((WaterDeletionEffect) obj).range.equals(range);
   }

   @Override
   public int hashCode() {
      return range.hashCode();
   }
}
