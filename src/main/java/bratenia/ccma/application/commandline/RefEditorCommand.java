/*
 * Turns the refeditor command's arguments into actions. With no arguments it builds one
 * RefEditorAction with defaults; otherwise it builds one RefEditorAction per argument, with
 * MetacompoundOptions for that file.
 */
package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.RefEditorAction;
import bratenia.ccma.application.options.MetacompoundOptions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Defines the command-line encoding of the RefEditorAction.
 */
final class RefEditorCommand extends Command
{
    /** Only to be constructed from within the parser. */
    protected RefEditorCommand( List<String> args )
    {
        super("refeditor", args);
    }

    @Override
    public List<Object> buildActions()
    {
        List<Object> actions = Lists.newLinkedList();

        if ( getArgs().isEmpty() )
        {
            actions.add(new RefEditorAction());
        }
        else
        {
            for ( String f : getArgs() )
            {
                // Made absolute against the current working directory.
                Path cnxFile = Paths.get(f).toAbsolutePath();
                // Built from a path alone, the options have new.metacompound false, so isUnopened
                // reports false only because a file is set.
                RefEditorAction refEditorAction = new RefEditorAction(new MetacompoundOptions(cnxFile));
                actions.add(refEditorAction);
            }
        }

        return ImmutableList.copyOf(actions);
    }
}
