package bratenia.ccma.dialogs.ui.control.field.validation;

/**
 * Whether the text of a field gives a value.
 */
public enum ValidationState {
    /** The text gives a value. */
    VALID,

    /** The text gives no value. */
    INVALID
}
