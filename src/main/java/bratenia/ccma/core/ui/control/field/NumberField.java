package bratenia.ccma.core.ui.control.field;

import bratenia.ccma.chemistry.NumberFormatSpec;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.StringUtils2;

import com.google.common.base.Preconditions;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TextField;

/**
 * A text field for a number of the type, range and decimals that a {@link NumberFormatSpec} gives.
 */
public class NumberField extends TextField {

    private final NumberFormatSpec spec;
    private final NumberFormat format;
    private final BooleanProperty optional = new SimpleBooleanProperty(this, "optional", false);

    /**
     * @param spec the type, range and decimals of the number; not null
     */
    public NumberField(NumberFormatSpec spec) {
        Preconditions.checkNotNull(spec);
        this.spec = spec;
        this.format = spec.createFormat();
    }

    /**
     * @return the number entered, of the spec's type, or null if the text is empty or not a number within the range
     */
    public Number getValue() {
        Number number = parse(getText());
        if (number == null || getValidationMessage(true) != null) {
            return null;
        }
        Class type = spec.getType();
        if (type == Integer.class) {
            return number.intValue();
        }
        if (type == Long.class) {
            return number.longValue();
        }
        if (type == Float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }

    /**
     * @param value the number to show, formatted by the spec, or null to empty the field
     */
    public void setValue(Number value) {
        setText(value == null ? "" : format.format(value));
    }

    /** @return true if an empty field is valid */
    public BooleanProperty optionalProperty() {
        return optional;
    }

    /** @return true if the text is a valid number, or empty where that is allowed */
    public boolean isValid() {
        return getValidationMessage(optional.get()) == null;
    }

    /**
     * @param emptyAllowed true if an empty field is valid
     * @return why the text is not a valid number, or null if it is
     */
    public String getValidationMessage(boolean emptyAllowed) {
        String text = getText() == null ? "" : getText().trim();
        if (text.isEmpty()) {
            return emptyAllowed ? null : UiStrings.numberFieldEmptyText$;
        }
        Number number = parse(text);
        if (number == null) {
            return UiStrings.printf(UiStrings.numberFieldNotANumberText$, text);
        }
        if (number.doubleValue() < spec.getMin().doubleValue()) {
            return UiStrings.printf(UiStrings.numberFieldTooSmallText$, format.format(spec.getMin()));
        }
        if (number.doubleValue() > spec.getMax().doubleValue()) {
            return UiStrings.printf(UiStrings.numberFieldTooLargeText$, format.format(spec.getMax()));
        }
        return null;
    }

    /** Parses the whole text, or gives null. */
    private Number parse(String text) {
        if (StringUtils2.isBlank(text)) {
            return null;
        }
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        Number number = format.parse(trimmed, position);
        return position.getIndex() == trimmed.length() ? number : null;
    }
}
