/*
 * Converts raw text into the Long, Double, UUID, LongRange and DoubleRange values that Argument
 * accepts for each ValueType. formatRange writes a range as "lower,upper", the form that
 * parseRange reads back. Bad input fails with IllegalArgumentException.
 */
package bratenia.ccma.search;

import bratenia.ccma.search.SearchOperation.ValueType;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.LongRange;
import bratenia.utils.range.Range;

import java.util.UUID;

/**
 * A utility class for parsing operator values from string. This class
 * contains logic used to go from {@link SearchField} and {@link SearchOperation} specific 
 * values into our bean (e.g. {@link Criterion}, {@link SearchField}, {@link Argument}). 
 */
final class ValueParser
{
    static String formatRange(Range range)
    {
        // Each bound is written with toString; for Double bounds 1.5 and 3.0 the result is
        // "1.5,3.0".
        return range.getLower().toString() + "," + range.getUpper().toString();
    }

    static Object parseRange(String s, ValueType rangeType)
    {
        // Exactly two parts are needed: "1,2,3" is rejected, and "1," also fails because split
        // drops the trailing empty part and leaves one; spaces around each number are trimmed.
        String[] split = s.split(",");
        if (split.length != 2)
        {
            throw new IllegalArgumentException("string cannot parse to range");
        }

        String rawLower = split[0].trim();
        String rawUpper = split[1].trim();

        Object parsedValue = null;
        // A rangeType other than the three range types returns null; a bad number here throws
        // NumberFormatException, which is a subclass of IllegalArgumentException.
        switch (rangeType)
        {
            case LONG_RANGE:
            case DATE_RANGE:
                parsedValue = new LongRange(Long.parseLong(rawLower), Long.parseLong(rawUpper));
                break;
            case DOUBLE_RANGE:
                parsedValue = new DoubleRange(Double.parseDouble(rawLower), Double.parseDouble(rawUpper));
                break;
        }
        return parsedValue;
    }

    static Object parseLong(String rawNum)
    {
        Object parsedValue = null;
        try
        {
            // Any parse failure, including null input, is rethrown as IllegalArgumentException
            // with the raw text in the message and the cause attached; parseDouble and parseUuid
            // work the same way.
            parsedValue = Long.parseLong(rawNum);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Could not parse string into Long: " + rawNum, e);
        }
        return parsedValue;
    }

    static Object parseDouble(String rawNum)
    {
        Object parsedValue = null;
        try
        {
            parsedValue = Double.parseDouble(rawNum);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Could not parse string into Double: " + rawNum, e);
        }
        return parsedValue;
    }

    static Object parseUuid(String rawNum)
    {
        Object parsedValue = null;
        try
        {
            parsedValue = UUID.fromString(rawNum);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Could not parse string into UUID: " + rawNum, e);
        }
        return parsedValue;
    }
}
