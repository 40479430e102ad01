/*
 * Keeps an ordered list of spin definitions and a set of undirected couplings between pairs of
 * them, each with a non-negative Hz value. Couplings hold definition references, and
 * getCoupledIndices maps them back to current list positions, so indices stay right after inserts
 * and removals. A definition must lose all its couplings before it can be removed. Protons are
 * numbered consecutively across definitions in list order; findDefinitionIndex and
 * expandToProtonIndices convert between proton numbers and definition positions.
 */
package bratenia.ccma.spin;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A set of spin definitions and the couplings between them.
 */
final class SpinSystem {

   /**
    * Defaults to 1.0. Any finite, non-negative value is accepted, including 0.
    */
   private double bandwidth = 1.0;

   /**
    * List of distinct kinds of spins in this system, indexed from zero.
    */
   private final List spinDefinitions = Lists.newArrayList();

   /** Couplings between pairs of distinct spin definitions. */
   private final Set couplings = Sets.newHashSet();

   /**
    * New empty spin system.
    */
   SpinSystem() {
   }

   /** Deep copy constructor */
   SpinSystem(SpinSystem ss) {
      this();
      // Goes through the setter, so the value is checked again.
      setBandwidth(ss.getBandwidth());
      // copy definitions
      for (Iterator it = ss.spinDefinitions.iterator(); it.hasNext();) {
         SpinDefinition orig = (SpinDefinition)it.next();
         SpinDefinition sdef = new SpinDefinition(orig);
         spinDefinitions.add(sdef);
      }
      // copy couplings
      for (Iterator it = ss.couplings.iterator(); it.hasNext();) {
         Coupling orig = (Coupling)it.next();
         SpinDefinition orig1 = orig.first;
         SpinDefinition orig2 = orig.second;
         // SpinDefinition does not override equals, so indexOf finds the source object by
         // identity. Definitions were copied in list order, so the same index picks out the
         // matching copy.
         int index1 = ss.spinDefinitions.indexOf(orig1);
         int index2 = ss.spinDefinitions.indexOf(orig2);
         SpinDefinition def1 = (SpinDefinition)spinDefinitions.get(index1);
         SpinDefinition def2 = (SpinDefinition)spinDefinitions.get(index2);
         // Couplings are rebuilt between the copies, so the new system shares no SpinDefinition
         // objects with the source.
         addCoupling(def1, def2, orig.hz);
      }
   }

   double getBandwidth() {
      return bandwidth;
   }

   void setBandwidth(double bw) {
      if (Double.isNaN(bw) || Double.isInfinite(bw) || bw < 0) {
         throw new IllegalArgumentException();
      }
      if (bandwidth != bw) {
         bandwidth = bw;
      }
   }

   /** Each definition counts as 1. */
   int getDefinitionCount() {
      return spinDefinitions.size();
   }

   /** All definition number of protons added up */
   int getTotalProtons() {
      int total = 0;
      for (Iterator it = spinDefinitions.iterator(); it.hasNext();) {
         SpinDefinition sd = (SpinDefinition)it.next();
         total += sd.getNumProtons();
      }
      return total;
   }

   /** For new */
   void insertSpinDefinition(SpinDefinition sd, int index) {
      if (sd == null) {
         throw new IllegalArgumentException();
      }
      if (index < 0 || index > spinDefinitions.size()) {
         throw new IndexOutOfBoundsException("bad index " + index);
      }
      // Membership is by identity, so a different object with equal fields is still accepted.
      if (spinDefinitions.contains(sd)) {
         throw new IllegalArgumentException("already exists");
      }
      spinDefinitions.add(index, sd);
   }

   /** The spin definition must have no couplings left */
   void removeSpinDefinition(SpinDefinition sd) {
      if (sd == null) {
         throw new IllegalArgumentException();
      }
      // The coupling check runs before the membership check. A definition missing from the list
      // but still named in a coupling therefore reports "still has couplings".
      if (getCoupledIndices(sd).length != 0) {
         throw new IllegalArgumentException("still has couplings");
      }
      if (spinDefinitions.contains(sd)) {
         // Later definitions shift down one position; their couplings stay valid because couplings
         // store references.
         spinDefinitions.remove(sd);
      } else {
         throw new IllegalArgumentException("no such definition");
      }
   }

   /** Retrieves a spin definition by index */
   SpinDefinition getSpinDefinition(int pos) {
      if (pos < 0 || pos >= spinDefinitions.size()) {
         throw new IllegalArgumentException("bad index " + pos);
      }
      return (SpinDefinition)spinDefinitions.get(pos);
   }

   /** For new */
   void addCoupling(SpinDefinition first, SpinDefinition second, double hz) {
      if (first == null || second == null) {
         throw new IllegalArgumentException();
      }
      // findCoupling matches either order, so (a, b) and (b, a) count as the same pair. Coupling
      // has no equals, so the HashSet alone would not stop duplicates.
      if (findCoupling(first, second) != null) {
         throw new IllegalArgumentException("coupling alreadyexists");
      }
      Coupling coupling = new Coupling(first, second, hz);
      couplings.add(coupling);
   }

   void removeCoupling(SpinDefinition first, SpinDefinition second) {
      if (first == null || second == null) {
         throw new IllegalArgumentException();
      }
      Coupling coupling = findCoupling(first, second);
      if (coupling == null) {
         throw new IllegalArgumentException("no such coupling");
      } else {
         couplings.remove(coupling);
      }
   }

