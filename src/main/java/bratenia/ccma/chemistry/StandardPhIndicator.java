package bratenia.ccma.chemistry;

import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * A pH indicator whose peaks move with the pH by the Henderson-Hasselbalch equation: each peak stands at
 * {@code (acid + base * 10^(pH - pka)) / (1 + 10^(pH - pka))} ppm, between its shift in acid ("acidN") and in base
 * ("baseN"). The pH read from several peaks is their mean.
 */
final class StandardPhIndicator extends PhIndicator {

    private final int peakCount;

    private StandardPhIndicator(String name, Map<String, Double> constants, DoubleRange range, int peakCount) {
        super(name, constants, range);
        this.peakCount = peakCount;
    }

    @Override
    public int getWavelengthCount() {
        return peakCount;
    }

    @Override
    public PhValue fromAbsorbances(final double[] values) {
        if (values == null || values.length != peakCount) {
            throw new IllegalArgumentException();
        }

        final double pka = getConstant("pka");
        double sum = 0.0;
        for (int i = 0; i < peakCount; i++) {
            final double acid = getConstant("acid" + i);
            final double base = getConstant("base" + i);
            final double ratio = (values[i] - acid) / (base - values[i]);
            if (!(ratio > 0.0) || Double.isInfinite(ratio)) {
                return null;
            }
            sum += pka + Math.log10(ratio);
        }

        final double pH = sum / peakCount;
        return getRange() == null || getRange().contains(pH) ? new PhValue(pH) : null;
    }

    @Override
    public double[] toAbsorbances(PhValue pH) {
        if (pH == null) {
            throw new IllegalArgumentException();
        }

        final double ratio = Math.pow(10, pH.getValue() - getConstant("pka"));
        final double[] result = new double[peakCount];
        for (int i = 0; i < peakCount; i++) {
            result[i] = (getConstant("acid" + i) + getConstant("base" + i) * ratio) / (1 + ratio);
        }
        return result;
    }

    /** @return imidazole: its H2 and H4/H5 peaks, pKa 6.95 */
    static PhIndicator createFirstIndicator() {
        final Map<String, Double> constants = Maps.newHashMap();
        constants.put("pka", 6.95);
        constants.put("acid0", 8.64);
        constants.put("base0", 7.72);
        constants.put("acid1", 7.44);
        constants.put("base1", 7.07);
        return new StandardPhIndicator("Imidazole", constants, new DoubleRange(5.5, 8.5), 2);
    }

    /** @return formate: its single peak, pKa 3.75 */
    static PhIndicator createSecondIndicator() {
        final Map<String, Double> constants = Maps.newHashMap();
        constants.put("pka", 3.75);
        constants.put("acid0", 8.22);
        constants.put("base0", 8.45);
        return new StandardPhIndicator("Formate", constants, new DoubleRange(2.5, 5.0), 1);
    }
}
