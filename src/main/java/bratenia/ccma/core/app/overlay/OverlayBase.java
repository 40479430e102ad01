package bratenia.ccma.core.app.overlay;

import bratenia.ccma.core.app.provider.ProviderBase;
import bratenia.ccma.state.AbstractStateObserver;

/**
 * Holds what a {@link ProviderBase} provides, and follows the kinds of change it registers for.
 */
public abstract class OverlayBase extends AbstractStateObserver
{
    /** @param source the provider whose changes this holder follows */
    protected OverlayBase(ProviderBase source)
    {
        super(source);
    }

    /** @param type a kind of change of the provider that this holder follows from now on */
    protected void register(Object type)
    {
        notifyChange(type);
    }

    /** Returns the holder to its first state; subclasses reset what they hold. */
    public void reset()
    {
    }

    /**
     * Called on each change this holder registered for.
     *
     * @param what the kind of change
     * @return true if what this holder holds changed
     */
    protected boolean onEvent(Object what)
    {
        return false;
    }

    @Override
    protected final boolean handleProperty(Object propertyId)
    {
        onEvent(propertyId);
        return true;
    }
}
