package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.LauncherAction;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the command-line encoding of the LauncherAction.
 */
final class QuickLauncherCommand extends Command
{
    /** Only to be constructed from within the parser. */
    QuickLauncherCommand()
    {
        // since the user specifies nothing, create empty list
        super("quicklauncher", new ArrayList<String>());
    }

    @Override
    public List<Object> buildActions()
    {
        return ImmutableList.<Object> of(new LauncherAction());
    }
}
