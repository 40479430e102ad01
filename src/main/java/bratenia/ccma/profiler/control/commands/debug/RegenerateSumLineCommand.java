package bratenia.ccma.profiler.control.commands.debug;

import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Computes the sum line of the Profiler window again from its compounds, read anew from the library, with their
 * maximum concentrations and the table's values.
 */
public final class RegenerateSumLineCommand extends BaseCommand
{
    private final AppController window;

    /** @param window the Profiler window */
    public RegenerateSumLineCommand(AppController window)
    {
        super(true, false);
        Preconditions.checkNotNull(window);
        this.window = window;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);
        final ProjectState state = window.getProjectState();
        state.getCompoundStore().clear();
        state.getModel().refresh();
        window.getCompTable().refreshValues(true);
        window.updateSumCurve();
    }
}
