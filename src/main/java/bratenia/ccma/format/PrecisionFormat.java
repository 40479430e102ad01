package bratenia.ccma.format;

import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.MolarConcentration;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.utils.ObjectUtils;

import java.text.DecimalFormat;

/**
 * Provides appropriate fixed-point formatting of numbers based on the units of measure customarily
 * used with them.
 */
public final class PrecisionFormat extends DecimalFormat {
    private Object unitValue = null;

    public PrecisionFormat(Object unitValue) {
        setUnitValue(unitValue);
        setGroupingUsed(false);
    }

    /**
     * Set the units of measure for numbers formatted using this object. The supplied units of
     * measure configure the formatter to use the appropriate number of decimal places, so that
     * different (arbitrary) formatters do not need to be used for different units of measure.
     * Numbers formatted after a call to this method will have the correct number of decimal places
     * (if the call does in fact change the number of decimal places included.)
     * @param unitValue the new units of measure for this formatter. It is okay (and sometimes
     *        expected) for the new units of measure to be equal to the old ones. In this case, the
     *        precision of the formatter is not altered.
     */
    public void setUnitValue(Object unitValue) {
        if (!ObjectUtils.areEqual(unitValue, this.unitValue)) {
            int digits = digitsFor(unitValue);
            assert digits >= 0;
            this.unitValue = unitValue;
            setMinimumFractionDigits(digits);
            setMaximumFractionDigits(digits);
        }
    }

    /**
     * Infers the number of digits of precision required by the supplied units of measure.
     * @param unitValue the abstract units of measure for a numerical quantity.
     * @return the number of digits to the right of the decimal point that should be retained while
     *         formatting numbers with units of measure like unitValue. The result is always
     *         nonnegative.
     */
    private static final int digitsFor(Object unitValue) {
        int digits = 0;
        if (unitValue instanceof Number) {
            digits = Math.max(0, ((Number) unitValue).intValue());
            digits = Math.min(99, digits);
        } else if (unitValue instanceof MolarConcentration ||
                unitValue == MolarConcentration.class) {
            digits = 4;
        } else if (unitValue instanceof ConcentrationUnit) {
            switch ((ConcentrationUnit) unitValue) {
                case MICROMOL_PER_LITRE:
                    digits = 1;
                    break;
                case MMOL_PER_LITRE:
                case MG_PER_DLITRE:
                    digits = 4;
                    break;
            }
        } else if (unitValue instanceof ScaleUnit) {
            switch ((ScaleUnit) unitValue) {
                case SI:
                    digits = 5;
                    break;
                case NI:
                    digits = 3;
                    break;
                case PTS:
                    digits = 2;
                    break;
            }
        } else if (unitValue instanceof FrequencyUnit) {
            switch ((FrequencyUnit) unitValue) {
                case PPM:
                    digits = 5;
                    break;
                case HZ:
                    digits = 2;
                    break;
                case PTS:
                    digits = 1;
                    break;
            }
        }
        return digits;
    }
}
