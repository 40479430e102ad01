/*
 * Stands for a command name with no dedicated encoding; it passes its name and arguments to the
 * base class but builds nothing.
 */
package bratenia.ccma.application.commandline;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Defines the command-line encoding of an unknown command.
 */
final class UnknownCommand extends Command
{
    public UnknownCommand( String commandName, List<String> arguments )
    {
        super(commandName, arguments);
    }

    @Override
    public List<Object> buildActions()
    {
        // An empty list means this command runs no actions and raises no error here.
        return ImmutableList.of();
    }
}
