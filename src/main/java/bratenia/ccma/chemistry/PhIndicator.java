/*
 * Base type for pH indicators that turn measured absorbances into a pH value and back, each with a
 * name, named numeric constants and a pH range. Subclasses supply both conversions and the number
 * of wavelengths they read. The three shared indicators are built by factory methods when the
 * class is initialized and are collected in ALL_INDICATORS.
 */
package bratenia.ccma.chemistry;

import bratenia.utils.range.DoubleRange;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public abstract class PhIndicator {

    public static final PhIndicator     FIRST_INDICATOR   = StandardPhIndicator.createFirstIndicator();

    public static final PhIndicator     SECOND_INDICATOR  = StandardPhIndicator.createSecondIndicator();

    public static final PhIndicator     THIRD_INDICATOR   = PhIndicatorPka.createDefault();

    /**
     * Holds first, second and third in that order.
     */
    public static final PhIndicator[] ALL_INDICATORS    = new PhIndicator[] {
            FIRST_INDICATOR, SECOND_INDICATOR, THIRD_INDICATOR };

    private final String                      name;
    private final Map<String, Double>         constants;
    private final DoubleRange           range;

    protected PhIndicator(String name, Map<String, Double> constants, DoubleRange range) {
        this.name = name;
        // Copying into an immutable map keeps later changes to the caller's map out of the
        // indicator, and Guava's copyOf rejects null keys or values.
        this.constants = ImmutableMap.copyOf(constants);
        this.range = range;
    }

    public DoubleRange getRange() {
        return range;
    }

    /**
     * Returns null for a name with no constant, so a caller that unboxes the result must ask only
     * for names the subclass defines.
     */
    public Double getConstant(String s) {
        if (s == null)
            throw new IllegalArgumentException();
        else
            return constants.get(s);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "[PHIndicator: " + name + "]";
    }
    
    public abstract int getWavelengthCount();

    /**
     * values should hold getWavelengthCount absorbances, and an implementation may return null
     * when it can derive no pH.
     */
    public abstract PhValue fromAbsorbances(final double[] values);

    public abstract double[] toAbsorbances(PhValue pH);

}
