package bratenia.ccma.fx.control.text;

import bratenia.utils.StringUtils2;

import javafx.css.PseudoClass;
import javafx.scene.control.TextField;

/**
 * A text field for a name that must not be blank; while it is, the field takes the pseudo-class "invalid".
 */
public class ValidatedTextField extends TextField
{
    private static final PseudoClass INVALID = PseudoClass.getPseudoClass("invalid");

    /** @param value the text the field starts with. */
    public ValidatedTextField(String value)
    {
        super(value);
        textProperty().addListener(observable -> pseudoClassStateChanged(INVALID, !hasText()));
        pseudoClassStateChanged(INVALID, !hasText());
    }

    /** @return true if the field holds more than blanks. */
    public boolean hasText()
    {
        return !StringUtils2.isBlank(getText());
    }

    /** @return the text, without leading and trailing blanks. */
    public Object getValue()
    {
        return getText() == null ? "" : getText().trim();
    }

    /** @param value the value to show, or null to empty the field. */
    public void setValue(Object value)
    {
        setText(value == null ? "" : value.toString());
    }
}