   /**
    * Returns the coupling between two spin definitions, or 0 if there is none
    */
   double getCouplingHz(SpinDefinition first, SpinDefinition second) {
      // A missing coupling and a coupling of 0 Hz both return 0.
      Coupling coupling = findCoupling(first, second);
      double hz = 0;
      if (coupling != null) {
         hz = coupling.hz;
      }
      return hz;
   }

   /** For updates */
   void setCoupling(SpinDefinition first, SpinDefinition second, double hz) {
      Coupling coupling = findCoupling(first, second);
      if (coupling != null) {
         couplings.remove(coupling);
      }
      // The Coupling constructor rejects self coupling and NaN or negative Hz. The stored order
      // becomes first and second as given here.
      coupling = new Coupling(first, second, hz);
      couplings.add(coupling);
   }

   /**
    * Finds all couplings involving the given SpinDefinition object and returns the index of the other coupled SpinDefinition, sorted.
    * 
    * @throws IllegalArgumentException On null argument
    */
   int[] getCoupledIndices(SpinDefinition sd) {
      if (sd == null) {
         throw new IllegalArgumentException("received null argument");
      }
      List list = Lists.newArrayList();
      for (Iterator it = couplings.iterator(); it.hasNext();) {
         Coupling coupling = (Coupling)it.next();
         if (coupling.involves(sd)) {
            // The partner is whichever end is not sd.
            SpinDefinition coupled = coupling.first == sd ? coupling.second : coupling.first;
            list.add(coupled);
         }
      }
      int[] result;
      if (list.size() > 0) {
         result = new int[list.size()];
         int k = 0;
         for (Iterator it = list.iterator(); it.hasNext();) {
            SpinDefinition sd2 = (SpinDefinition)it.next();
            // Looks up the partner's current position, which reflects any inserts or removals made
            // since the coupling was added.
            int index = spinDefinitions.indexOf(sd2);
            result[k++] = index;
         }
         // For example, couplings to positions 3 and 0 give [0, 3].
         Arrays.sort(result);
      } else {
         // Returns an empty array, not null, so callers such as SpinCombinatorics can loop over it
         // directly.
         result = new int[0];
      }
      return result;
   }

   private Coupling findCoupling(SpinDefinition first, SpinDefinition second) {
      if (first == null || second == null) {
         throw new IllegalArgumentException();
      }
      for (Iterator it = couplings.iterator(); it.hasNext();) {
         Coupling coupling = (Coupling)it.next();
         if (coupling.connects(first, second)) {
            return coupling;
         }
      }
      return null;
   }

   @Override
   public String toString() {
      return "[SpinSystem: " + getDefinitionCount() + " spindefs]";
   }

   /**
    * Coupling between two definitions
    */
   private static final class Coupling {

      private final SpinDefinition first;
      private final SpinDefinition second;
      private final double hz;

      /** @throws IAE if first=second */
      private Coupling(SpinDefinition a, SpinDefinition b, double hz) {
         if (a == null || b == null) {
            throw new IllegalArgumentException("received null argument");
         }
         if (Double.isNaN(hz) || hz < 0)
         {
            throw new IllegalArgumentException("invalid couplingHz");
         }
         if (a == b) {
            throw new IllegalArgumentException("no self coupling");
         }
         first = a;
         second = b;
         this.hz = hz;
      }

      private boolean involves(SpinDefinition sd) {
         return first == sd || second == sd;
      }

      private boolean connects(SpinDefinition a, SpinDefinition b) {
         // Order-independent: connects(a, b) equals connects(b, a).
         return first == a && second == b || second == a && first == b;
      }
   }

   /**
    * Walks running proton totals to find which definition owns a proton number. With definitions
    * of 2, 3 and 1 protons, numbers 0 to 1 map to 0, 2 to 4 map to 1, and 5 maps to 2. For
    * protonIndex 3, k=0 covers [0,2), so sum becomes 2; k=1 covers [2,5), giving 1. Negative or
    * too large numbers return -1.
    */
   int findDefinitionIndex(int protonIndex) {
      int index = -1;
      int sum = 0;
      for (int k = 0; k < spinDefinitions.size() && index == -1; k++) {
         SpinDefinition sd = (SpinDefinition)spinDefinitions.get(k);
         int noOfProtons = sd.getNumProtons();
         if (protonIndex >= sum && protonIndex < sum + noOfProtons) {
            index = k;
         } else {
            sum += noOfProtons;
         }
      }
      return index;
   }

   int[] expandToProtonIndices(int... indices) {
      if (indices == null) {
         indices = new int[0];
      }
      // sums[k] is the first proton number of definition k, the prefix sum of the earlier proton
      // counts.
      int[] sums = new int[spinDefinitions.size()];
      int sum = 0;
      for (int k = 0; k < spinDefinitions.size(); k++) {
         sums[k] = sum;
         sum += getSpinDefinition(k).getNumProtons();
      }
      int no = 0;
      // The first pass sizes the result; a bad index makes getSpinDefinition throw
      // IllegalArgumentException before anything is filled.
      for (int index : indices) {
         no += getSpinDefinition(index).getNumProtons();
      }
      int[] result = new int[no];
      int nn = 0;
      // Output follows the argument order, and repeated indices repeat their protons. With 2, 3
      // and 1 protons, indices (2, 0) give [5, 0, 1].
      for (int index : indices) {
         SpinDefinition sd = getSpinDefinition(index);
         int numProtons = sd.getNumProtons();
         for (int k = 0; k < numProtons; k++) {
            result[nn] = sums[index] + k;
            nn++;
         }
      }
      assert nn == no;
      return result;
   }
}
