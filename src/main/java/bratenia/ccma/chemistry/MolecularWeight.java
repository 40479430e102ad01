/*
 * Holds a checked molecular weight in daltons, plus a shared UNKNOWN instance that is told apart
 * by reference, not by its stored number. The constructor rejects NaN, infinite and out-of-range
 * input, so every instance holds a value inside VALID_RANGE. getValue and toString handle UNKNOWN
 * on their own, while ordering, equality and hashing all go through compareWith, which puts
 * UNKNOWN before every known weight.
 */
package bratenia.ccma.chemistry;

import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

/**
 * Carries an immutable mol weight. If unknown, references a static UNKNOWN instance.
 */
public final class MolecularWeight implements Comparable {

    public static final DoubleRange VALID_RANGE = new DoubleRange(0.001, 100000.0);

    public static final MolecularWeight UNKNOWN = new MolecularWeight(99979.23212442323);

    // Immutable fields
    private final double value;

    public MolecularWeight(double value) {

        // Each failed check throws IllegalArgumentException from Guava Preconditions, so no object
        // is built from bad input.
        Preconditions.checkArgument(!Double.isNaN(value));
        Preconditions.checkArgument(!Double.isInfinite(value));
        Preconditions.checkArgument(VALID_RANGE.contains(value));

        this.value = value;
    }

    public MolecularWeight(Number value) {
        // A null Number throws NullPointerException when doubleValue is called on it.
        this(value.doubleValue());
    }

    /**
     * Conveniently unwraps itself.
     * 
     * @throws UnsupportedOperationException if this is the UNKNOWN instance.
     */
    public double getValue() {

        if (isUnknown())
            throw new UnsupportedOperationException("can't convert UNKNOWN mol weight into a double.");

        return value;
    }

    public boolean isUnknown() {
        // This compares references, so a weight built separately from the same number is still a
        // known weight.
        return this == UNKNOWN;
    }

    // Standard comparable
    public int compareWith(MolecularWeight that) {

        // For example, UNKNOWN compared with 18.0 Da gives -1 and the reverse gives 1, so UNKNOWN
        // always sorts first, and two UNKNOWN references compare as 0.
        if (this == UNKNOWN)
            return that == UNKNOWN ? 0 : -1;
        else if (that == UNKNOWN)
            return 1;

        return Double.compare(value, that.value);
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if (o instanceof MolecularWeight) {
            result = 0 == this.compareWith((MolecularWeight) o);
        }

        return result;
    }

    @Override
    public int hashCode() {

        if (this == UNKNOWN)
            return 1337;

        // Equal doubles have the same float bits, so equal weights get the same hash; different
        // doubles that round to one float share a hash, which the hashCode contract allows.
        int hash = Float.floatToIntBits((float) value);

        return hash;
    }

    @Override
    public String toString() {

        if (isUnknown())
            return "??";

        return Double.toString(value) + " Da";
    }

    @Override
    public int compareTo(Object o) {
        // Anything that is not a MolecularWeight fails the cast with ClassCastException.
        return compareWith((MolecularWeight) o);
    }
}
