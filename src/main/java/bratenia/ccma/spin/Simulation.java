package bratenia.ccma.spin;

import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spinsim.SpinSimAlgorithm;
import bratenia.ccma.spinsim.SpinSimulations;
import bratenia.ccma.spinsim.SpinSpectrum;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

/**
 * A spin simulation: the model of one Spin Simulator document.
 * <p>
 * It is a list of spin systems ("spins"), each with its own scaling factor (in standard intensities, SI). A spin
 * system holds spin definitions ("peaks"): groups of equivalent protons with their center (ppm), width (standard
 * widths) and j-splits, and the couplings (Hz) between them. Every index counts from zero.
 */
public class Simulation {

   /** The most protons in one spin system: JDR1 diagonalizes one state per proton configuration, up to 16 bits. */
   private static final int MAX_PROTONS = 16;

   /** The most states DC1 walks through for one spin system (see {@link SpinCombinatorics#countPowerStates}). */
   private static final BigInteger MAX_STATES = BigInteger.valueOf(1 << 16);

   /**
    * The position in this list is the spin index used by every method.
    */
   private final List<Part> parts = Lists.newArrayList();

   /** A new simulation without spin systems. */
   public Simulation() {
   }

   /** Deep copy constructor */
   public Simulation(Simulation sim) {
      // Each part is copied, so that edits to this simulation never reach the one it was copied
      // from.
      for (Part part : sim.parts) {
         parts.add(new Part(part));
      }
   }

   /** @return true if every spin system is small enough to be simulated */
   public boolean isValid() {
      for (Part part : parts) {
         // Either limit alone makes the simulation invalid. For example, 17 protons are too many
         // even with few states, and more than 65536 states are too many even with few protons.
         if (part.system.getTotalProtons() > MAX_PROTONS
               || SpinCombinatorics.countPowerStates(part.system).compareTo(MAX_STATES) > 0) {
            return false;
         }
      }
      return true;
   }

   /******** SPIN SYSTEMS *************************************************************************************/

   /** @return the number of spin systems */
   public int getSpinCount() {
      return parts.size();
   }

   /** Inserts an empty spin system of scaling factor 1 at the given index. */
   public void addSpinSystem(int spin) {
      // The index may be 0 to the spin count. The systems at and after it move up by one.
      parts.add(spin, new Part(new SpinSystem(), 1.0));
   }

   /** @return a copy of the spin system with its scaling factor, for {@link #insertSpinSystem(int, Object)} */
   public Object getSpinSystem(int spin) {
      // A copy is returned, so later edits to this simulation do not change what was taken.
      return new Part(parts.get(spin));
   }

   /** Inserts a copy of a spin system taken with {@link #getSpinSystem(int)}. */
   public void insertSpinSystem(int spin, Object spinSystem) {
      // The taken part is copied again, so one taken object can be inserted several times without
      // two systems sharing it.
      parts.add(spin, new Part((Part) spinSystem));
   }

   public void removeSpinSystem(int spin) {
      parts.remove(spin);
   }

   /** @return the scaling factor of a spin system, in SI; one that is not positive is absolute */
   public double getScalingFactor(int spin) {
      return parts.get(spin).scalingFactor;
   }

   public void setScalingFactor(int spin, double scalingFactor) {
      parts.get(spin).scalingFactor = scalingFactor;
   }

   /**
    * Simulates one spin system with DC1, which gives each proton its own lines, so that equivalent protons give
    * equal lines.
    */
   public SpinSpectrum simulateSubsystem(int spin, PeakList peakList) {
      return simulateSubsystem(spin, peakList, SpinSimAlgorithm.DC1);
   }

   /**
    * Simulates one spin system: its transitions in points of the peak list, its widths in points.
    *
    * @param algorithm the algorithm; a system with j-splits is simulated with DC1, since JDR1 cannot take them
    */
   public SpinSpectrum simulateSubsystem(int spin, PeakList peakList, SpinSimAlgorithm algorithm) {
      final SpinSystemSpectrum system = new SpinSystemSpectrum(parts.get(spin).system);
      // The algorithm given is used only for a system without spin definitions that have j-splits.
      return SpinSimulations.simulate(system, peakList, system.hasPeaks() ? SpinSimAlgorithm.DC1 : algorithm);
   }

   /******** SPIN DEFINITIONS *********************************************************************************/

   /** @return the number of spin definitions in a spin system */
   public int getPeakCount(int spin) {
      return parts.get(spin).system.getDefinitionCount();
   }

   /** Inserts a new spin definition without splits or couplings at the given index of a spin system. */
   public void insertSpinDefinition(int spin, int peak, int protons, double centerPpm, double widthSw) {
      final SpinDefinition sd = new SpinDefinition();
      sd.setNumProtons(protons);
      sd.setCenterPpm(centerPpm);
      sd.setWidthSw(widthSw);
      parts.get(spin).system.insertSpinDefinition(sd, peak);
   }

