package bratenia.ccma.common.ui.controls.table.sorting;

import java.util.Comparator;

/**
 * Orders the numbers of a table column by value, with the value that stands for "unknown" before or after all
 * others. Values that are not numbers are left to another comparator.
 */
public class NumberComparator implements Comparator
{
    private final double unknown;
    private final Comparator fallback;
    private final boolean unknownFirst;

    /**
     * @param unknown the value that stands for an unknown number.
     * @param fallback the comparator of values that are not numbers, or null to order them as equal.
     * @param unknownFirst true if unknown numbers sort before all others, false if after.
     */
    public NumberComparator(double unknown, Comparator fallback, boolean unknownFirst)
    {
        this.unknown = unknown;
        this.fallback = fallback;
        this.unknownFirst = unknownFirst;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object left, Object right)
    {
        if (!(left instanceof Number) || !(right instanceof Number))
        {
            return fallback == null ? 0 : fallback.compare(left, right);
        }
        double a = ((Number) left).doubleValue();
        double b = ((Number) right).doubleValue();
        boolean unknownA = a == unknown;
        boolean unknownB = b == unknown;
        if (unknownA || unknownB)
        {
            return unknownA == unknownB ? 0 : (unknownA == unknownFirst ? -1 : 1);
        }
        return Double.compare(a, b);
    }
}
