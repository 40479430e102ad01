/*
 * Pairs a search value with its ValueType and checks in the constructor that the value's runtime
 * class fits that type, so code reading getType() can safely cast getValue(). Instances cannot
 * change after construction. Equality needs the same type and an equal value, and EMPTY is a
 * shared instance used for operators that take no value.
 */
package bratenia.ccma.search;

import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.search.SearchOperation.ValueType;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.LongRange;

import java.util.Arrays;
import java.util.UUID;

/**
 * An <code>Argument</code> is an immutable type. It pairs-up an argument value
 * with a type in a search criterion. Consider this a field value argument
 * bucket.
 * 
 * @see Criterion
 * @see SearchOperation
 * @see SearchField
 */
public final class Argument
{
    private final Object value;
    private final ValueType type;
    /**
     * Shared no-value argument built from an empty string; CriterionRules.create puts it in place
     * of every EMPTY argument it receives.
     */
    public static final Argument EMPTY = new Argument("", ValueType.EMPTY);

    public Argument(Object value, ValueType type)
    {
        // Nulls are rejected first, so the switch, equals and hashCode can use both fields without
        // null checks.
        if (value == null || type == null) throw new IllegalArgumentException("received null params!");

        boolean matching = false;
        // Any type with no case below leaves matching false and is rejected after the switch.
        switch (type)
        {
            // EMPTY uses the STRING check, so an EMPTY argument still needs some String value,
            // such as the "" in EMPTY.
            case EMPTY:
            case STRING:
                matching = (value instanceof String);
                break;
            case DOUBLE:
                matching = (value instanceof Double);
                break;
            // Dates are held as Long values, and date ranges as LongRange, like plain longs.
            case DATE:
            case LONG:
                matching = (value instanceof Long);
                break;
            case DOUBLE_RANGE:
                matching = (value instanceof DoubleRange);
                break;
            case DATE_RANGE:
            case LONG_RANGE:
                matching = (value instanceof LongRange);
                break;
            case COMPOUND:
                // COMPOUND only describes a field; a compound search passes a UUID under
                // COMPOUND_SET instead.
                throw new IllegalArgumentException("compound type cannot be an argument type");
            case COMPOUND_SET:
                matching = (value instanceof UUID);
                break;
            case FITSTYLE:
                matching = (value instanceof FitStyle);
                break;
        }
        if (!matching) throw new IllegalArgumentException("value does not match type: " + type);

        this.value = value;
        this.type = type;
    }

    public final Object getValue() { return value; }

    public final ValueType getType() { return type; }

    @Override
    public boolean equals(Object aThat)
    {
        boolean isEqual = false;
        if (aThat instanceof Argument)
        {
            Argument that = (Argument) aThat;
            isEqual = this.type == that.type;
            if (isEqual)
            {
                // Arrays are compared element by element because Object[].equals only compares
                // identity.
                if (this.value instanceof Object[])
                    isEqual &= Arrays.equals((Object[]) this.value,(Object[]) that.value);
                else
                    isEqual &= this.value.equals(that.value);
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        return this.value.hashCode() + this.type.hashCode();
    }
}
