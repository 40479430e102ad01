package bratenia.ccma.format;

import bratenia.utils.ObjectUtils;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * Formats numbers so that they render to a given number of significant digits, and automatically
 * adapts to use scientific notation for numbers that would otherwise need more digits than a
 * configurable threshold.
 */
public class SignificantFormat extends DecimalFormat {
    private int significantDigits = 2;
    private Double value = null;
    private int exponentThreshold = 99;

    /**
     * Construct and configure an {@code SignificantFormat} with default behavior.
     */
    public SignificantFormat() {
        updatePattern(0.);
        setGroupingUsed(false);
    }

    public SignificantFormat(int significantDigits, int exponentThreshold) {
        this();
        setSignificantDigits(significantDigits);
        setExponentThreshold(exponentThreshold);
    }

    /**
     * Format a double quantity to a {@code StringBuffer}.
     * {@inheritDoc}
     */
    @Override
    public StringBuffer format(double number, StringBuffer dest, FieldPosition pos) {
        if (value == null) {
            updatePattern(number);
        }
        return super.format(number, dest, pos);
    }

    /**
     * Format a long quantity to a {@code StringBuffer}.
     * {@inheritDoc}
     */
    @Override
    public StringBuffer format(long number, StringBuffer dest, FieldPosition pos) {
        if (value == null) {
            updatePattern((double) number);
        }
        return super.format(number, dest, pos);
    }

    /**
     * Specify the number of significant digits to show in formatted numbers.
     * @param significantDigits the desired number of significant digits. Required to be positive.
     */
    public void setSignificantDigits(int significantDigits) {
        if (significantDigits < 1) {
            throw new IllegalArgumentException();
        }
        this.significantDigits = significantDigits;
        if (value != null) {
            updatePattern(value);
        }
    }

    /**
     * Specify the number of digits beyond which scientific notation is used to render numbers.
     * @param exponentThreshold the number of digits to format numbers, beyond which they switch to
     *        a scientific (E) format. Required to be nonnegative.
     */
    public void setExponentThreshold(int exponentThreshold) {
        if (exponentThreshold < 0) {
            throw new IllegalArgumentException();
        }
        this.exponentThreshold = exponentThreshold;
        if (value != null) {
            updatePattern(value);
        }
    }

    /**
     * Specifies the number that determines whether scientific notation is used to render numbers or
     * not. Generally this number would be one of the most extreme to be formatted by this
     * {@code SignificantFormat}.
     * @param value the anchor number, or null to derive the pattern from each formatted number.
     */
    public void setValue(Double value) {
        if (!ObjectUtils.areEqual(value, this.value)) {
            this.value = value;
            if (value != null) {
                updatePattern(value);
            }
        }
    }

    /**
     * Finds the number of fraction digits to maintain (on the right side of the decimal point) for
     * the supplied number of significant digits.
     * @param significantDigits the desired number of significant digits to be rendered. Can be any
     *        value, but results are only sensical for positive values.
     * @param value the number to be formatted. May be any value (including infinity).
     * @return the number of fraction digits to keep in order to display (at least)
     *         {@code significantDigits} to render {@code value}. No fractional digits are allowed
     *         for &le;0 {@code significantDigits}, and {@code significantDigits} fraction digits
     *         are kept if {@code value == 0.}.
     */
    protected int computeFractionDigits(int significantDigits, double value) {
        int result;
        if (significantDigits <= 0) {
            result = 0;
        } else if (value == 0.) {
            result = significantDigits;
        } else {
            result = Math.max(0, significantDigits - (exponentOf(value) + 1));
        }
        return result;
    }

    /**
     * Finds the exponent of a number when scaled for rendering in scientific notation.
     * @param value the number whose exponent is sought. Can be any finite value (including 0.).
     * @return the floor of log10(abs({@code value})), as an int, so that
     *         10^{@code exponentOf(value)} &le; abs({@code value}) &lt;
     *         10^{@code exponentOf(value) + 1}. For 0, a result of 0 is defined. <b>Note:</b>
     *         Results for infinite values are undefined.
     */
    protected int exponentOf(double value) {
        if (value == 0.) {
            return 0;
        }
        return (int) Math.floor(Math.log10(Math.abs(value)));
    }

    /**
     * Updates the fraction digits and format pattern (i.e. standard vs. E format) for an anchor
     * number {@code value}.
     * @param value the anchor number (most significant value) for this {@code SignificantFormat}.
     *        May be any value, but must be non-<code>null</code>.
     */
    private void updatePattern(Double value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int fractionDigits = computeFractionDigits(this.significantDigits, value);
        boolean useE = fractionDigits + Math.max(1, exponentOf(value) + 1) > this.exponentThreshold;
        if (useE) {
            applyPattern("0.#E0");
            assert significantDigits >= 1; // guaranteed by setter and constructor
            setMaximumFractionDigits(significantDigits - 1);
            setMinimumFractionDigits(significantDigits - 1);
        } else {
            applyPattern("0.#");
            setMaximumFractionDigits(fractionDigits);
            setMinimumFractionDigits(fractionDigits);
        }
    }
}
