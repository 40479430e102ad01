package bratenia.ccma.spinsim;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

//----------------------------------------------------------------------
//A spin system is a collection of n-spin objects that are coupled to one another, and it has an
//associated set of peak positions
public abstract class SpinSystem implements Iterable {
    // indexed by [spin#]
    private List spins;
    private double[] positions;
    // indexed by [highSpin#][lowSpin#]
    private double[][] couplings;
    // indexed by [spin#][peak#]
    private List peaks;
    // indexed by [spin#]
    private double[] widths;
    private int current = -1;
    private boolean locked = false;


    //----------------------------------------------------------------------
    // Sets the number of spins expected.
    protected void start(int spinHint) {
        assert !locked;
        // argument checking
        if (spinHint < 0) {
            throw new IllegalArgumentException();
        }

        // do initialization
        spins = new ArrayList<Integer>(spinHint);
        positions = new double[spinHint];
        widths = new double[spinHint];

        // Couplings are stored as a lower triangle: row i has i entries, one for each lower spin.
        // With spinHint 3 the rows have lengths 0, 1 and 2, and the diagonal is not stored.
        couplings = new double[spinHint][];
        for (int i = 0; i < spinHint; i += 1) {
            couplings[i] = new double[i];
        }
        peaks = new ArrayList<List<Double>>(spinHint);
    }


    //----------------------------------------------------------------------
    // Adds a new spin to the end of this spin system.
    protected void addSpin(double position, double width) {
        assert !locked;
        // argument checking
        assert spins != null : "you forgot to call start(int)";
        // Widths must be positive and finite, which getWidth relies on.
        if ((width <= 0.0) || (Double.isNaN(width)) || (Double.isInfinite(width))) {
            throw new IllegalArgumentException();
        }

        // advance the current index, record the spin's data and add an empty peak entry
        current += 1;
        spins.add(Integer.valueOf(current));
        // positions and widths are sized by spinHint and never grow, so an addSpin call beyond
        // spinHint throws ArrayIndexOutOfBoundsException here.
        positions[current] = position;
        widths[current] = width;
        // A null placeholder keeps peaks indexed by spin number. addPeak replaces it with a list
        // only when the first peak arrives.
        peaks.add(null);
    }


    //----------------------------------------------------------------------
    // Sets the coupling constant between the given spin and the current spin.  If the given spin
    // number is the same as the current one, then this function has no effect.
    protected void setCoupling(int spin, double coupling) {
        assert !locked;
        // argument checking
        if ((spin < 0) || (coupling < 0.0)) {
            throw new IllegalArgumentException();
        }

        // if we're trying to set it to the current one, then just return; it's always zero!
        if (spin == current) {
            return;
        }

        // now, determine minmax; even more checking!
        final int max = Math.max(current, spin);
        final int min = Math.min(current, spin);
        assert (min <= max);
        // Because of the triangular shape, min must be below max and max below spinHint. Before
        // any addSpin, current is -1, so min is -1 and this throws.
        if ((max < 0) || (max >= couplings.length) || (min < 0) || (min >= couplings[max].length)) {
            throw new IllegalArgumentException("invalid spin index");
        }

        // write the coupling
        couplings[max][min] = coupling;
    }


    //----------------------------------------------------------------------
    // Adds the given peak's offset to the peak list for the current spin
    protected void addPeak(double offset) {
        assert !locked;
        // argument checking
        if (offset < 0.0) {
            throw new IllegalArgumentException();
        }

        // hack: add a new list structure if necessary
        List peaklist = (List) peaks.get(current);
        if (peaklist == null) {
            peaklist = Lists.newLinkedList();
            peaks.set(current, peaklist);
        }

        // add it to the end
        peaklist.add(offset);
    }


    //----------------------------------------------------------------------
    // "locks" the spin system object down.  After locking, the spin system is declared complete,
    // and is ready "for action"
    protected void lock() {
        assert !locked;

        // Only these lists become unmodifiable. The arrays stay writable, and the mutators are
        // guarded only by assertions, which run only when assertions are enabled.
        spins = Collections.unmodifiableList(spins);
        peaks = Collections.unmodifiableList(peaks);

        assert !locked : "don't call this method twice";
        locked = true;
    }


    //----------------------------------------------------------------------
    // Get the number of spins in this structure
    public int getSpinCount() {
        assert (spins.size() >= 0);
        return spins.size();
    }


    //----------------------------------------------------------------------
    // Checks to see if any of the spins here have peaks defined for them.  If so, then the system
    // is asymetric and can't be treated with a "normal" spin simulator
    public boolean hasPeaks() {
        for (List aPeaksObj : (List<List>) peaks) {
            // if this spin has any peaks, then return true
            final List n2 = aPeaksObj;
            // A null or empty entry means that spin has no extra peaks.
            if (n2 != null && n2.size() > 0) {
                return true;
            }
        }

        // if we made it here, then we didn't find an entry on the peakslist, so return
        // false
        return false;
    }


    //----------------------------------------------------------------------
    // Returns the position for the given spin
    public double getPosition(int spin) {
        return positions[spin];
    }


    //----------------------------------------------------------------------
    public double getCoupling(int i, int j) {

        // normalize values
        if (i < j) {
            // The larger index goes first to match the triangular layout, so getCoupling(1, 2)
            // reads couplings[2][1].
            final int t = i;
            i = j;
            j = t;
        } else if (i == j) {
            // A spin's coupling with itself is never stored and is always reported as zero.
            return 0.0;
        }

        final double ret = couplings[i][j];
        assert (ret >= 0.0);
        return ret;
    }


    //----------------------------------------------------------------------
    // Returns the additional peaks we have for this spin
    public double[] getPeaks(int spin) {
        // argument handling
        if (spin < 0) {
            throw new IllegalArgumentException();
        }

        // get the internal data structure and construct the return data structure
        final List impl = (List) peaks.get(spin);
        final double[] ret;
        if (impl == null) {
            // A spin with no peaks gives an empty array, not null.
            ret = new double[0];
        } else {
            ret = new double[impl.size()];
            for (int i = 0; i < ret.length; i += 1) {
                ret[i] = (Double) impl.get(i);
            }
        }

        // and return
        return ret;
    }


    //----------------------------------------------------------------------
    public double getWidth(int spin) {
        assert widths[spin] > 0.0;
        return widths[spin];
    }


    //----------------------------------------------------------------------
    @Override
    public Iterator iterator() {
        // This iterates over spin indices 0 to n-1 as Integers. After lock, remove is unsupported.
        return spins.iterator();
    }

}// end spin system class
