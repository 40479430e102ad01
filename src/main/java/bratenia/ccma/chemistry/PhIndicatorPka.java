/*
 * Single-wavelength indicator built on the pKa relation pH = pKa + log10((dmin − A)/(A − dmax)).
 * toAbsorbances is its inverse, A = (dmin + dmax·r)/(1 + r) with r = 10^(pH − pKa). Both
 * directions read the constants "pka", "dmin" and "dmax", which createDefault sets, and
 * fromAbsorbances also drops results outside the indicator's range.
 */
package bratenia.ccma.chemistry;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Maps;

import java.util.Map;

final class PhIndicatorPka extends PhIndicator {

    private PhIndicatorPka(String name, Map map, DoubleRange range) {
        super(name, map, range);
    }

    @Override
    public PhValue fromAbsorbances(final double[] values) {

        // Unboxing works because createDefault puts these three names in the map.
        double pka = this.getConstant("pka");
        double dmin = this.getConstant("dmin");
        double dmax = this.getConstant("dmax");

        PhValue result = null;

        // Only the first absorbance is used, which matches getWavelengthCount returning 1.
        double a = values[0];

        // Because of the strict bounds, an absorbance equal to either limit or outside them gives
        // null, and the log's argument is positive.
        if (dmax < a && dmin > a) {
            final double tmpA = (dmin - a) / (a - dmax);
            if (tmpA > 0) {
                final double tmpB = Math.log10(tmpA);
                final double tmpC = pka + tmpB;
                result = new PhValue(tmpC);
            }
        }

        // A pH computed outside the indicator's range is thrown away. For the default indicator
        // that range is 5.0 to 7.5.
        if (result != null) {
            DoubleRange range = this.getRange();
            // A null range means no filtering.
            if (range != null) {
                if (!range.contains(result.getValue()))
                    result = null;
            }
        }

        return result;
    }

    @Override
    public double[] toAbsorbances(PhValue pH) {

        if (pH == null)
            throw new IllegalArgumentException();

        double[] result = new double[1];

        double pka = this.getConstant("pka");
        double dmin = this.getConstant("dmin");
        double dmax = this.getConstant("dmax");

        // Worked example: at pH equal to pka, r = 1 and A = (0.22064921 + 0.18980099)/2 =
        // 0.2052251, and fromAbsorbances maps that A back to a ratio of 1, a log of 0, and pH =
        // pka.
        final double tmpA = Math.pow(10, pH.getValue() - pka);
        final double tmpB = dmin + (dmax * tmpA);
        final double tmpC = tmpA + 1;
        final double tmpD = tmpB / tmpC;

        result[0] = tmpD;

        return result;
    }

    @Override
    public int getWavelengthCount() {
        return 1;
    }

    /**
     * Called by the PhIndicator initializer for THIRD_INDICATOR.
     */
    protected static PhIndicator createDefault() {

        final String name = UiStrings.pHIndicatorDFTMP$;

        Map<String, Double> constants = Maps.newHashMap();
        constants.put("pka", 6.25083652);
        constants.put("dmin", 0.22064921);
        constants.put("dmax", 0.18980099);

        final DoubleRange range = new DoubleRange(5.0, 7.5);

        PhIndicator indicator = new PhIndicatorPka(name, constants, range);

        return indicator;
    }
}
