package bratenia.ccma.spin.context;

import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spinsim.SpinSimAlgorithm;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Multiset;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * The document of a Spin Simulator window: the simulation, the spectrum it is simulated over, the spin system
 * being edited (the index), the selected spin definitions of that system, and the state of the document's file.
 * Its changes are told, on the FX thread, to the listeners of the changed {@link Property}; within a scope they
 * are held back until the last scope ends. May be changed from any thread.
 */
public final class SpinContext extends LicenseStateBase {

   /** The properties of the document besides the state of its file. */
   public static enum Property {
      /** The spectrum, or its frequency. */
      PEAK_LIST,
      /** Another simulation. */
      SIMULATION,
      /** The simulated spectra: the simulation changed, or what it is simulated with. */
      SPECTRA,
      /** The spin system being edited. */
      INDEX,
      /** The selected spin definitions. */
      SELECTION,
      /** The spin definition that has the focus. */
      ACTIVE_INDEX,
      /** The simulation algorithm. */
      ALGORITHM,
   }

   /** The magnet frequency, in MHz, of the spectrum of a new window. */
   public static final double DEFAULT_FREQUENCY = 600.0;

   private final Multiset<String> scopes = HashMultiset.create();
   private final Set<Property> pending = EnumSet.noneOf(Property.class);
   private PeakList peakList = PeakList.createDefault(DEFAULT_FREQUENCY);
   private Simulation simulation = null;
   private SpinSimAlgorithm algorithm = SpinSimAlgorithm.DC1;
   private SpinSpectra spectra = null;
   private int index = -1;
   private int activeIndex = -1;
   private SortedSet<Integer> selection = ImmutableSortedSet.of();

   /** A new simulation without spin systems, unchanged. */
   @Override
   public void reset() {
      setSimulation(new Simulation());
      super.reset();
   }

   /******** SPECTRUM AND SIMULATION **************************************************************************/

   /** @return the spectrum the simulation is simulated over */
   public synchronized PeakList getPeakList() {
      return peakList;
   }

   public void setPeakList(PeakList peakList) {
      synchronized (this) {
         this.peakList = peakList;
         spectra = null;
      }
      fire(Property.PEAK_LIST, Property.SPECTRA);
   }

   /**
    * Moves the spectrum to another magnet frequency, keeping its points at their ppm. This is a view setting: the
    * document is not modified.
    *
    * @param frequency the magnet frequency in MHz
    */
   public void setFrequency(double frequency) {
      final PeakList moved = new PeakList(getPeakList());
      moved.setSpectralWidth(moved.getWidthPpm() * frequency);
      moved.setMagnetFreq(frequency);
      setPeakList(moved);
   }

   public synchronized Simulation getSimulation() {
      return simulation;
   }

   /** Shows another simulation, editing its first spin system with nothing selected. */
   public void setSimulation(Simulation simulation) {
      synchronized (this) {
         this.simulation = simulation;
         spectra = null;
         index = (simulation != null && simulation.getSpinCount() > 0) ? 0 : -1;
         activeIndex = -1;
         selection = ImmutableSortedSet.of();
      }
      fire(Property.SIMULATION, Property.SPECTRA, Property.INDEX, Property.SELECTION, Property.ACTIVE_INDEX);
   }

   public synchronized SpinSimAlgorithm getAlgorithm() {
      return algorithm;
   }

   public void setAlgorithm(SpinSimAlgorithm algorithm) {
      synchronized (this) {
         this.algorithm = algorithm;
         spectra = null;
      }
      fire(Property.ALGORITHM, Property.SPECTRA);
   }

   /** @return the simulated spectra of the simulation's spin systems, or null without a simulation */
   public synchronized SpinSpectra getSpectra() {
      if (spectra == null && simulation != null) {
         spectra = new SpinSpectra(simulation, peakList, algorithm);
      }
      return spectra;
   }

   /**
    * Tells that the simulation changed: its spectra are simulated anew.
    *
    * @param modified true if the document changed, so that it needs saving
    */
   public void update(boolean modified) {
      synchronized (this) {
         spectra = null;
      }
      fire(Property.SPECTRA);
      if (modified) {
         setModified(true);
      }
   }

   /******** INDEX AND SELECTION ******************************************************************************/

   /** @return the index of the spin system being edited, -1 for none */
   public synchronized int getIndex() {
      return index;
   }

   /** Edits another spin system, with nothing selected. */
   public void setIndex(int index) {
      synchronized (this) {
         if (index == this.index) {
            return;
         }
         this.index = index;
         activeIndex = -1;
         selection = ImmutableSortedSet.of();
      }
      fire(Property.INDEX, Property.SELECTION, Property.ACTIVE_INDEX);
   }

   /** @return the indices of the selected spin definitions of the spin system being edited; a snapshot */
   public synchronized SortedSet<Integer> getSelection() {
      return selection;
   }

   /** @param selection the indices of the spin definitions to select; null for none */
   public void setSelection(Set<Integer> selection) {
      synchronized (this) {
         this.selection = (selection == null) ? ImmutableSortedSet.of() : ImmutableSortedSet.copyOf(selection);
      }
      fire(Property.SELECTION);
   }

   /** @return the spin definition that has the focus, -1 for none */
   public synchronized int getActiveIndex() {
      return activeIndex;
   }

   public void setActiveIndex(int activeIndex) {
      synchronized (this) {
         this.activeIndex = activeIndex;
      }
      fire(Property.ACTIVE_INDEX);
   }

   /******** SCOPES *******************************************************************************************/

   /**
    * Holds back the notifications of changes until the scope ends. Scopes nest.
    *
    * @param id the scope, given again to {@link #endScope(String)}
    */
   public void beginScope(String id) {
      FxThreads.runAndWaitSafely(() -> scopes.add(id));
   }

   /** Ends a scope; once no scope is left, the changes held back are told. */
   public void endScope(String id) {
      FxThreads.runAndWaitSafely(() -> {
         scopes.remove(id);
         if (scopes.isEmpty()) {
            final Property[] changes = pending.toArray(new Property[0]);
            pending.clear();
            Arrays.stream(changes).forEach(this::fireChanged);
         }
      });
   }

   private void fire(Property... changes) {
      FxThreads.runAndWaitSafely(() -> {
         if (scopes.isEmpty()) {
            Arrays.stream(changes).forEach(this::fireChanged);
         } else {
            pending.addAll(Arrays.asList(changes));
         }
      });
   }
}
