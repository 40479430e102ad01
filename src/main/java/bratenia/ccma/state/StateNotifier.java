/*
 * Base type for objects that tell StateListeners when a property changes, through an EventBus each
 * notifier owns. Subclasses call notifyStateChanged with a property id, which hands the id to the
 * bus with a callback that calls stateChanged. After dispose, the bus is cleared and later
 * notifications are skipped. Registration, removal and notification are synchronized on the
 * notifier instance.
 */
package bratenia.ccma.state;

import bratenia.utils.fxthread.EventBus;

public abstract class StateNotifier {

    private final EventBus         listeners;
    private boolean                disposed  = false;

    public StateNotifier() {
        listeners = new EventBus();
    }

    /**
     * The object is disposed -- remove all listeners.
     */
    public void dispose() {
        listeners.clear();
        disposed = true;
    }

    /**
     * Convenience method.
     */
    public final synchronized void fireWith(StateListener listener, Object... ids) {
        // Despite its name, this registers the listener, passing the ids and a false flag to the
        // bus's addSubscription.
        listeners.addSubscription(false, listener, ids);
    }

    /**
     * Convenience method.
     */
    public final synchronized void fire(StateListener listener) {
        // Despite its name, this registers the listener with the bus and does not notify it.
        listeners.subscribe(listener);
    }

    /**
     * Stops notifying the listener of any state.
     */
    public final synchronized void removeListener(StateListener listener) {
        listeners.unsubscribe(listener);
    }

    protected final synchronized void notifyStateChanged(Object propertyId) {
        // Once dispose has run, notifications are dropped even if listeners were added afterwards.
        if (!disposed) {
            // The cast works because these methods put only StateListeners on the bus.
            listeners.fire(propertyId, (Object p) -> {
                ((StateListener) p).stateChanged(propertyId);
            });
        }
    }

}
