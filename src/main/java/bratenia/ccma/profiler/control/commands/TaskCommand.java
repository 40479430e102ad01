package bratenia.ccma.profiler.control.commands;

import bratenia.ccma.profiler.AppController;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;

import com.google.common.base.Preconditions;

/**
 * Runs a task of the Profiler window and waits for it, with the window marked busy meanwhile: the task runs on the
 * thread it asks for, and is kept in the undo history if it asks to be.
 */
public final class TaskCommand extends BaseCommand
{
    private final AppController window;
    private final Command task;

    /**
     * @param window the Profiler window
     * @param task the task
     */
    public TaskCommand(AppController window, Command task)
    {
        super(false, false);
        Preconditions.checkNotNull(window);
        Preconditions.checkNotNull(task);
        this.window = window;
        this.task = task;
    }

    @Override
    public void run()
    {
        super.run();
        setSilent(true);
        final String token = getClass().getName() + "@" + System.identityHashCode(this);
        window.getTracker().addToken(token);
        try
        {
            window.getInvoker().executeAndWait(task);
        }
        finally
        {
            window.getTracker().removeToken(token);
        }
    }
}
