package bratenia.ccma.chemistry;

import bratenia.utils.range.DoubleRange;

import java.text.NumberFormat;

/**
 * An immutable PhValue object, which clients should use to describe the PH of each spectrum.
 * 
 */
public final class PhValue implements Comparable {

    public static final PhValue DEFAULT = new PhValue(Double.valueOf(7.0));
    public static final PhValue MINIMUM = new PhValue(Double.valueOf(0.0));
    public static final PhValue MAXIMUM = new PhValue(Double.valueOf(14.0));

    public static final DoubleRange VALID_RANGE = new DoubleRange(MINIMUM.getValue(), MAXIMUM.getValue());

    private static final NumberFormat formatter;

    static {
        formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
    }

    private double value;

    /**
     * Creates one of the special instances (DEFAULT, MINIMUM, MAXIMUM); the value is stored without clamping.
     */
    private PhValue(Double v) {
        value = v;
    }

    /**
     * General constructor; the value is clamped to the valid range.
     * 
     * @param v
     */
    public PhValue(double v) {
        setValue(v);
    }

    /**
     * Method called to parse and canonicalize a PH value.
     */
    public static PhValue parse(String text) {

        text = text.trim();

        if ("-".equals(text))
            return MINIMUM;
        else if ("+".equals(text))
            return MAXIMUM;
        else if ("??".equals(text))
            return DEFAULT;

        return new PhValue(Double.parseDouble(text));
    }

    /**
     * Stores the value clamped between MINIMUM and MAXIMUM.
     */
    private void setValue(double v) {

        if (v < MINIMUM.value)
            value = MINIMUM.value;
        else if (v > MAXIMUM.value)
            value = MAXIMUM.value;
        else
            value = v;
    }

    /**
     * Invoked to get the value of this PH.
     */
    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        String s = "[PHValue: ";

        if (this == DEFAULT)
            s += "DEFAULT";
        else if (this == MINIMUM)
            s += "MINIMUM";
        else if (this == MAXIMUM)
            s += "MAXIMUM";
        else
            s += formatter.format(getValue());

        s += "]";

        return s;
    }

    /**
     * Will format this value to something that the UI can use in a table.
     */
    public String formatValue() {
        return formatter.format(this.getValue());
    }

    public int compareWith(PhValue that) {
        return Double.compare(this.value, that.value);
    }

    @Override
    public boolean equals(final Object obj) {

        boolean result = false;

        if (obj instanceof PhValue) {
            PhValue that = (PhValue) obj;
            result = this.value == that.value;
        }

        return result;
    }

    @Override
    public int hashCode() {
        return (int) (value * 10000);
    }

    @Override
    public int compareTo(Object arg0) {
        return compareWith((PhValue) arg0);
    }

}
