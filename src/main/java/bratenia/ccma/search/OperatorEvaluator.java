/*
 * Matches one search field of a chosen file against a search argument, one static method per
 * search operator, all taking the same context, file, field and argument as Criterion.matches.
 * Each method reads the file's value through SearchField.extractValue, checks the field's and
 * argument's ValueType pair, casts both values to match, and compares them. Decimal fields are
 * compared with a tolerance of half a unit in their last kept decimal place (the fourth for
 * molecular weight, the second for magnet frequency and optimal pH), and dates are cut to the day
 * first. Negated operators invert their positive counterpart, so they throw on the same
 * unsupported pairs. A field and argument pair a method does not handle raises
 * UnsupportedOperationException instead of returning false.
 */
package bratenia.ccma.search;

import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.search.SearchOperation.ValueType;
import bratenia.utils.DateUtils;
import bratenia.utils.StringUtils2;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.LongRange;

import java.util.UUID;

/**
 * A utility class for generic operator behaviour. The methods should be called
 * in conjunction with extracting and converting data into the appropriate type.
 * Contains methods to perform equality, contains, etc.
 */
final class OperatorEvaluator
{
    /**
     * Throwing here stops even reflective instantiation, so the class is only ever a holder for
     * static methods.
     */
    private OperatorEvaluator()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Requires the field and argument to share one ValueType, then picks the comparison by that
     * type or by the specific field; the context is not null-checked and is passed straight to
     * extractValue.
     */
    final static boolean isEqual(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        // The value is extracted before the type check, so extraction runs even when the call is
        // then rejected for a type mismatch.
        Object actual = searchField.extractValue(context, cf);

        if (searchField.getValueType() != argument.getType())
            throw new UnsupportedOperationException("invalid search field/arg type");

        // The initial true is never returned as is, because every branch below assigns the result.
        boolean isMatch = true;

        if (searchField.getValueType() == ValueType.STRING
            && argument.getType() == ValueType.STRING)
        {
            String actualStr = (String) actual;
            String argumentStr = (String) argument.getValue();

            // Surrounding whitespace and letter case are ignored, so a stored " Benzene " equals
            // an argument of "benzene".
            isMatch = actualStr.trim().equalsIgnoreCase(argumentStr.trim());
        }
        else if (searchField.getValueType() == ValueType.FITSTYLE
                && argument.getType() == ValueType.FITSTYLE)
        {
            FitStyle actualStr = (FitStyle) actual;
            FitStyle argumentStr = (FitStyle) argument.getValue();

            // Fit styles match only when both values are the same object reference.
            isMatch = actualStr == argumentStr;
        }
        else if (searchField.getValueType() == ValueType.DATE
            && argument.getType() == ValueType.DATE)
        {
            long actualLong = (Long) actual;
            long argumentLong = (Long) argument.getValue();

            // Both timestamps are cut to their day, so any two times on the same day count as
            // equal.
            isMatch = (DateUtils.truncateToDay(actualLong) == DateUtils.truncateToDay(argumentLong));
        }
        else if (searchField == SearchField.MOLECULAR_WEIGHT)
        {
            // Tolerance is 0.00005, so stored 180.15602 equals argument 180.156 (difference
            // 0.00002), while 180.1561 does not (difference 0.0001).
            double uncertainty = Math.pow(10, -4) / 2; // half the % decimal
            isMatch = Math
                .abs(((Double) actual).doubleValue()
                    - ((Double) argument.getValue()).doubleValue()) < uncertainty;
        }
        else if (searchField == SearchField.MAGNET_FREQ)
        {
            // Tolerance is 0.005, so stored 400.132 equals argument 400.13, but 400.14 does not.
            double uncertainty = Math.pow(10, -2) / 2; // half the % decimal
            isMatch = Math
                .abs(((Double) actual).doubleValue()
                    - ((Double) argument.getValue()).doubleValue()) < uncertainty;
        }
        else if (searchField == SearchField.OPTIMAL_PH)
        {
            double uncertainty = Math.pow(10, -2) / 2; // half the % decimal;
            
            double lower1 = ((DoubleRange) actual).lowerBound();
            double upper1 = ((DoubleRange) actual).upperBound();
            double lower2 = ((DoubleRange) argument.getValue()).lowerBound();
            double upper2 = ((DoubleRange) argument.getValue()).upperBound();
            
            // Both ends of the stored pH range must lie within 0.005 of the argument's ends; a
            // stored 6.0 to 7.0 equals an argument of 6.001 to 6.999 but not one of 6.0 to 7.1.
            isMatch = Math.abs(lower1-lower2)<uncertainty && Math.abs(upper1-upper2)<uncertainty;
        }
        else
        {
            // for all other types
            isMatch = actual.equals(argument.getValue());
        }
        return isMatch;
    }

