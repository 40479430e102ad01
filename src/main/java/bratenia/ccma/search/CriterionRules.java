/*
 * Validates and builds Criterion triplets of field, operator and argument. allowedOperators gives
 * the operators each field accepts, and defaultOperator gives a starting operator. expectedArgType
 * maps the field's value type and an operator to the argument ValueType that pair needs. create
 * runs the operator check, then the argument-type check, before building the Criterion.
 */
package bratenia.ccma.search;

import static bratenia.ccma.search.SearchOperation.*;

import bratenia.ccma.search.SearchOperation.ValueType;

import java.util.EnumSet;
import java.util.Set;

/**
 * A utility class for creating search criterion (i.e. triplet) and helping ensure the bean 
 * ({@link Criterion}, {@link SearchField}, {@link Argument}) <i>data</i> correctness is maintained.
 *
 * @see ValueParser
 */
public class CriterionRules
{
    private CriterionRules()
    {
        // All members are static, and this constructor throws so that no instance can be made,
        // even through reflection.
        throw new UnsupportedOperationException();
    }

    public static Set allowedOperators(SearchField field)
    {
        if (field == null) throw new IllegalArgumentException("received null field!");

        // A field with no case below leaves this null; the assert catches that only when
        // assertions are enabled, and otherwise null is returned.
        EnumSet allowed = null;
        switch (field)
        {
            case NAME:
                // EnumSet.of builds a new set on each call, so a caller that changes the returned
                // set affects no other caller.
                allowed =
                    EnumSet.of(
                            CONTAINS, DOES_NOT_CONTAIN, IS, IS_NOT, STARTS_WITH, ENDS_WITH);
                break;

            // These three fields also accept IS_UNSPECIFIED, which expectedArgType pairs with an
            // EMPTY argument.
            case COMMENT:
            case PULSE_SEQ:
            case AUTHOR:
                allowed =
                    EnumSet
                        .of(
                                CONTAINS, DOES_NOT_CONTAIN, IS, IS_NOT, STARTS_WITH, ENDS_WITH,
                                IS_UNSPECIFIED);
                break;
            case VERSION:
                allowed = EnumSet.of(IS, IS_NOT, IS_AFTER, IS_BEFORE, IN_RANGE);
                break;
            case MAGNET_FREQ:
            case CLUSTERS:
                allowed = EnumSet.of(IS, IS_NOT, IS_GREATER_THAN, IS_LESS_THAN, IN_RANGE);
                break;
            case OPTIMAL_PH:
                allowed =
                    EnumSet.of(
                            CONTAINS, DOES_NOT_CONTAIN, IS, IS_NOT, CONTAINS_RANGE,
                            DOES_NOT_CONTAIN_RANGE, IN_RANGE);
                break;
            case CCID:
            case MOLECULAR_WEIGHT:
                // IS_KNOWN and IS_UNKNOWN take no value, so a criterion using them carries
                // Argument.EMPTY.
                allowed = EnumSet.of(IS, IS_NOT, IS_GREATER_THAN, IS_LESS_THAN, IN_RANGE, IS_KNOWN, IS_UNKNOWN);
                break;
            case MOLECULAR_FORMULA:
                allowed =
                    EnumSet.of(
                            CONTAINS, DOES_NOT_CONTAIN, IS, IS_NOT, STARTS_WITH, ENDS_WITH, SearchOperation.IS_UNKNOWN);
                break;
            case COMPOUND:
                allowed = EnumSet.of(IN_COMPOUND_SET, NOT_IN_COMPOUND_SET);
                break;
            case FIT_STYLE:
                allowed = EnumSet.of(IS);
                break;
        }
        assert allowed != null;
        return allowed;
    }

    public static SearchOperation defaultOperator(SearchField field)
    {
        if (field == null) throw new IllegalArgumentException("received null field!");

        // For every field handled here, the chosen operator is also in that field's
        // allowedOperators set, so it passes the first check in create.
        SearchOperation op = null;
        switch (field)
        {
            case NAME:
            case COMMENT:
            case PULSE_SEQ:
            case AUTHOR:
                op = CONTAINS;
                break;
            case MOLECULAR_FORMULA:
                op = CONTAINS;
                break;
            case CLUSTERS:
            case MAGNET_FREQ:
            case OPTIMAL_PH:
            case CCID:
            case MOLECULAR_WEIGHT:
                op = IS;
                break;
            case COMPOUND:
                op = IN_COMPOUND_SET;
                break;
            case VERSION:
                op = IS;
                break;
            case FIT_STYLE:
                op = IS;
                break;
        }
        assert op != null;
        return op;
    }
    
