package bratenia.ccma.core.command.factory;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.utils.command.Command;

import com.google.common.base.Preconditions;

/**
 * Makes one kind of command for a module, for example for a menu item, which runs a new one each time.
 */
public abstract class CommandFactoryBase
{
    private final CommandHost host;

    /** @param host the module the commands run in. */
    protected CommandFactoryBase(CommandHost host)
    {
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    /** @return a new command for the module. */
    public Command create()
    {
        return createCommand(host);
    }

    /**
     * @param host the module.
     * @return a new command that runs in the module.
     */
    protected abstract Command createCommand(CommandHost host);
}
