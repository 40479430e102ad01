package bratenia.ccma.spin.context;

import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spinsim.SpinSimAlgorithm;
import bratenia.ccma.spinsim.SpinSpectrum;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * The simulated spectra of a simulation's spin systems in the points of a peak list, with the amplitude each is
 * drawn at. Computed once, when made.
 */
public final class SpinSpectra {

   private final Simulation simulation;
   private final PeakList peakList;
   private final SpinSpectrum[] spectra;

   /**
    * @param simulation the simulation
    * @param peakList the spectrum whose points and scale the spectra are in
    * @param algorithm the simulation algorithm
    */
   public SpinSpectra(Simulation simulation, PeakList peakList, SpinSimAlgorithm algorithm) {
      this.simulation = simulation;
      this.peakList = peakList;
      spectra = new SpinSpectrum[simulation.getSpinCount()];
      for (int spin = 0; spin < spectra.length; spin++) {
         spectra[spin] = simulation.simulateSubsystem(spin, peakList, algorithm);
      }
   }

   /** @return the number of spectra, one per spin system */
   public int getCount() {
      return spectra.length;
   }

   /** @return the simulated spectrum of a spin system */
   public SpinSpectrum getSpectrum(int spin) {
      return spectra[spin];
   }

   /**
    * @return the height in points that a transition of intensity 1 of a spin system is drawn at: its scaling factor
    *    in points, or 1 for an absolute (not positive) scaling factor
    */
   public double getAmplitude(int spin) {
      final double scalingFactor = simulation.getScalingFactor(spin);
      return scalingFactor > 0.0 ? peakList.convertScale(ScaleUnit.SI, ScaleUnit.PTS, scalingFactor) : 1.0;
   }

   /** @return every spectrum with its amplitude, to draw their sum */
   public Map<SpinSpectrum, Double> getAmplitudes() {
      final Map<SpinSpectrum, Double> amplitudes = Maps.newLinkedHashMap();
      for (int spin = 0; spin < spectra.length; spin++) {
         amplitudes.put(spectra[spin], getAmplitude(spin));
      }
      return amplitudes;
   }
}