    public static Criterion create(
        SearchField searchField, SearchOperation operator, Argument argument)
    {
        if (searchField == null || operator == null || argument == null)
            throw new IllegalArgumentException("received null params!");

        // The operator is checked before the argument type, so an operator the field does not
        // allow gets the "does not apply" error even when the argument type would fit.
        Set allowed = allowedOperators(searchField);
        if (!allowed.contains(operator))
        {
            throw
                new IllegalArgumentException(operator+" does not apply to field: "+searchField);
        }

        ValueType validArgType = expectedArgType(searchField, operator);
        // A null expected type means the field's value type has no argument for this operator; for
        // example, IS_GREATER_THAN on a STRING-typed field gives null and is rejected like a
        // mismatch.
        if (validArgType == null || validArgType != argument.getType())
        {
            throw
                new IllegalArgumentException(
                        argument.getType() +" argument type is not valid for: "
                        + searchField + " - "+operator);
        }

        // The caller's EMPTY argument is dropped whatever its string, so new Argument("x",
        // ValueType.EMPTY) ends up as the shared Argument.EMPTY.
        if (validArgType == ValueType.EMPTY)
        {
            // re-use a common empty instance for all EMPTY types
            argument = Argument.EMPTY;
        }

        return new Criterion(searchField, operator, argument);
    }
  
    /**
     * Works from the field's value type rather than from the field itself, and does not consult
     * allowedOperators, so it can return a type for pairs that create rejects; a null field or
     * operator throws NullPointerException.
     */
    public static ValueType expectedArgType(SearchField searchField, SearchOperation operator)
    {   
        ValueType validArgType = null;
        ValueType fieldType = searchField.getValueType();
        switch (operator)
        {   
            case IS:
            case IS_NOT:
                // IS and IS_NOT take an argument of the field's own type, except for COMPOUND
                // fields, because COMPOUND cannot be an argument type.
                if (fieldType != ValueType.COMPOUND)
                    validArgType = searchField.getValueType();
                break;
            case CONTAINS:
            case DOES_NOT_CONTAIN:
                // On a DOUBLE_RANGE field, CONTAINS takes a single DOUBLE, while CONTAINS_RANGE
                // below takes a whole DOUBLE_RANGE.
                if (fieldType == ValueType.STRING)
                    validArgType = ValueType.STRING;
                else if (fieldType == ValueType.DOUBLE_RANGE)
                    validArgType = ValueType.DOUBLE;
                break;
            case IS_UNSPECIFIED:
                validArgType = ValueType.EMPTY;
                break;
            case IS_KNOWN:
            case IS_UNKNOWN:
                validArgType = ValueType.EMPTY;
                break;
            case STARTS_WITH:
            case ENDS_WITH:
                if (fieldType == ValueType.STRING)
                    validArgType = ValueType.STRING;
                break;
            case IS_GREATER_THAN:
            case IS_LESS_THAN:
                // Only DOUBLE and LONG fields get a comparison type; DATE fields use IS_AFTER and
                // IS_BEFORE instead.
                if (fieldType == ValueType.DOUBLE)
                {    
                    validArgType = ValueType.DOUBLE;
                }
                else if (fieldType == ValueType.LONG)
                {
                    validArgType = ValueType.LONG;
                }
                break;
            case IN_RANGE:
                // Scalar field types map to their range type: a LONG field takes LONG_RANGE and a
                // DATE field takes DATE_RANGE, while a DOUBLE_RANGE field takes another
                // DOUBLE_RANGE.
                if (fieldType == ValueType.DOUBLE)
                {
                    validArgType = ValueType.DOUBLE_RANGE;
                }
                else if (fieldType == ValueType.LONG)
                {
                    validArgType = ValueType.LONG_RANGE;
                }
                else if (fieldType == ValueType.DATE)
                {
                    validArgType = ValueType.DATE_RANGE;
                }
                else if (fieldType == ValueType.DOUBLE_RANGE)
                {
                    validArgType = ValueType.DOUBLE_RANGE;
                }
                break;
            case IS_AFTER:
            case IS_BEFORE:
                if (fieldType == ValueType.DATE)
                    validArgType = ValueType.DATE;
                break;
            case IN_COMPOUND_SET:
            case NOT_IN_COMPOUND_SET:
                // A compound set is passed as the UUID that Argument requires for COMPOUND_SET.
                if (fieldType == ValueType.COMPOUND)
                    validArgType = ValueType.COMPOUND_SET;
                break;
                
            case CONTAINS_RANGE:
            case DOES_NOT_CONTAIN_RANGE:
                if (fieldType == ValueType.DOUBLE_RANGE)
                    validArgType = ValueType.DOUBLE_RANGE;
                break;
        }
        
        return validArgType;
    }
}
