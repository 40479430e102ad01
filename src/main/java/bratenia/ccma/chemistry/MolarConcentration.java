/*
 * Holds an immutable molar amount that, unlike Concentration, is not clamped or flagged and may be
 * negative. UNKNOWN is identity-based and sorts below every other value. The factory snaps
 * magnitudes under 1e-6 to zero and returns the shared ZERO for them.
 */
package bratenia.ccma.chemistry;

import com.google.common.base.Preconditions;

/**
 * Immutable
 */
public final class MolarConcentration implements Comparable {

    public static final MolarConcentration UNKNOWN = new MolarConcentration(0.0);

    public static final MolarConcentration ZERO    = new MolarConcentration(0.0);

    public static final MolarConcentration of(double value) {

        MolarConcentration concentration = new MolarConcentration(value);

        // The new instance is never UNKNOWN, so this matches only a zero value; for example
        // of(-4e-7) returns ZERO.
        if (concentration.equals(ZERO))
            concentration = ZERO;

        return concentration;
    }

    // Immutable fields
    private final double                   value;

    private MolarConcentration(double value) {

        // Guava's checkArgument rejects NaN and infinities with IllegalArgumentException.
        Preconditions.checkArgument(!Double.isNaN(value));
        Preconditions.checkArgument(!Double.isInfinite(value));

        // The absolute value is tested, so both 5e-7 and -5e-7 become 0.0.
        if (Math.abs(value) < 1e-6)
            value = 0.0;

        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public boolean isUnknown() {
        return this == UNKNOWN;
    }

    public boolean isZero() {
        return value == 0.0;
    }

    // Standard comparable
    public int compareWith(MolarConcentration that) {

        // UNKNOWN orders below every known value and equals only itself, though it holds 0.0 like
        // ZERO.
        if (this == UNKNOWN)
            return that == UNKNOWN ? 0 : -1;
        else if (that == UNKNOWN)
            return 1;

        return Double.compare(this.getValue(), that.getValue());
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if (o instanceof MolarConcentration) {
            result = 0 == this.compareWith((MolarConcentration) o);
        }

        return result;
    }

    @Override
    public int hashCode() {

        if (this == UNKNOWN)
            return 1337;

        int hash = Float.floatToIntBits((float) value);

        return hash;
    }

    @Override
    public String toString() {

        if (isUnknown())
            return "??";

        // Printed with four decimal places and the millimolar display name, the same format
        // Concentration uses.
        return Double.toString(Math.round(getValue() * 10000.0) / 10000.0) + " " +
                ConcentrationUnit.MMOL_PER_LITRE.getDisplayName();

    }

    @Override
    public int compareTo(Object o) {
        return compareWith((MolarConcentration) o);
    }
}
