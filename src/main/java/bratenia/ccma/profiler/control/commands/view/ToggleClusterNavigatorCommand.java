package bratenia.ccma.profiler.control.commands.view;

import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Shows or hides the cluster navigator of the Profiler window.
 */
public final class ToggleClusterNavigatorCommand extends BaseCommand
{
    private final ProjectState state;

    /** @param state the document of the Profiler window */
    public ToggleClusterNavigatorCommand(ProjectState state)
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
        state.setClusterNavigatorVisible(!state.isClusterNavigatorVisible());
    }
}
