package bratenia.ccma.core.data.spectrum.effect;

/**
 * An effect without parameters, kept where an effect history holds a step that changed nothing.
 */
public final class DefaultEffect extends Effect {

   public DefaultEffect() {
   }

   @Override
   public boolean equals(Object obj) {
      return obj instanceof DefaultEffect;
   }

   @Override
   public int hashCode() {
      return DefaultEffect.class.hashCode();
   }
}
