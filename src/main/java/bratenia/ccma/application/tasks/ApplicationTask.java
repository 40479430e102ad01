package bratenia.ccma.application.tasks;

import bratenia.utils.command.BaseCommand;

/**
 * A task a module runs on its document, off the FX thread and outside the undo history.
 */
public abstract class ApplicationTask extends BaseCommand
{
    protected ApplicationTask()
    {
        super(false, false);
    }
}
