package bratenia.ccma.dialogs.ui.control.field;

import bratenia.ccma.dialogs.ui.control.field.validation.ValidationState;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TextField;

/**
 * A text field that edits a value through a {@link ColorConverter}: it shows a value as text and parses what the
 * user types. Where the text gives no value, the default value stands in. When the field loses the focus with text
 * that gives no value, it shows its value again.
 */
public abstract class EditListener extends TextField {
    private ColorConverter converter;
    private Object defaultValue;

    protected EditListener() {
        focusedProperty().addListener((ChangeListener<Boolean>) (observable, wasFocused, focused) -> {
            if (!focused && !isValid()) {
                setValue(getValue());
            }
        });
    }

    /**
     * Called once, when the converter is first needed.
     *
     * @return the converter between the text and the value of the field.
     */
    protected abstract ColorConverter createConverter();

    /**
     * @return the value the field stands for.
     */
    protected abstract Object getValue();

    /**
     * @param secondary true for a shorter message, such as for a tool tip.
     * @return what is wrong with the text, or an empty string if it gives a value.
     */
    public abstract String getErrorMessage(boolean secondary);

    /**
     * @param value the value that stands in where the text gives none.
     */
    public void setDefaultValue(Object value) {
        defaultValue = value;
    }

    /**
     * Shows a value as the text of the field.
     *
     * @param value the value, or null to show the default value.
     */
    public void setValue(Object value) {
        setText(converter().format(value != null ? value : defaultValue));
    }

    /**
     * @return true if the text gives a value.
     */
    public boolean isValid() {
        return converter().convert(getText()).getState() == ValidationState.VALID;
    }

    /**
     * @return the value the text gives, or the default value if it gives none.
     */
    public Object getParsedValue() {
        ColorConverter.ConversionResult result = converter().convert(getText());
        return result.getState() == ValidationState.VALID ? result.getValue() : defaultValue;
    }

    private ColorConverter converter() {
        if (converter == null) {
            converter = createConverter();
        }
        return converter;
    }
}
