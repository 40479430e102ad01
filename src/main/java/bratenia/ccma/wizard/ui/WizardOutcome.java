package bratenia.ccma.wizard.ui;

import bratenia.ccma.state.StateListener;
import bratenia.ccma.state.StateNotifier;

/**
 * The choices that the steps of a {@link Wizard} collect. Subclasses hold the choices and fire a property change
 * whenever one changes, so that the steps can follow each other's choices. The wizard disposes of the outcome, and
 * so of its listeners, when it closes; the choices stay readable.
 */
public abstract class WizardOutcome extends StateNotifier {
    /**
     * @return a description of the choices, which the wizard writes to the application log when it finishes.
     */
    public abstract String describe();

    /**
     * Notifies the listener of changes of the given properties, or of all properties if none are given.
     *
     * @param listener the listener.
     * @param keys     the keys of the properties, as passed to {@link #firePropertyChanged(Object)}.
     */
    public void addListener(StateListener listener, Object... keys) {
        fireWith(listener, keys);
    }

    /**
     * Notifies the listeners of a property that it has changed.
     *
     * @param key the key of the property.
     */
    protected final void firePropertyChanged(Object key) {
        notifyStateChanged(key);
    }

    /**
     * Called when the wizard's choices are acted on; subclasses that keep state of their own settle it here. The
     * base keeps none.
     */
    public void commit() {
    }
}
