/*
 * Turns the customizer command's arguments into actions. With no arguments it builds one
 * CustomizerAction with defaults; otherwise each argument becomes a CustomizerAction that opens
 * that file through CompoundOptions.
 */
package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.CustomizerAction;
import bratenia.ccma.application.options.CompoundOptions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Defines the command-line encoding of the CustomizerAction.
 */
final class CustomizerCommand extends Command
{
    /** Only to be constructed from within the parser. */
    CustomizerCommand( List<String> args )
    {
        super("customizer", args);
    }

    @Override
    public List<Object> buildActions()
    {
        List<Object> actions = Lists.newLinkedList();

        if ( getArgs().isEmpty() )
        {
            actions.add(new CustomizerAction());
        }
        else
        {
            for ( String f : getArgs() )
            {
                // The argument is resolved against the current working directory, so "x.cmp" run
                // from /data becomes /data/x.cmp; an unparsable string throws
                // InvalidPathException.
                Path customizerFile = Paths.get(f).toAbsolutePath();
                CustomizerAction customizerAction = new CustomizerAction(
                        new CompoundOptions(customizerFile));
                actions.add(customizerAction);
            }
        }

        // Returns a read-only copy that keeps the argument order.
        return ImmutableList.copyOf(actions);
    }
}
