package bratenia.ccma.profiler.actions;

import bratenia.ccma.profiler.control.ActionWithArgumentAdapter;

/**
 * Runs one action whenever the compounds change or are reset.
 */
public abstract class ActionAdapter extends ActionWithArgumentAdapter
{
    /** The action. Called on the FX thread. */
    public abstract void execute();

    @Override
    public void changed()
    {
        execute();
    }

    @Override
    public void reset()
    {
        execute();
    }
}
