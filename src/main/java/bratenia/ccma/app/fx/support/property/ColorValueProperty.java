package bratenia.ccma.app.fx.support.property;

import javafx.beans.property.SimpleObjectProperty;

/**
 * An object property for a value that is replaced as a whole, such as a colour, insets or a filter; subclasses may
 * override {@link #set(Object)} to normalize the values they accept.
 *
 * @param <T> the type of the value
 */
public class ColorValueProperty<T> extends SimpleObjectProperty<T> {

    /** Creates a property whose value is null. */
    public ColorValueProperty() {
        super();
    }

    /** @param initialValue the first value */
    public ColorValueProperty(T initialValue) {
        super(initialValue);
    }
}
