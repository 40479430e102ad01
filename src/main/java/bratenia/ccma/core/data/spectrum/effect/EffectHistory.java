package bratenia.ccma.core.data.spectrum.effect;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The effects applied to a spectrum, in the order they were applied. A history is never changed: appending an
 * effect makes a new history.
 */
public final class EffectHistory {

   private final List<Effect> effects;

   /** An empty history. */
   public EffectHistory() {
      effects = ImmutableList.of();
   }

   /** A copy of the given history. */
   public EffectHistory(EffectHistory other) {
      effects = other.effects;
   }

   /**
    * @param effects the effects in the order they were applied
    * @throws NullPointerException if an effect is null
    */
   public EffectHistory(Effect[] effects) {
      this.effects = ImmutableList.copyOf(effects);
   }

   /**
    * @param history a history, or null for an empty one
    * @param effect the effect applied after those of the history
    * @return a new history that ends with the effect
    */
   public static EffectHistory append(EffectHistory history, Effect effect) {
      Preconditions.checkNotNull(effect);
      final ImmutableList.Builder<Effect> builder = ImmutableList.builder();
      if (history != null) {
         builder.addAll(history.effects);
      }
      return new EffectHistory(builder.add(effect).build().toArray(new Effect[0]));
   }

   /** @return the effects in the order they were applied */
   public List<Effect> getEffects() {
      return effects;
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof EffectHistory && ((EffectHistory) obj).effects.equals(effects);
   }

   @Override
   public int hashCode() {
      return effects.hashCode();
   }
}
