package bratenia.ccma.spinsim;

import static bratenia.ccma.chemistry.FrequencyUnit.HZ;
import static bratenia.ccma.chemistry.FrequencyUnit.PTS;

import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.log.Log;

//----------------------------------------------------------------------
final class DcSpinSimulation {
    private static final int MAX_TRANSITIONS = 5000;
    private static final double EPSILON = 0.0000001;



    //----------------------------------------------------------------------
    private static class DcInput {
        public final int spinCount;
        public final int stateCount;
        public final double base;
        public final double[] offsets;
        public final double[] couplings;


        //----------------------------------------------------------------------
        public DcInput(SpinSystem aSystem, int aSpin, double k) {
            if (aSystem == null) {
                throw new IllegalArgumentException();
            }
            if ((aSpin < 0) || (aSpin >= aSystem.getSpinCount())) {
                throw new IllegalArgumentException();
            }
            if (k <= 0.0) {
                throw new IllegalArgumentException();
            }

            // build arrays of offsets from spin, and coupling values
            final double[] peaks = aSystem.getPeaks(aSpin);
            { // figure out how many different spins we've got, and the statecount
                int accCount = 0;
                for (int aSpinObj : (Iterable<Integer>) aSystem) {
                    final int n2 = aSpinObj;
                    if (aSystem.getCoupling(aSpin, n2) != 0.0) {
                        assert (n2 != aSpin) : "a cluster must have 0 coupling to itself!";
                        accCount += 1;
                    }
                }
                spinCount = accCount + peaks.length;
                stateCount = (int) Math.pow(2.0, spinCount);
            }

            // initialize arrays
            base = aSystem.getPosition(aSpin) * k;
            offsets = new double[spinCount];
            couplings = new double[spinCount];

            // copy over data
            int off = 0;
            for (int aSpinObj : (Iterable<Integer>) aSystem) {
                final int n = aSpinObj;
                // get coupling and make sure it's nice
                final double jval = aSystem.getCoupling(aSpin, n);
                assert (jval >= 0.0) : "negative jvals are never allowed!";

                // if it's non-zero, set the corresponding entry, then move to the next
                if (jval != 0.0) {
                    final double offset = aSystem.getPosition(n) * k - base;
                    offsets[off] = offset;
                    couplings[off] = jval;
                    off += 1;
                }
            }
            for (double elt : peaks) {
                offsets[off] = 0.0;
                couplings[off] = elt;
                off += 1;
            }
        }


    }



    //----------------------------------------------------------------------
    private static class DcTransitions {
        public final double[] energies;
        public final double[] weights;


        //----------------------------------------------------------------------
        public DcTransitions(int capacity) {
            energies = new double[capacity];
            weights = new double[capacity];
        }


    }



    //----------------------------------------------------------------------
    private DcSpinSimulation() {
        throw new UnsupportedOperationException();
    }


    //----------------------------------------------------------------------
    // Simulates the given cluster at the specified frequency
    static SpinSpectrum simulate(SpinSystem aSystem, PeakList aFreqDomain) {
        if (aSystem == null || aFreqDomain == null) {
            throw new IllegalArgumentException();
        }

        // compute some data
        SpinSpectrum spectrum = new SpinSpectrum(aSystem, aFreqDomain);
        double k = aFreqDomain.getMagnetFreq();

        // add the transitions of every spin to the spectrum
        for (int spinObj : (Iterable<Integer>) aSystem) {
            final int n = spinObj;
            final DcTransitions transitions = buildTransitions(new DcInput(aSystem, n, k));

            // get the transitions in the domain we want
            for (int i = 0; i < transitions.energies.length; i += 1) {
                final double freq = aFreqDomain.convert(HZ, PTS, transitions.energies[i]);
                spectrum.addTransition(n, transitions.weights[i], freq);
            }
        }

        // "lock" the spectrum, then hand it over
        spectrum.finish();
        return spectrum;
    }


    //----------------------------------------------------------------------
    // Figures out all the transitions for the given input
    private static DcTransitions buildTransitions(DcInput dc) {
        final int s = dc.spinCount;
        final int l = dc.stateCount;
        final double[] jvals = dc.couplings;
        final double[] omegas = dc.offsets;

        // data structures
        final DcTransitions transitions = new DcTransitions(Math.min(l, MAX_TRANSITIONS));
        final double[] uniqueVals = transitions.energies;
        final double[] uniqueWeights = transitions.weights;
        int uniqueCount = 0;

        // for every state in this transition...
        for (int i = 0; i < l; i += 1) {

            // build up the energy level information for this iteration
            double energy = dc.base;
            double weight = 100.0;

            // go through the bitmask, computing the energy and weight at each stage along the way
            for (int j = 0; j < s; j += 1) {
                final int field = (i >>> j & 1) == 0 ? -1 : 1;
                energy += ((double) field) * (jvals[j] / 2.0);
                // the pair weight is computed from the weight before halving
                weight = weight / 2.0
                        + DcSpinSimulation.pairWeight(omegas[j], jvals[j], weight, field < 0);
            }

            // add this data to the structure if energy doesn't match anything that's already there
            // first go through the list, looking for an equivalent
            boolean found = false;
            for (int j = 0; (j < uniqueCount) && !found; j += 1) {
                if (Math.abs(uniqueVals[j] - energy) < EPSILON) {
                    found = true;
                    uniqueWeights[j] += weight;
                }
            }
            // then add it if necessary
            if (!found) {
                if (uniqueCount >= uniqueWeights.length) {
                    Log.logObject("ERROR: EXCEEDED MAX NUMBER OF TRANSITIONS");
                    return transitions;
                }
                uniqueWeights[uniqueCount] = weight;
                uniqueVals[uniqueCount] = energy;
                uniqueCount += 1;
            }
        }

        // and return
        return transitions;
    }


    //----------------------------------------------------------------------
    // Gets the value for the field contributed by the given transition step
    private static final double pairWeight(double omega, double j, double intensity,
            boolean top) {
        double lower = 0.0;
        double upper = 0.0;
        if ((omega != 0.0) && (j != 0.0)) {
            if (omega < 0.0) {
                if (j < Math.abs(omega)) {
                    lower = (intensity / 2.0) * (j / Math.abs(omega));
                    upper = -(intensity / 2.0) * (j / Math.abs(omega));
                } else {
                    lower = -(intensity / 2.0) * (omega / j);
                    upper = (intensity / 2.0) * (omega / j);
                }
            } else {
                if (j < omega) {
                    lower = -(intensity / 2.0) * (j / omega);
                    upper = (intensity / 2.0) * (j / omega);
                } else {
                    lower = -(intensity / 2.0) * (omega / j);
                    upper = (intensity / 2.0) * (omega / j);
                }
            }
        }
        return top ? lower : upper;
    }


}// end dc1 simulation
