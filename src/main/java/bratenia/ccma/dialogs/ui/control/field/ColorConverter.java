package bratenia.ccma.dialogs.ui.control.field;

import bratenia.ccma.dialogs.ui.control.field.validation.ValidationState;

import com.google.common.base.Preconditions;

/**
 * Converts between the text of an {@link EditListener} and its value.
 */
public abstract class ColorConverter {
    /**
     * @param text the text of the field.
     * @return the value the text gives, and whether it gives one.
     */
    public abstract ConversionResult convert(String text);

    /**
     * @param value a value of the field.
     * @return the text that shows the value.
     */
    public abstract String format(Object value);

    /**
     * The value a text gives, and whether it gives one.
     */
    public static class ConversionResult {
        private final Object value;
        private final ValidationState state;

        /**
         * @param value the value, or null if the text gives none.
         * @param state whether the text gives a value.
         */
        public ConversionResult(Object value, ValidationState state) {
            Preconditions.checkNotNull(state);
            this.value = value;
            this.state = state;
        }

        public Object getValue() {
            return value;
        }

        public ValidationState getState() {
            return state;
        }
    }
}
