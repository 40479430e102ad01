package bratenia.ccma.core.app.provider;

import bratenia.ccma.core.app.overlay.OverlayBase;
import bratenia.ccma.state.StateNotifier;
import bratenia.utils.fxthread.FxThreads;

/**
 * A named source of a document's state. Its holders ({@link OverlayBase}) are told of each change, by the kind of
 * change.
 */
public abstract class ProviderBase extends StateNotifier
{
    private final boolean fxThread;
    private final String name;

    /**
     * @param fxThread true if changes are made, and told, on the FX thread only
     * @param name the name of the provider
     */
    protected ProviderBase(boolean fxThread, String name)
    {
        this.fxThread = fxThread;
        this.name = name;
    }

    /** Returns the provider to its first state; subclasses reset what they provide. */
    public void reset()
    {
    }

    /** @return a new holder of what this provider provides */
    public abstract OverlayBase getHolder();

    /**
     * Tells the holders registered for the given kind of change.
     *
     * @param type the kind of change
     */
    protected void notifyChange(Object type)
    {
        if (fxThread)
        {
            FxThreads.assertThread(true);
        }
        notifyStateChanged(type);
    }

    @Override
    public String toString()
    {
        return "[" + getClass().getSimpleName() + ": " + name + "]";
    }
}
