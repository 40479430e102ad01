package bratenia.ccma.profiler.control.commands.cache;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.project.CompoundStore;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Reads the compounds of the Profiler window's document from the library into its compound store, so that their
 * curves are ready; asked to, it then has their maximum concentrations computed again.
 */
public final class CacheTask extends BaseCommand
{
    private final AppController window;
    private final boolean recompute;

    /**
     * @param window the Profiler window
     * @param recompute true to compute the maximum concentrations again once the compounds are read
     */
    public CacheTask(AppController window, boolean recompute)
    {
        super(false, false);
        Preconditions.checkNotNull(window);
        this.window = window;
        this.recompute = recompute;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        final CompoundStore store = window.getProjectState().getCompoundStore();
        for (CompoundKey key : store.getKeys())
        {
            store.getCompound(key);
        }
        if (recompute)
        {
            window.getProjectState().getModel().refresh();
        }
    }
}
