package bratenia.ccma.spinsim;

import bratenia.ccma.spectrum.PeakList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//----------------------------------------------------------------------
//Contains the result of a spin simulation.  Basically, this is the output structure for the spin
//simulation methods
public final class SpinSpectrum {
    private final List pending;
    private final double[][] transitions;
    private final double[] widths;

    private final double[] spinWeights;
    private boolean locked = false;


    //----------------------------------------------------------------------
    public static SpinSpectrum empty() {
        double[] defWidths = new double[0];
        return new SpinSpectrum(defWidths, new double[0][], defWidths);
    }


    //----------------------------------------------------------------------
    // Initializes the object to a state where it's not locked
    SpinSpectrum(SpinSystem system, PeakList freq) {
        this(SpinSpectrum.computeWidths(system, freq), null, null);
    }


    //----------------------------------------------------------------------
    private static double[] computeWidths(SpinSystem system, PeakList freq) {
        // param checking
        if ((system == null) || (freq == null)) {
            throw new IllegalArgumentException("received null argument");
        }

        // build and return the widths array
        final double[] ret = new double[system.getSpinCount()];
        for (int i = 0; i < ret.length; i += 1) {
            ret[i] = system.getWidth(i) * freq.getPointScale();
        }
        return ret;
    }


    //----------------------------------------------------------------------
    // Constructs an object from precomputed transitions and weights, or an unlocked one when
    // both are null
    private SpinSpectrum(double[] widths, double[][] tran, double[] specWeight) {
        // param checking
        if (widths == null) {
            throw new IllegalArgumentException();
        }
        for (double element : widths) {
            if (element <= 0.0 || Double.isInfinite(element) || Double.isNaN(element)) {
                throw new IllegalArgumentException("bad width");
            }
        }
        if ((tran == null) != (specWeight == null)) {
            throw new IllegalArgumentException("all or nothing violation");
        }

        final int length = widths.length;

        if ((tran != null) && (specWeight != null)) {
            pending = null;
            transitions = tran;
            // validation
            for (double[] elt : tran) {
                if (elt == null) {
                    throw new IllegalArgumentException();
                }
            }
            spinWeights = specWeight;
            locked = true;
        } else {
            pending = new ArrayList<List<double[]>>(length);
            for (int i = 0; i < length; i += 1) {
                pending.add(new LinkedList<double[]>());
            }
            transitions = new double[length][];
            spinWeights = new double[length];
        }

        // do last instance parts
        this.widths = new double[length];
        System.arraycopy(widths, 0, this.widths, 0, length);
    }


    //----------------------------------------------------------------------
    // Adds a new transition to the output array
    void addTransition(int spin, double amplitude, double offset) {
        assert !locked;

        // param checking
        if ((spin < 0) || (spin >= pending.size())) {
            throw new IllegalArgumentException();
        }

        // and add the transition to the given spin list, and update the weight
        if (amplitude > 0.0) {
            final double[] data = new double[2];
            data[0] = offset;
            data[1] = amplitude;
            ((List<double[]>) pending.get(spin)).add(data);
            spinWeights[spin] += amplitude;
        }
    }


    //----------------------------------------------------------------------
    void finish() {
        assert !locked;
        locked = true;

        // build the weighting factor
        double weightingFactor = 0.0;
        for (double elt : spinWeights) {
            weightingFactor += elt;
        }
        weightingFactor = weightingFactor == 0.0 ? 1.0 : (double) spinWeights.length
                / weightingFactor;

        // now create the data array for the transition with the given weighting factor
        int spin = 0;
        for (List<double[]> elt : (List<List<double[]>>) pending) {
            transitions[spin] = new double[elt.size() * 2];
            int index = 0;
            for (double[] elt2 : elt) {
                transitions[spin][index++] = elt2[0];
                transitions[spin][index++] = elt2[1] * weightingFactor;
            }

            // clear up the pending and advance the spin pointer
            elt.clear();
            spin += 1;
        }
        pending.clear();
    }


    //----------------------------------------------------------------------
    public int getSpinCount() {
        assert locked : "object isn't locked down";
        return transitions.length;
    }


    //----------------------------------------------------------------------
    public int getTransitionCount(int aSpin) {
        // asserts
        assert locked : "object isn't locked down";
        // if the target is negative, then return all the transitions for all spins
        if (aSpin >= 0) {
            assert this.transitions[aSpin].length >= 0;
            return this.transitions[aSpin].length / 2;
        }

        int ret = 0;
        for (double[] aTransitionsObj : transitions) {
            final double[] t = aTransitionsObj;
            ret += t.length / 2;
        }
        return ret;
    }


    //----------------------------------------------------------------------
    public double getIntensity(int spin, int transition) {
        return transitions[spin][transition * 2 + 1];
    }


    //----------------------------------------------------------------------
    public double getFrequency(int spin, int transition) {
        return transitions[spin][transition * 2];
    }


    //----------------------------------------------------------------------
    public double getWidth(int spin) {
        return widths[spin];
    }


    //----------------------------------------------------------------------
    @Override
    public String toString() {
        return "[ " + getSpinCount() + " spins, " + getTransitionCount(-1) + " transitions ]";
    }

}// end SpinSpectrum class
