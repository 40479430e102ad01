package bratenia.ccma.app.fx.support.property;

import java.util.Objects;

import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * A read-only wrapper for bounds, points and other immutable geometry values, which are recomputed often as new but
 * equal objects: setting a value equal to the current one notifies no listener.
 *
 * @param <T> the type of the value
 */
public class ObservableBounds<T> extends ReadOnlyObjectWrapper<T> {

    /** Creates a wrapper whose value is null. */
    public ObservableBounds() {
        super();
    }

    /** @param initialValue the first value */
    public ObservableBounds(T initialValue) {
        super(initialValue);
    }

    @Override
    public void set(T newValue) {
        if (isBound() || !Objects.equals(get(), newValue)) {
            super.set(newValue);
        }
    }
}
