package bratenia.ccma.application.commandline;

import java.util.Collections;
import java.util.List;

/**
 * Defines the behavior for objects defining the command-line encoding of associated actions.
 * Instances of this type are aware of both the command (e.g., "-profiler") and the arguments for that command (e.g.,
 * "-profiler <file>").
 */
abstract class Command
{
    private final String mName;
    private final List<String> mArgs;

    /**
     * @param commandName
     *            the name of the command; dashes and surrounding spaces are removed
     * @param arguments
     *            the {@link List} that holds the parameters for the given command, may be empty but not null
     */
    protected Command( String commandName, List<String> arguments )
    {
        if ( commandName == null || "".equals(commandName) || arguments == null )
        { // bad param received
            throw new IllegalArgumentException("bad param recieved");
        }
        mName = commandName.replace('-', ' ').trim().toLowerCase();

        mArgs = Collections.unmodifiableList(arguments);
    }

    /**
     * Notifies this command to build the associated actions.
     * 
     * @return The list of actions for this command.
     */
    public abstract List<Object> buildActions();

    protected List<String> getArgs()
    {
        return mArgs;
    }

    @Override
    public String toString()
    {
        return "[ '" + mName + "' " + mArgs + " ]";
    }
}
