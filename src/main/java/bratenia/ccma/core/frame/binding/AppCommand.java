package bratenia.ccma.core.frame.binding;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.utils.command.BaseCommand;

import com.google.common.base.Preconditions;

/**
 * A command bound to the module it runs in; it may run on any thread and is not undone.
 */
public class AppCommand extends BaseCommand
{
    private final CommandHost host;

    /** @param host the module the command runs in; not null. */
    public AppCommand(CommandHost host)
    {
        super(false, false);
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    /** @return the module the command runs in. */
    public CommandHost getHost()
    {
        return host;
    }
}