    /**
     * Supports substring matching on strings and point-in-range matching on the optimal pH; the
     * field value is only extracted inside a supported branch.
     */
    static boolean contains(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean contains = false;
        if (searchField.getValueType() == ValueType.STRING
            && argument.getType() == ValueType.STRING)
        {
            String actualStr = (String) searchField.extractValue(context, cf);
            String argumentStr = (String) argument.getValue();

            // Both strings are trimmed and compared without regard to case, so "Acetic Acid "
            // contains "acid".
            contains =
                StringUtils2
                    .containsIgnoreCase(actualStr.trim(), argumentStr.trim());
        }
        else if (searchField == SearchField.OPTIMAL_PH
            && argument.getType() == ValueType.DOUBLE)
        {
            double uncertainty = Math.pow(10, -2) / 2; // half the % decimal;
            DoubleRange actual = (DoubleRange) searchField.extractValue(context, cf);
            double actualLower = actual.lowerBound() - uncertainty;
            double actualUpper = actual.upperBound() + uncertainty;
            
            double number = (Double) argument.getValue();
            // The stored pH range is widened by 0.005 on each side and its bounds are exclusive;
            // for a stored range 6.0 to 7.0, the number 7.004 matches but 7.01 does not.
            contains = number > actualLower && number < actualUpper;
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return contains;
    }

    /**
     * A plain negation of contains, so unsupported pairs throw rather than returning true.
     */
    static boolean doesNotContain(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        return !contains(context, cf, searchField, argument);
    }

    /**
     * Needs no context, because membership is decided by the file's key alone.
     */
    static boolean isInCompoundSet(ChosenFile chosenFile, SearchField searchField, Argument argument)
    {
        if (chosenFile == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        if (searchField.getValueType() == ValueType.COMPOUND
                && argument.getType() == ValueType.COMPOUND_SET)
        {
            boolean isInCompoundSet = false;

            UUID compoundSetId = (UUID) argument.getValue();
            // The compound set store is reached through SearchOperation, not passed in, so all
            // calls share whatever store it holds.
            CompoundSetStore store = SearchOperation.getStore();
            // A set id missing from the store, or a set that has a parent, gives false instead of
            // an error.
            if (store.hasCompoundSet(compoundSetId)
                && store.get(compoundSetId).getParent() == null)
            {
                isInCompoundSet = store.get(compoundSetId).contains(chosenFile.getKey());
            }
            return isInCompoundSet;
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
    }

    static boolean isNotInCompoundSet(Context context, ChosenFile cf, SearchField searchField,
            Argument argument)
    {
        // The assert only runs when assertions are enabled; the context is never passed on.
        assert context != null; // context not used in this case (just making it explicit)
        return !isInCompoundSet(cf, searchField, argument);
    }

    /**
     * Accepts a decimal field with a decimal range, the optimal pH with a decimal range, a
     * whole-number field with a whole-number range, or a date with a date range.
     */
    static boolean isInRange(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.DOUBLE
            && argument.getType() == ValueType.DOUBLE_RANGE)
        {
            double uncertainty;
            if (searchField == SearchField.MAGNET_FREQ)
            {
                // half a unit in the second decimal place
                uncertainty = Math.pow(10, -2) / 2;
            }
            else if (searchField == SearchField.MOLECULAR_WEIGHT)
            {
                // half a unit in the fourth decimal place
                uncertainty = Math.pow(10, -4) / 2;
            }
            else
            {
                // Only molecular weight and magnet frequency have a tolerance, so any other
                // decimal field is rejected even when the types match.
                throw new UnsupportedOperationException("invalid field/arg type");
            }
            double number = (Double) searchField.extractValue(context, cf);
            DoubleRange range = (DoubleRange) argument.getValue();
            double lower = range.lowerBound() - uncertainty;
            double upper = range.upperBound() + uncertainty;
            // The argument range is widened by the tolerance and its bounds are exclusive; for
            // molecular weight in 100.0 to 200.0, a value of 200.00004 matches but 200.0001 does
            // not.
            isMatch = number > lower && number < upper;
        }
        else if (searchField == SearchField.OPTIMAL_PH
                && argument.getType() == ValueType.DOUBLE_RANGE)
        {
            double uncertainty = Math.pow(10, -2) / 2; // half the % decimal;
            
            DoubleRange actual = (DoubleRange) searchField.extractValue(context, cf);
            
            DoubleRange range = (DoubleRange) argument.getValue();
            double lower = range.lowerBound() - uncertainty;
            double upper = range.upperBound() + uncertainty;
            // Both ends of the stored pH range must fall inside the argument range widened by
            // 0.005, so a stored 6.5 to 7.0 lies in an argument of 6.0 to 7.0, while a stored 6.5
            // to 7.2 does not.
            isMatch = actual.lowerBound()>lower && actual.lowerBound()<upper &&
                      actual.upperBound()>lower && actual.upperBound()<upper;
        }
        else if (searchField.getValueType() == ValueType.LONG
            && argument.getType() == ValueType.LONG_RANGE)
        {
            long number = (Long) searchField.extractValue(context, cf);
            LongRange range = (LongRange) argument.getValue();
            // Whether the ends count as inside is left to LongRange.contains.
            isMatch = range.contains(number);
        }
        else if (searchField.getValueType() == ValueType.DATE
                 && argument.getType() == ValueType.DATE_RANGE)
        {
            long number = (Long) searchField.extractValue(context, cf);
            // Only the file's date is cut to the day; the argument range is used as given, so its
            // bounds should already be day values.
            number = DateUtils.truncateToDay(number);
            LongRange range = (LongRange) argument.getValue();
            isMatch = range.contains(number);
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }

        return isMatch;
    }

    /**
     * Compares decimal fields with a tolerance and whole-number fields exactly.
     */
    static boolean isGreaterThan(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.DOUBLE
            && argument.getType() == ValueType.DOUBLE)
        {
            double uncertainty;
            if (searchField == SearchField.MOLECULAR_WEIGHT)
            {
                // half a unit in the fourth decimal place
                uncertainty = Math.pow(10, -4) / 2;
            }
            else if (searchField == SearchField.MAGNET_FREQ)
            {
                // half a unit in the second decimal place
                uncertainty = Math.pow(10, -2) / 2;
            }
            else
            {
                throw new UnsupportedOperationException("invalid field/arg type");
            }
            double actual = (Double) searchField.extractValue(context, cf);
            // Taking the tolerance off the value first means it must beat the comparator by more
            // than the tolerance; a molecular weight of 100.00004 against 100 becomes 99.99999 and
            // is not greater.
            actual = actual - uncertainty;

            // The comparator is read as any Number and widened to double, unlike the Long cast
            // used for whole numbers.
            double comparator = ((Number) argument.getValue()).doubleValue();
            isMatch = actual > comparator;
        }
        else if (searchField.getValueType() == ValueType.LONG
            && argument.getType() == ValueType.LONG)
        {
            long actual = (Long) searchField.extractValue(context, cf);
            long comparator = (Long) argument.getValue();

            isMatch = actual > comparator;
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * Mirrors isGreaterThan, adding the tolerance instead of subtracting it.
     */
    static boolean isLessThan(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.DOUBLE
            && argument.getType() == ValueType.DOUBLE)
        {
            double uncertainty;
            if (searchField == SearchField.MOLECULAR_WEIGHT)
            {
                // half a unit in the fourth decimal place
                uncertainty = Math.pow(10, -4) / 2;
            }
            else if (searchField == SearchField.MAGNET_FREQ)
            {
                // half a unit in the second decimal place
                uncertainty = Math.pow(10, -2) / 2;
            }
            else
            {
                throw new UnsupportedOperationException("invalid field/arg type");
            }

            double actual = (Double) searchField.extractValue(context, cf);
            // A magnet frequency of 399.996 against 400 becomes 400.001, so it is not counted as
            // less.
            actual = actual + uncertainty;
            double comparator = ((Number) argument.getValue()).doubleValue();

            isMatch = actual < comparator;
        }
        else if (searchField.getValueType() == ValueType.LONG
            && argument.getType() == ValueType.LONG)
        {
            long actual = (Long) searchField.extractValue(context, cf);
            long comparator = (Long) argument.getValue();

            isMatch = actual < comparator;
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * Prefix test on trimmed strings, ignoring case, so "  Methanol" starts with "meth".
     */
    static boolean startsWith(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.STRING
            && argument.getType() == ValueType.STRING)
        {
            String actualStr = (String) searchField.extractValue(context, cf);
            String argumentStr = (String) argument.getValue();

            isMatch =
                StringUtils2
                    .startsWithIgnoreCase(actualStr.trim(), argumentStr.trim());
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * Suffix test on trimmed strings, ignoring case, so "Sodium chloride " ends with "CHLORIDE".
     */
    static boolean endsWith(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.STRING
            && argument.getType() == ValueType.STRING)
        {
            String actualStr = (String) searchField.extractValue(context, cf);
            String argumentStr = (String) argument.getValue();

            isMatch =
                StringUtils2
                    .endsWithIgnoreCase(actualStr.trim(), argumentStr.trim());
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * Only the comment, pulse sequence and author fields are supported, and only with an empty
     * argument.
     */
    static boolean isUnspecified(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.STRING
            && argument.getType() == ValueType.EMPTY)
        {
            String actualStr = (String) searchField.extractValue(context, cf);

            if (searchField == SearchField.COMMENT)
            {
                // The value is not trimmed here, so a value made only of whitespace does not count
                // as unspecified, although equality does trim.
                isMatch = actualStr.equals("");
            }
            else if (searchField == SearchField.PULSE_SEQ)
            {
                isMatch = actualStr.equals("");
            }
            else if (searchField == SearchField.AUTHOR)
            {
                isMatch = actualStr.equals("");
            }
            else
            {
                throw new UnsupportedOperationException("invalid field type");
            }
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * Each supported field has its own marker for a missing value; any other field throws.
     */
    static boolean isKnown(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (argument.getType() == ValueType.EMPTY)
        {
            if (searchField == SearchField.CCID)
            {
                // An id counts as known unless the extracted value equals the Long -1.
                isMatch = !searchField.extractValue(context, cf).equals(-1L);
            }
            else if (searchField == SearchField.MOLECULAR_WEIGHT)
            {
                // A molecular weight is known unless it is NaN.
                isMatch = !((Double) searchField.extractValue(context, cf)).isNaN();
            }
            else if (searchField == SearchField.MOLECULAR_FORMULA)
            {
                // Formula knowledge depends only on the context; the file's own value is not
                // extracted.
                isMatch = context != Context.EMPTY;
            }
            else
            {
                throw new UnsupportedOperationException("invalid field type");
            }
        }
        else
        {
            throw new UnsupportedOperationException("invalid arg type");
        }
        return isMatch;
    }

    /**
     * A plain negation of isKnown, so unsupported fields throw rather than returning true.
     */
    static boolean isUnknown(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        return !isKnown(context, cf , searchField, argument);
    }

    /**
     * Compares whole days, so a file dated later on the same day as the argument is not after it.
     */
    static boolean isAfter(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.DATE
                && argument.getType() == ValueType.DATE)
        {
            long actual = (Long) searchField.extractValue(context, cf);
            actual = DateUtils.truncateToDay(actual);

            long comparator = (Long) argument.getValue();
            comparator = DateUtils.truncateToDay(comparator);

            // This is a strict comparison, so when both times fall on the same day, isAfter and
            // isBefore both return false.
            isMatch = actual > comparator;
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * Mirrors isAfter: true only when the file's day comes strictly before the argument's day.
     */
    static boolean isBefore(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField.getValueType() == ValueType.DATE
                && argument.getType() == ValueType.DATE)
        {
            long actual = (Long) searchField.extractValue(context, cf);
            actual = DateUtils.truncateToDay(actual);

            long comparator = (Long) argument.getValue();
            comparator = DateUtils.truncateToDay(comparator);

            isMatch = actual < comparator;
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * The reverse of the optimal pH case in isInRange: here the argument range must fit inside the
     * stored range.
     */
    static boolean containsRange(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        if (cf == null || searchField == null || argument == null)
            throw new IllegalArgumentException("received null argument");

        boolean isMatch;
        if (searchField == SearchField.OPTIMAL_PH
                && argument.getType() == ValueType.DOUBLE_RANGE)
        {
            double uncertainty = Math.pow(10, -2) / 2; // half the % decimal;
            
            DoubleRange actual = (DoubleRange) searchField.extractValue(context, cf);
            DoubleRange argRange = (DoubleRange) argument.getValue();
            
            double actualLower = actual.lowerBound() - uncertainty;
            double actualUpper = actual.upperBound() + uncertainty;
            
            double lowerBound = argRange.lowerBound();
            double upperBound = argRange.upperBound();
            
            // The stored range is widened by 0.005 on each side and its bounds are exclusive; a
            // stored 6.5 to 7.5 contains an argument of 6.5 to 7.0, but not one of 6.0 to 7.0,
            // since 6.0 is below 6.495.
            isMatch = lowerBound > actualLower && lowerBound < actualUpper
                      && upperBound > actualLower && upperBound < actualUpper; 
        }
        else
        {
            throw new UnsupportedOperationException("invalid field/arg type");
        }
        return isMatch;
    }

    /**
     * A plain negation of containsRange, so unsupported pairs throw rather than returning true.
     */
    static boolean doesNotContainRange(
        Context context, ChosenFile cf, SearchField searchField, Argument argument)
    {
        return !containsRange(context, cf, searchField, argument);
    }
}
