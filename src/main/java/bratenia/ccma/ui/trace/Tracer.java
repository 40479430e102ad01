package bratenia.ccma.ui.trace;

import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.ui.list.SetListView;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;

/**
 * Follows the user actions of the Library Manager: it brackets each action that waits for the user, so that the
 * window takes no other input meanwhile, and selects the compound set an action made. May be used on any thread.
 */
public final class Tracer
{
    private final EventBus bus;
    private final SetListView sets;

    /**
     * @param bus the event bus of the window.
     * @param sets the window's list of compound sets.
     */
    public Tracer(EventBus bus, SetListView sets)
    {
        Preconditions.checkNotNull(bus);
        Preconditions.checkNotNull(sets);
        this.bus = bus;
        this.sets = sets;
    }

    /** @param reason the action that starts; ended by {@link #end(String)} with the same reason. */
    public void begin(String reason)
    {
        bus.begin(reason);
    }

    /** @param reason an action started with {@link #begin(String)}. */
    public void end(String reason)
    {
        bus.end(reason);
    }

    /**
     * Selects a compound set in the window's list of sets.
     *
     * @param item the set; the list is brought up to date first if it does not hold it yet.
     */
    public void select(Object item)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (!sets.getItems().contains(item))
            {
                sets.refresh((CompoundSet) item);
            }
            sets.getSelectionModel().select(item);
            sets.scrollTo(item);
        });
    }

    /** @return the set selected in the window's list, or null. */
    public Object getSelected()
    {
        return ThreadBoundSupplier.getOnFxThread(sets::getSelectedSet);
    }
}
