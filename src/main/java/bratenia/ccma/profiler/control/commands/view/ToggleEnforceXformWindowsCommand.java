package bratenia.ccma.profiler.control.commands.view;

import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Keeps the clusters of the Profiler window's compounds within their transform windows, or lets them move freely.
 */
public final class ToggleEnforceXformWindowsCommand extends BaseCommand
{
    private final ProjectState state;

    /** @param state the document of the Profiler window */
    public ToggleEnforceXformWindowsCommand(ProjectState state)
    {
        super(true, false);
        Preconditions.checkNotNull(state);
        this.state = state;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);
        state.setAbsolute(!state.isAbsolute());
    }
}
