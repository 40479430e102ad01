package bratenia.ccma.core.data.spectrum.effect;

/**
 * One step of the processing that made a spectrum, such as phasing or a baseline correction. Effects are values:
 * two effects are equal when they are of the same kind with the same parameters.
 */
public abstract class Effect {

   protected Effect() {
   }
}
