/*
 * Counts states for a spin system by summing a per-definition count over every definition, using
 * BigInteger so that large products cannot overflow. The two public entry points differ only in
 * the factor each split and each coupled partner contributes: countStates uses factor+1 and
 * numProtons+1, while countPowerStates uses 2^factor and 2^numProtons. Each definition's product
 * is finally multiplied by its own proton count. Nothing is kept between calls; the system is only
 * read.
 */
package bratenia.ccma.spin;

import java.math.BigInteger;

/** Counts states given a spin system */
class SpinCombinatorics {

   private SpinCombinatorics() {
      throw new UnsupportedOperationException();
   }

   /**
    * An empty system has no definitions, so the sum stays zero.
    */
   static BigInteger countStates(SpinSystem ss) {
      BigInteger total = BigInteger.ZERO;
      for (int k = 0; k < ss.getDefinitionCount(); k++) {
         SpinDefinition sd = ss.getSpinDefinition(k);
         BigInteger count = countStatesFor(ss, sd);
         total = total.add(count);
      }
      return total;
   }

   private static BigInteger countStatesFor(SpinSystem ss, SpinDefinition sd) {
      if (ss == null || sd == null) {
         throw new IllegalArgumentException();
      }
      BigInteger result = BigInteger.ONE;
      for (int i = 0; i < sd.getSplitCount(); i++) {
         int factor = sd.getFactor(i);
         assert factor > 0;
         // A split of factor 2 contributes 3. For example, a 2-proton definition with splits of
         // factors 1 and 2, coupled to one 3-proton definition, gives 2*3*(3+1)*2 = 48.
         result = result.multiply(new BigInteger("" + (factor + 1)));
      }
      // Each coupled partner multiplies in once, whatever the coupling's Hz value.
      int[] coupling = ss.getCoupledIndices(sd);
      for (int t : coupling) {
         SpinDefinition sd2 = ss.getSpinDefinition(t);
         int no = sd2.getNumProtons();
         assert no > 0;
         result = result.multiply(new BigInteger("" + (no + 1)));
      }
      // multiply by number of protons
      BigInteger np = new BigInteger("" + sd.getNumProtons());
      result = result.multiply(np);
      return result;
   }

   private final static BigInteger TWO = new BigInteger("2");

   /**
    * @throws IllegalArgumentException On null argument
    */
   static BigInteger countPowerStates(SpinSystem ss) {
      if (ss == null) {
         throw new IllegalArgumentException();
      }
      BigInteger total = BigInteger.ZERO;
      for (int k = 0; k < ss.getDefinitionCount(); k++) {
         SpinDefinition sd = ss.getSpinDefinition(k);
         BigInteger count = countPowerStatesFor(ss, sd);
         total = total.add(count);
      }
      return total;
   }

   /**
    * @throws IllegalArgumentException On null arguments
    */
   private static BigInteger countPowerStatesFor(SpinSystem ss, SpinDefinition sd) {
      if (ss == null || sd == null) {
         throw new IllegalArgumentException();
      }
      BigInteger result = BigInteger.ONE;
      for (int i = 0; i < sd.getSplitCount(); i++) {
         int factor = sd.getFactor(i);
         assert factor > 0;
         // Each split contributes 2^factor. For the same example (factors 1 and 2, one coupled
         // 3-proton partner, 2 protons), the count is 2*4*8*2 = 128.
         result = result.multiply(TWO.pow(factor));
      }
      int[] couplings = ss.getCoupledIndices(sd);
      for (int t : couplings) {
         SpinDefinition sd2 = ss.getSpinDefinition(t);
         int no = sd2.getNumProtons();
         assert no > 0;
         result = result.multiply(TWO.pow(no));
      }
      // multiply by number of protons
      BigInteger np = new BigInteger("" + sd.getNumProtons());
      result = result.multiply(np);
      return result;
   }
}
