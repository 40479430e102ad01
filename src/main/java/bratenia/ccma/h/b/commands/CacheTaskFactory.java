/*
 * Makes the shared command-binding base build a CacheTask for the host, always with the flag set
 * to true.
 */
package bratenia.ccma.h.b.commands;

import bratenia.ccma.app.binding.BaseCommand;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.commands.cache.CacheTask;
import bratenia.utils.command.Command;

/** Creates a {@link CacheTask} for its host. */
public final class CacheTaskFactory extends BaseCommand
{
    public CacheTaskFactory(final AppController host)
    {
        super(host);
    }

    @Override
    protected Command createCommand(final CommandHost host)
    {
        // The CommandHost is cast back to AppController, so a host of any other type throws
        // ClassCastException here.
        return new CacheTask((AppController)host, true);
    }
}
