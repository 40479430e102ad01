package bratenia.ccma.gui.dialog;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A part of a dialog presenter's state: its current value, which the dialog edits, and its initial value, which a
 * reset brings back. Listeners hear of each change of the current value.
 */
public abstract class PresenterState {

    private final DialogPresenter presenter;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private Object currentState;

    /**
     * @param presenter the presenter whose state this is
     */
    protected PresenterState(DialogPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    /** @return the presenter whose state this is */
    public DialogPresenter getPresenter() {
        return presenter;
    }

    /** @return the value the state starts with and a reset brings back */
    protected abstract Object getInitialState();

    /** Starts from the initial value, without telling the listeners. */
    public void initialize() {
        currentState = getInitialState();
    }

    /** Brings back the initial value. */
    public void reset() {
        setCurrentState(getInitialState());
    }

    /** @return the current value; the initial value before {@link #initialize()} */
    public Object getCurrentState() {
        return currentState != null ? currentState : getInitialState();
    }

    /**
     * @param state the new current value
     */
    public void setCurrentState(Object state) {
        Preconditions.checkNotNull(state);
        if (!Objects.equals(state, currentState)) {
            currentState = state;
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

    /** @param listener run after each change of the current value */
    public void addListener(Runnable listener) {
        listeners.add(Preconditions.checkNotNull(listener));
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }
}
