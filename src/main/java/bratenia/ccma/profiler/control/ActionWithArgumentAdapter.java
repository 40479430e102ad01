package bratenia.ccma.profiler.control;

import bratenia.ccma.cache.key.CompoundKey;

/**
 * An {@link ActionWithArgument} that ignores every event; subclasses override the ones they need.
 */
public class ActionWithArgumentAdapter implements ActionWithArgument
{
    @Override
    public void changed()
    {
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void concentrationChanged(CompoundKey key, boolean userModified)
    {
    }
}
