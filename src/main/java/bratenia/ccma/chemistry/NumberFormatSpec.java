package bratenia.ccma.chemistry;

import bratenia.utils.math.MathUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A simple utility class that aggregates some of the numbers so that the client's ready to 'go'.
 */
public final class NumberFormatSpec {

    public static NumberFormatSpec ofInt(int minValue, int maxValue) {
        return new NumberFormatSpec(minValue, maxValue, 1, 9999, 0, 0, Integer.class);
    }

    public static NumberFormatSpec ofLong(long minValue, long maxValue) {
        return new NumberFormatSpec(minValue, maxValue, 1, 9999, 0, 0, Long.class);
    }

    public static NumberFormatSpec ofDouble(double minValue, double maxValue, int minFracDigits, int maxFracDigits) {

        minValue = MathUtils.roundDown(minValue, maxFracDigits);

        maxValue = MathUtils.roundUp(maxValue, maxFracDigits);

        return new NumberFormatSpec(minValue, maxValue, 1, 9999, minFracDigits, maxFracDigits, Double.class);
    }

    public static NumberFormatSpec copyWith(Number min, Number max, NumberFormatSpec copy) {

        if (copy == null)
            throw new IllegalArgumentException();

        int minIntDigits = copy.getMinIntDigits();
        int maxIntDigits = copy.getMaxIntDigits();
        int minFracDigits = copy.getMinFracDigits();
        int maxFracDigits = copy.getMaxFracDigits();
        Class type = copy.getType();

        NumberFormatSpec spec = new NumberFormatSpec(min, max, minIntDigits, maxIntDigits, minFracDigits, maxFracDigits,
                type);

        return spec;
    }

    // Bean values
    private final Number min;
    private final Number max;
    private final int    minIntDigits;
    private final int    maxIntDigits;
    private final int    minFracDigits;
    private final int    maxFracDigits;
    private final Class  type;

    private NumberFormatSpec(Number min, Number max, int minIntDigits, int maxIntDigits, int minFracDigits,
            int maxFracDigits, Class type) {

        if (minIntDigits < 0 || maxIntDigits < 0 || minFracDigits < 0 || maxFracDigits < 0)
            throw new IllegalArgumentException();

        if (min == null || max == null || type == null)
            throw new IllegalArgumentException();

        if (min.doubleValue() > max.doubleValue())
            throw new IllegalArgumentException();

        if (minIntDigits > maxIntDigits)
            throw new IllegalArgumentException();

        if (minFracDigits > maxFracDigits)
            throw new IllegalArgumentException();

        boolean isNumeric = type == Integer.class || type == Long.class || type == Float.class ||
                type == Double.class;

        if (!isNumeric)
            throw new IllegalArgumentException();

        this.min = min;
        this.max = max;
        this.minIntDigits = minIntDigits;
        this.maxIntDigits = maxIntDigits;
        this.minFracDigits = minFracDigits;
        this.maxFracDigits = maxFracDigits;
        this.type = type;

    }

    public NumberFormat createFormat() {

        NumberFormat format = new NormalizingDecimalFormat();

        format.setMinimumIntegerDigits(minIntDigits);
        format.setMaximumIntegerDigits(maxIntDigits);
        format.setMinimumFractionDigits(minFracDigits);
        format.setMaximumFractionDigits(maxFracDigits);
        format.setGroupingUsed(false);

        return format;

    }

    public int getMaxFracDigits() {
        return maxFracDigits;
    }

    public int getMaxIntDigits() {
        return maxIntDigits;
    }

    public int getMinFracDigits() {
        return minFracDigits;
    }

    public int getMinIntDigits() {
        return minIntDigits;
    }

    public Number getMax() {
        return max;
    }

    public Number getMin() {
        return min;
    }

    public Class getType() {
        return type;
    }
    
    private static class NormalizingDecimalFormat extends DecimalFormat {

        public NormalizingDecimalFormat() {
        }

        @Override
        public Number parse(String text, ParsePosition pos) {

            // Java's NumberFormat is a little obscure in the sense that it fails to consume leading whitespace
            // in a string before attempting to parse it. This only occurs when the provided parse position is 0
            // (i.e. they didn't traverse through the string). So, if that is the case, we will first normalize
            // the sequence by taking whitespace at the front of the string and simply offsetting the parse
            // position (instead of really editing the string).

            boolean noOffset = pos.getIndex() == 0;

            if (noOffset) {
                int offset = 0;
                while (offset < text.length() && Character.isWhitespace(text.charAt(offset)))
                    ++offset;
                if (offset != 0)
                    pos.setIndex(offset);
            }

            Number parsed = super.parse(text, pos);
            if (parsed == null && noOffset && pos.getIndex() != 0)
                pos.setIndex(0); // Failure - so reset to the start of the string

            // Normalize -0.0 to 0.0. This behavior can get introduced when rounding
            // to avoid displaying negative zero instead of just zero. So when parsing
            // those 'normalized values' we won't "notice" a change in a value when
            // all we've done is formatted it.
            if (parsed instanceof Float) {
                if (((Float) parsed).floatValue() == 0.0f)
                    parsed = 0.0f;
            } else if (parsed instanceof Double) {
                if (((Double) parsed).doubleValue() == 0.0)
                    parsed = 0.0;

            }

            return parsed;
        }
    }
    
}
