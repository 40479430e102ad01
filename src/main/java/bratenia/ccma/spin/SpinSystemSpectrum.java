/*
 * Converts a SpinSystem into the inherited spinsim form, one proton at a time: start is called
 * with the proton count, then each proton gets its spin, couplings and peaks, and lock is called
 * last.
 */
package bratenia.ccma.spin;

/**
 * A spinsim SpinSystem built from a {@link SpinSystem}
 */
final class SpinSystemSpectrum extends bratenia.ccma.spinsim.SpinSystem {

   /** @throws IAE On null argument */
   public SpinSystemSpectrum(SpinSystem system) {
      if (system == null) {
         throw new IllegalArgumentException();
      }
      int numberOfProtons = system.getTotalProtons();
      start(numberOfProtons);
      for (int k = 0; k < numberOfProtons; k++) {
         // Protons that map to the same definition get the same center, width, couplings and
         // peaks.
         int sdIndex = system.findDefinitionIndex(k);
         SpinDefinition sd = system.getSpinDefinition(sdIndex);
         addSpin(sd.getCenterPpm(), sd.getWidthSw());
         // couplings
         int[] coupling = system.getCoupledIndices(sd);
         for (int coupled : coupling) {
            double hz = system.getCouplingHz(sd, system.getSpinDefinition(coupled));
            // One coupled definition may cover several protons, and each of them gets the same Hz
            // value.
            int[] cpIndices = system.expandToProtonIndices(coupled);
            for (int cp : cpIndices) {
               setCoupling(cp, hz);
            }
         }
         // jvalues
         int splits = sd.getSplitCount();
         for (int i = 0; i < splits; i++) {
            int factor = sd.getFactor(i);
            double jvalue = sd.getJValueHz(i);
            // Each J value is added factor times, so a factor of 2 adds the same peak twice.
            for (int z = 0; z < factor; z++) {
               addPeak(jvalue);
            }
         }
      }
      lock();
   }
}
