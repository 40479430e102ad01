/*
 * Turns the libman command's arguments into exactly one LibManAction. With no arguments its
 * ImportedFilesOptions are built without files; otherwise every argument, made absolute, goes into
 * a single ImportedFilesOptions.
 */
package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.LibManAction;
import bratenia.ccma.application.options.ImportedFilesOptions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Defines the command-line encoding of the LibManAction.
 */
final class LibManCommand extends Command
{
    /** Only to be constructed from within the parser. */
    LibManCommand( List<String> args )
    {
        super("libman", args);
    }

    @Override
    public List<Object> buildActions()
    {
        List<Object> actions = Lists.newLinkedList();

        if ( getArgs().isEmpty() )
        {
            actions.add(new LibManAction(new ImportedFilesOptions()));
        }
        else
        {
            // The files are gathered and handed to one action rather than one action per file, so
            // three arguments still give a list of one.
            List<Path> packedFilePaths = Lists.newArrayList();

            for ( String f : getArgs() )
            {
                Path packedFilePath = Paths.get(f).toAbsolutePath();
                packedFilePaths.add(packedFilePath);
            }

            // new Path[0] only fixes the array type; toArray sizes the result to the list.
            ImportedFilesOptions options = new ImportedFilesOptions(
                    packedFilePaths.toArray(new Path[0]));
            LibManAction libModAction = new LibManAction(options);
            actions.add(libModAction);
        }

        return ImmutableList.copyOf(actions);
    }
}
