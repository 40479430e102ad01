/*
 * Turns the profiler command's arguments into actions. With no arguments it builds one
 * ProfilerAction with defaults; otherwise it builds one ProfilerAction per argument, each given
 * RefEditorOptions for that file.
 */
package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.ProfilerAction;
import bratenia.ccma.application.options.RefEditorOptions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Defines the command-line encoding of the ProfilerAction.
 */
final class ProfilerCommand extends Command
{
    /** Only to be constructed from within the parser. */
    ProfilerCommand( List<String> args )
    {
        super("profiler", args);
    }

    @Override
    public List<Object> buildActions()
    {
        List<Object> actions = Lists.newLinkedList();

        if ( getArgs().isEmpty() )
        {
            actions.add(new ProfilerAction());
        }
        else
        {
            for ( String f : getArgs() )
            {
                Path cnxFile = Paths.get(f).toAbsolutePath();
                // Built from a path alone, the options hold only the opened file, so both preserve
                // flags stay false.
                ProfilerAction profilerAction = new ProfilerAction(new RefEditorOptions(cnxFile));
                actions.add(profilerAction);
            }
        }

        // Returns a read-only copy in argument order; ImmutableList.copyOf throws on a null
        // element.
        return ImmutableList.copyOf(actions);
    }
}
