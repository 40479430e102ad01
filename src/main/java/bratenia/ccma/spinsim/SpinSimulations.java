/*
 * Routes a spin system and frequency-domain peak list to the simulation matching the chosen
 * algorithm and returns the resulting spectrum.
 */
package bratenia.ccma.spinsim;

import bratenia.ccma.spectrum.PeakList;

//----------------------------------------------------------------------
//Our friend who exposes spin simulation algorithms
public final class SpinSimulations {

    private SpinSimulations() {
    }

    public static SpinSpectrum simulate(SpinSystem aCopie, PeakList aFreqDomain,
            SpinSimAlgorithm anAlgo) {
        SpinSpectrum ret;
        // A null algorithm makes this switch throw NullPointerException before any simulation
        // runs.
        switch (anAlgo) {
        case JDR1:

            ret = JdrSpinSimulation.simulate(aCopie, aFreqDomain);
            break;

        case DC1:
            ret = DcSpinSimulation.simulate(aCopie, aFreqDomain);
            break;

        // Only reached by an enum constant that has no case above.
        default:
            throw new IllegalArgumentException("Unknown spinsim algorithm");
        }
        // Checked only when assertions are enabled; a null result otherwise passes through.
        assert ret != null;
        return ret;
    }

}
