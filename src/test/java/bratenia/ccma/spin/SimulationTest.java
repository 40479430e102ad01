/*
 * Simulates small spin systems with Simulation and checks their lines. A coupled pair gives
 * doublets split by the coupling under every SpinSimAlgorithm. Lines of two systems at one shift
 * add up in a PeakMapCurve. Seventeen protons in one system make it invalid.
 */
package bratenia.ccma.spin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.curve.PeakMapCurve;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spinsim.SpinSimAlgorithm;
import bratenia.ccma.spinsim.SpinSpectrum;

import com.google.common.collect.ImmutableMap;

import org.junit.jupiter.api.Test;

class SimulationTest {

    /** Two coupled spins 60 Hz apart at 600 MHz: each is a doublet split by the coupling. */
    @Test
    void aCoupledPairSplitsByItsCouplingWithBothAlgorithms() {
        JavaFX.initialize();
        final PeakList spectrum = PeakList.createDefault(600.0);
        final Simulation sim = new Simulation();
        sim.addSpinSystem(0);
        // The fourth argument is the shift in ppm. 1.0 and 1.1 ppm at 600 MHz lie 0.1 × 600 = 60
        // Hz apart, far more than the 7 Hz coupling.
        sim.insertSpinDefinition(0, 0, 1, 1.0, 1.0);
        sim.insertSpinDefinition(0, 1, 1, 1.1, 1.0);
        sim.setCoupling(0, 0, 1, 7.0);
        for (SpinSimAlgorithm algorithm : SpinSimAlgorithm.values()) {
            final SpinSpectrum lines = sim.simulateSubsystem(0, spectrum, algorithm);
            for (int spin = 0; spin < 2; spin++) {
                assertEquals(2, lines.getTransitionCount(spin), algorithm.name());
                // Line frequencies are in points, so both are converted to Hz before subtracting.
                // The absolute value makes the order of the two lines irrelevant.
                final double split = spectrum.convert(FrequencyUnit.PTS, FrequencyUnit.HZ, lines.getFrequency(spin, 0))
                        - spectrum.convert(FrequencyUnit.PTS, FrequencyUnit.HZ, lines.getFrequency(spin, 1));
                assertEquals(7.0, Math.abs(split), 1e-6, algorithm.name());
            }
        }
    }

    /** Two systems' lines at one shift but of different widths both count in the simulated curve. */
    @Test
    void linesAtOneShiftOfDifferentWidthsAreBothInTheCurve() {
        JavaFX.initialize();
        final PeakList spectrum = PeakList.createDefault(600.0);
        final Simulation sim = new Simulation();
        sim.addSpinSystem(0);
        sim.addSpinSystem(1);
        sim.insertSpinDefinition(0, 0, 1, 1.0, 1.0);
        // Same shift as system 0, but width 2.0 instead of 1.0.
        sim.insertSpinDefinition(1, 0, 1, 1.0, 2.0);
        // Both systems use the first algorithm, so only the width differs.
        final SpinSpectrum a = sim.simulateSubsystem(0, spectrum, SpinSimAlgorithm.values()[0]);
        final SpinSpectrum b = sim.simulateSubsystem(1, spectrum, SpinSimAlgorithm.values()[0]);
        final double at = a.getFrequency(0, 0);
        assertEquals(at, b.getFrequency(0, 0));
        // Both spectra get weight 1.0 in the curve.
        final PeakMapCurve curve = new PeakMapCurve(ImmutableMap.of(a, 1.0, b, 1.0), null);
        // At the shared frequency the curve must equal the sum of the two intensities, so neither
        // line hides the other.
        assertEquals(a.getIntensity(0, 0) + b.getIntensity(0, 0), curve.evaluate(at), 1e-9);
    }

    /** A spin system of more than 16 protons is too large for JDR1's states. */
    @Test
    void aSystemOfTooManyProtonsIsInvalid() {
        final Simulation sim = new Simulation();
        sim.addSpinSystem(0);
        // 9 + 8 makes 17 protons in one system.
        sim.insertSpinDefinition(0, 0, 9, 1.0, 1.0);
        sim.insertSpinDefinition(0, 1, 8, 2.0, 1.0);
        assertFalse(sim.isValid());
    }
}
