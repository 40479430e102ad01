/*
 * Represents a millimolar concentration as an immutable value with a boolean flag. Static
 * factories convert micromolar or mg/dL input and replace an unflagged zero with the shared ZERO
 * instance. The constructor turns NaN and anything below 1e-6 into 0.0. UNKNOWN is recognized only
 * by identity and orders below every other instance. Equality, hashing and ordering all go through
 * compareWith.
 */
package bratenia.ccma.chemistry;

import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

/**
 * Immutable
 */
public final class Concentration implements Comparable {

    public static final DoubleRange VALID_RANGE = new DoubleRange(0, 5000);

    private static final double               SMALLEST_NONZERO_CONCENTRATION = 1e-6;

    /**
     * UNKNOWN holds the same value and flag as ZERO but is told apart by identity, so it never
     * equals ZERO.
     */
    public static final Concentration UNKNOWN = new Concentration(0.0, false);

    public static final Concentration ZERO    = new Concentration(0.0, false);

    public static final Concentration    MAXIMUM   = new Concentration(VALID_RANGE.upperBound(), false);

    public static final Concentration of(double value) {
        return of(value, false);
    }

    public static final Concentration of(double value, boolean flag) {

        Concentration concentration = new Concentration(value, flag);

        // A freshly built instance is never UNKNOWN, so this test matches only an unflagged zero
        // and swaps in the shared ZERO; a flagged zero stays a new instance.
        if (concentration.equals(ZERO))
            concentration = ZERO;

        return concentration;
    }

    public static final Concentration ofMicromolar(double value, boolean flag) {

        // Micromolar is divided by 1000, so 250 µM gives 0.25 mM.
        Concentration concentration = new Concentration(value / 1000.0, flag);

        if (concentration.equals(ZERO))
            concentration = ZERO;

        return concentration;

    }

    public static final Concentration ofMgPerDl(double conc, MolecularWeight molecularWeight, boolean flag) {

        Preconditions.checkNotNull(molecularWeight);

        // An unknown weight yields UNKNOWN and discards the flag.
        if (molecularWeight.isUnknown())
            return UNKNOWN;

        // mg/dL becomes mM as 10 * conc / weight, for example 90 mg/dL at weight 180 gives 900 /
        // 180 = 5.0.
        Concentration concentration = new Concentration((10 * conc) / molecularWeight.getValue(), flag);

        if (concentration.equals(ZERO))
            concentration = ZERO;

        return concentration;
    }

    public static final Concentration ofUnit(double conc, ConcentrationUnit unit, MolecularWeight mw, boolean flag) {

        // This switch is intended to be complete
        switch (unit) {

            case MMOL_PER_LITRE:
                return of(conc, flag);

            case MICROMOL_PER_LITRE:
                return ofMicromolar(conc, flag);

            case MG_PER_DLITRE:
                return ofMgPerDl(conc, mw, flag);
        }

        // Reached only if a unit constant has no case above; a null unit throws
        // NullPointerException at the switch instead.
        throw new IllegalStateException("unrecognized unit!");
    }

    private final double  value;
    private final boolean flag;

    private Concentration(double value, boolean flag) {

        if (Double.isNaN(value))
            value = 0.0;

        value = VALID_RANGE.clamp(value);

        // Applied after clamping, so any value below 1e-6, negatives included, is stored as 0.0;
        // for example 5e-7 becomes 0.0.
        if (value < SMALLEST_NONZERO_CONCENTRATION)
            value = 0.0;

        this.value = value;
        this.flag = flag;
    }

    public double getValue() {
        return value;
    }

    public double getMicromolar() {
        return value * 1000.0;
    }

    public double toMgPerDl(MolecularWeight mw) {

        Preconditions.checkNotNull(mw);

        if (mw.isUnknown())
            return 0.0;

        // Inverse of ofMgPerDl: 5.0 mM at weight 180 gives 5.0 * 180 / 10 = 90 mg/dL; an unknown
        // weight gives 0.0 rather than UNKNOWN.
        return (this.getValue() * mw.getValue()) / 10.0;
    }

    public double getValueIn(ConcentrationUnit unit, MolecularWeight mw) {

        Preconditions.checkNotNull(unit);

        // This switch is intended to be complete
        switch (unit) {
            case MMOL_PER_LITRE:
                return this.getValue();

            case MICROMOL_PER_LITRE:
                return this.getMicromolar();

            case MG_PER_DLITRE:
                return this.toMgPerDl(mw);
        }

        throw new IllegalStateException("unrecognized unit!");
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    public boolean isZero() {
        return value == 0.0;
    }

    public boolean isFlagged() {
        return flag;
    }

    // Standard comparable
    public int compareWith(Concentration that) {

        // UNKNOWN sorts below every known value, even ZERO, and compares equal only to itself.
        if (this == UNKNOWN)
            return that == UNKNOWN ? 0 : -1;
        else if (that == UNKNOWN)
            return 1;

        int cmp = Double.compare(this.getValue(), that.getValue());

        // Handle the (special) case if one is flagged and the other is not. Technically, we consider
        // a non-flagged ZERO to be less than a flagged ZERO.
        if (cmp == 0 && this.isFlagged() != that.isFlagged())
            cmp = this.isFlagged() ? 1 : -1;

        return cmp;
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if (o instanceof Concentration) {
            result = 0 == this.compareWith((Concentration) o);
        }

        return result;
    }

    @Override
    public int hashCode() {

        if (this == UNKNOWN)
            return 1337;

        // Equal instances share value and flag, so they hash alike; the factor 13 separates
        // flagged from unflagged values except at zero, where both give 0.
        int hash = Float.floatToIntBits((float) value) * (flag ? 1 : 13);

        return hash;
    }

    @Override
    public String toString() {

        if (isUnknown())
            return "??";

        // Rounds to four decimals, so 0.123456 prints as 0.1235 followed by the millimolar display
        // name.
        return Double.toString(Math.round(getValue() * 10000.0) / 10000.0) + " " +
                ConcentrationUnit.MMOL_PER_LITRE.getDisplayName();

    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a Concentration throws ClassCastException.
        return compareWith((Concentration) o);
    }
}
