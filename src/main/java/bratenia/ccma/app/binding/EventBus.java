package bratenia.ccma.app.binding;

import bratenia.ccma.state.StateListener;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

/**
 * The event bus of a module window: besides the keyed subscriptions of its base, it tracks the user actions in
 * progress. Between {@link #begin(String)} and the matching {@link #end(String)} of an action the window does not
 * take user input; each change of that state is fired to the listeners of {@link Source#USER_INPUT}.
 */
public class EventBus extends bratenia.utils.fxthread.EventBus
{
    /** The sources of the events this bus fires itself. */
    public enum Source
    {
        /** The window's readiness for user input changed: see {@link EventBus#isReady()}. */
        USER_INPUT,
    }

    private final Multiset<String> actions = HashMultiset.create();

    /**
     * Marks the start of a user action; actions of one tag nest. May be called on any thread.
     *
     * @param tag the action's tag
     */
    public void begin(String tag)
    {
        final boolean wasReady;
        synchronized (actions)
        {
            wasReady = actions.isEmpty();
            actions.add(tag);
        }
        if (wasReady)
        {
            fireInputChanged();
        }
    }

    /**
     * Marks the end of a user action started with {@link #begin(String)}; an end without a begin is ignored. May be
     * called on any thread.
     *
     * @param tag the action's tag
     */
    public void end(String tag)
    {
        final boolean ready;
        synchronized (actions)
        {
            ready = actions.remove(tag) && actions.isEmpty();
        }
        if (ready)
        {
            fireInputChanged();
        }
    }

    /** @return true while no user action is in progress */
    public boolean isReady()
    {
        synchronized (actions)
        {
            return actions.isEmpty();
        }
    }

    /**
     * Notifies a listener of the given keys, with the key, on the FX thread.
     *
     * @param listener the listener
     * @param keys the keys, such as {@link Source#USER_INPUT}; none for all keys
     */
    public void addListener(StateListener listener, Object... keys)
    {
        addSubscription(false, listener, keys);
    }

    /** @param listener a listener added with {@link #addListener}: it is removed for all its keys */
    public void removeListener(StateListener listener)
    {
        unsubscribe(listener);
    }

    /** Fires {@link Source#USER_INPUT} on the FX thread, without waiting for it. */
    private void fireInputChanged()
    {
        FxThreads.runLater(() -> fire(Source.USER_INPUT, l -> ((StateListener) l).stateChanged(Source.USER_INPUT)));
    }
}
