package bratenia.ccma.core.model.state;

import bratenia.ccma.cache.set.CompoundSet;
import bratenia.utils.fxthread.EventBus;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Tells the {@link StateListener}s of the changes of the library's compound sets, on the JavaFX thread.
 */
public final class StateEvents
{
    private static final EventBus LISTENERS = new EventBus();

    private StateEvents()
    {
    }

    public static void addListener(StateListener listener)
    {
        Preconditions.checkNotNull(listener);
        LISTENERS.subscribe(listener);
    }

    public static void removeListener(StateListener listener)
    {
        if (listener != null)
        {
            LISTENERS.unsubscribe(listener);
        }
    }

    /**
     * Tells every listener of a change of the compound sets; the listeners are called on the JavaFX thread.
     *
     * @param added the sets that were added, or the new versions of the sets that changed
     * @param removed the sets that were removed, or the old versions of the sets that changed
     * @param active the set to select now, or null
     */
    public static void fire(Set<CompoundSet> added, Set<CompoundSet> removed, CompoundSet active)
    {
        final Set<CompoundSet> addedCopy = ImmutableSet.copyOf(added);
        final Set<CompoundSet> removedCopy = ImmutableSet.copyOf(removed);
        LISTENERS.fireAll(l -> ((StateListener) l).stateChanged(addedCopy, removedCopy, active));
    }
}
