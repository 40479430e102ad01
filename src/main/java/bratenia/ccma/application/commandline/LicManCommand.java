package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.LicManAction;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the command-line encoding of the LicManAction.
 */
final class LicManCommand extends Command
{
    /** Only to be constructed from within the parser. */
    protected LicManCommand()
    {
        // since the user specifies nothing, create empty list
        super("licman", new ArrayList<String>());
    }

    @Override
    public List<Object> buildActions()
    {
        return ImmutableList.<Object> of(new LicManAction());
    }
}
