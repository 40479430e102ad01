package bratenia.ccma.app.binding;

import bratenia.utils.command.Command;

import com.google.common.base.Preconditions;

/**
 * A command that stands for an action of a module: each time it runs, it creates a new command for the module and
 * hands it to the module's command thread.
 */
public abstract class BaseCommand extends bratenia.utils.command.BaseCommand
{
    private final CommandHost owner;

    /** @param owner the module the action belongs to. */
    protected BaseCommand(CommandHost owner)
    {
        super(false, false);
        Preconditions.checkNotNull(owner);
        this.owner = owner;
    }

    @Override
    public void run()
    {
        super.run();
        owner.execute(createCommand(owner));
    }

    /**
     * @param owner the module the action belongs to.
     * @return a new command that does the action.
     */
    protected abstract Command createCommand(CommandHost owner);
}
