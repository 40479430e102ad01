package bratenia.ccma.common.app.window;

import bratenia.ccma.application.tasks.ApplicationTask;

import com.google.common.base.Preconditions;

/**
 * Makes the tasks that work on one window's document.
 */
public abstract class WindowTaskFactory
{
    private final WindowContext window;

    /** @param window the window whose tasks are made. */
    protected WindowTaskFactory(WindowContext window)
    {
        Preconditions.checkNotNull(window);
        this.window = window;
    }

    /** @return a new task for the window. */
    public ApplicationTask create()
    {
        return createTask(window);
    }

    /**
     * @param context the window.
     * @return a new task that works on the window's document.
     */
    protected abstract ApplicationTask createTask(WindowContext context);
}
