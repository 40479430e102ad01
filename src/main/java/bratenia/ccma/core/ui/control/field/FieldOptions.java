package bratenia.ccma.core.ui.control.field;

/**
 * What a {@link NumericField} takes: one number, or a range of two.
 */
public enum FieldOptions
{
    /** One number. */
    SINGLE,
    /** A range: two numbers separated by "to" (or a single number, for a range of no width). */
    RANGE,
}