   /** @return a copy of a spin definition with its splits, for {@link #insertPeak(int, int, Object)} */
   public Object takePeak(int spin, int peak) {
      // A copy is returned, so later edits to the spin definition do not change the taken one.
      return new SpinDefinition(definition(spin, peak));
   }

   /** Inserts a copy of a spin definition taken with {@link #takePeak(int, int)}. */
   public void insertPeak(int spin, int peak, Object definition) {
      // The taken definition is copied again, so it can be inserted more than once.
      parts.get(spin).system.insertSpinDefinition(new SpinDefinition((SpinDefinition) definition), peak);
   }

   /** Removes a spin definition, which must have no couplings left. */
   public void removePeak(int spin, int peak) {
      parts.get(spin).system.removeSpinDefinition(definition(spin, peak));
   }

   /** @return the center of a spin definition, in ppm */
   public double getSpinPosition(int spin, int peak) {
      return definition(spin, peak).getCenterPpm();
   }

   public void setSpinPosition(int spin, int peak, double centerPpm) {
      definition(spin, peak).setCenterPpm(centerPpm);
   }

   /** @return the width of a spin definition, in standard widths */
   public double getSpinWidth(int spin, int peak) {
      return definition(spin, peak).getWidthSw();
   }

   public void setSpinWidth(int spin, int peak, double widthSw) {
      definition(spin, peak).setWidthSw(widthSw);
   }

   public int getProtonCount(int spin, int peak) {
      return definition(spin, peak).getNumProtons();
   }

   /** @param protons 1 to 10 */
   public void setProtonCount(int spin, int peak, int protons) {
      definition(spin, peak).setNumProtons(protons);
   }

   /** @return the number of j-splits of a spin definition */
   public int getSplitCount(int spin, int peak) {
      return definition(spin, peak).getSplitCount();
   }

   /** @return the number of protons a j-split couples to */
   public int getSplitFactor(int spin, int peak, int split) {
      return definition(spin, peak).getFactor(split);
   }

   /** @return the coupling of a j-split, in Hz */
   public double getSplitCoupling(int spin, int peak, int split) {
      return definition(spin, peak).getJValueHz(split);
   }

   /******** COUPLINGS ****************************************************************************************/

   /** @return the sorted indices of the spin definitions coupled to the given one */
   public int[] getNeighbors(int spin, int peak) {
      return parts.get(spin).system.getCoupledIndices(definition(spin, peak));
   }

   /** @return the coupling between two spin definitions in Hz, 0 if there is none */
   public double getCoupling(int spin, int peak1, int peak2) {
      return parts.get(spin).system.getCouplingHz(definition(spin, peak1), definition(spin, peak2));
   }

   /** Couples two spin definitions, replacing any coupling between them. */
   public void setCoupling(int spin, int peak1, int peak2, double hz) {
      parts.get(spin).system.setCoupling(definition(spin, peak1), definition(spin, peak2), hz);
   }

   /** Removes the coupling between two spin definitions, which must exist. */
   public void removeCoupling(int spin, int peak1, int peak2) {
      parts.get(spin).system.removeCoupling(definition(spin, peak1), definition(spin, peak2));
   }

   /**
    * Couples a spin definition to another one, or with peak2 -1 to protons outside its system: that adds a j-split
    * of the given number of protons after its others.
    */
   public void addCoupling(int spin, int peak1, int peak2, int protons, double hz) {
      if (peak2 == -1) {
         final SpinDefinition sd = definition(spin, peak1);
         // Inserting at the split count appends the new j-split after the existing ones.
         sd.insertSplit(sd.getSplitCount(), protons, hz);
      } else {
         setCoupling(spin, peak1, peak2, hz);
      }
   }

   /**
    * @param peaks spin definitions of a spin system
    * @return the indices of their protons, which are the spins of the system's {@link SpinSpectrum}
    */
   public int[] getProtonIndices(int spin, Set<Integer> peaks) {
      // The indices are passed in the set's iteration order.
      return parts.get(spin).system.expandToProtonIndices(Ints.toArray(peaks));
   }

   private SpinDefinition definition(int spin, int peak) {
      return parts.get(spin).system.getSpinDefinition(peak);
   }

   @Override
   public String toString() {
      return "[Simulation: " + parts.size() + " spin systems]";
   }

   /** A spin system with its scaling factor. */
   private static final class Part {

      private final SpinSystem system;
      private double scalingFactor;

      private Part(SpinSystem system, double scalingFactor) {
         this.system = system;
         this.scalingFactor = scalingFactor;
      }

      /** Deep copy constructor */
      private Part(Part part) {
         // The spin system is copied too, so the two parts share nothing mutable.
         this(new SpinSystem(part.system), part.scalingFactor);
      }
   }
}
