package bratenia.ccma.app.commands.binding;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.utils.command.CommandListener;

import com.google.common.base.Preconditions;

/**
 * Keeps a module's actions in step with the commands it runs: after {@link #initialize()}, {@link #update()} runs
 * on the FX thread each time the module's command invoker has run a command, undone or redone one.
 */
public class CommandBinding
{
    private final CommandHost host;
    private final CommandListener listener = command -> update();

    /** @param host the module whose commands are followed. */
    public CommandBinding(CommandHost host)
    {
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    /** Starts following the module's commands and brings the actions up to date. Must be called on the FX thread. */
    public void initialize()
    {
        host.getInvoker().addListener(listener);
        update();
    }

    /** Brings the actions up to date with the module; subclasses add their own. Runs on the FX thread. */
    protected void update()
    {
    }
}
