package bratenia.ccma.state;

/**
 * This class does most of the boilerplate work to turn a plain object into a state observer. Subclasses implement
 * the {@link #handleProperty(Object)} method; this class handles all the "wiring".
 * 
 * A single instance of the {@link StateListener} is created within and re-used.
 */
public abstract class AbstractStateObserver {

    private final StateNotifier notifier;
    private final StateListener listener;

    /**
     * Constructs a base class to observe state of the given notifier.
     */
    public AbstractStateObserver(StateNotifier notifier) {

        if (notifier == null)
            throw new IllegalArgumentException();

        this.notifier = notifier;
        listener = (Object propertyId) -> {
            boolean isSuccess = handleProperty(propertyId);
            assert isSuccess : "Did not handle property " + propertyId;
        };
    }

    /**
     * Clients should call this when they are ready to hook up the listener to its notifier. Having a separate method
     * to do this work allows clients more control over this process.
     */
    public void register() {
        notifier.fire(listener);
    }

    /**
     * Hooks up the listener to the notifier for the given property. Nulls are ignored.
     */
    protected void notifyChange(Object propertyId) {
        if (propertyId != null)
            notifier.fireWith(listener, propertyId);
    }

    // Handles a changed property; returns whether it was handled.
    protected abstract boolean handleProperty(Object propertyId);
}
