/*
 * Turns the processor command's arguments into actions. With no arguments it builds one
 * ProcessorAction with defaults; otherwise it builds one ProcessorAction per argument, each given
 * CnxOptions for that file.
 */
package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.ProcessorAction;
import bratenia.ccma.application.options.CnxOptions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Defines the command-line encoding of the ProcessorAction.
 */
final class ProcessorCommand extends Command
{
    /** Only to be constructed from within the parser. */
    ProcessorCommand( List<String> args )
    {
        super("processor", args);
    }

    @Override
    public List<Object> buildActions()
    {
        List<Object> actions = Lists.newLinkedList();

        if ( getArgs().isEmpty() )
        {
            actions.add(new ProcessorAction());
        }
        else
        {
            for ( String f : getArgs() )
            {
                // Each argument is made absolute against the current working directory; an
                // unparsable string throws InvalidPathException before any action is returned.
                Path cnxFile = Paths.get(f).toAbsolutePath();
                ProcessorAction processorAction = new ProcessorAction(new CnxOptions(cnxFile));
                actions.add(processorAction);
            }
        }

        // Returns a read-only copy, so two arguments give two actions in argument order.
        return ImmutableList.copyOf(actions);
    }
}
