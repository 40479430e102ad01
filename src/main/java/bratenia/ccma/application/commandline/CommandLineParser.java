package bratenia.ccma.application.commandline;

import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.activation.Activation;
import bratenia.utils.log.Log;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

/**
 * Parses command-line arguments and binds them to tasks.
 */
public final class CommandLineParser
{
    /**
     * This class is not to be instantiated at any point.
     */
    private CommandLineParser()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Parses and builds actions base on the command line string.
     * 
     * @param args
     *            The command line.
     * 
     * @return A collection of commands, specified by the arguments, which have not yet been processed, or null if
     *         any command is unknown.
     */
    public static List<Object> parseArgs( String args )
    {
        if ( args == null )
        {
            args = "";
        }

        String[] arrayed = tokenizeArgs(args);
        return arrayed == null ? null : parseArgs(arrayed);
    }

    /**
     * Parses and builds actions based on the specified argument array.
     * 
     * @param args
     *            The array of arguments.
     * 
     * @return A collection of commands, specified by the arguments, which have not yet been processed, or null if
     *         any command is unknown.
     */
    public static List<Object> parseArgs( String[] args )
    {
        if ( args == null )
        {
            args = new String[] {};
        }

        List<Command> commands = splitCommands(args);

        List<Object> actions = Lists.newLinkedList();

        for ( Command c : commands )
        {
            if ( !( c instanceof UnknownCommand ) )
            {
                List<Object> a = c.buildActions();
                actions.addAll(a);
            }
            else
            {
                return null;
            }
        }

        return actions;
    }

    /**
     * Build a list of commands given the list of paths given from a different application.
     * 
     * @param paths
     *            the files to open
     * @return The list of actions that were interpreted from the given paths, or null if any path has an
     *         unrecognized format.
     */
    public static List<Object> parseFromPaths( Iterable<Path> paths )
    {
        List<String> args = Lists.newArrayList();

        if ( paths == null )
        {
            paths = new LinkedList<>();
        }

        for ( Path p : paths )
        {
            String flag = null;

            if ( FileFormat.CNX.matches(p) )
            {
                flag = "-profiler";
            }
            else if ( FileFormat.XCPD.matches(p) )
            {
                flag = "-customizer";
            }
            else if ( FileFormat.CCA.matches(p) )
            {
                flag = "-customizer";
            }
            else if ( FileFormat.XSS.matches(p) )
            {
                flag = "-simulator";
            }
            else if ( FileFormat.PACK.matches(p) )
            {
                flag = "-libman";
            }
            else
            { // unrecognized format,
              // do not attempt to proceed further
                args = null;
                break;
            }

            if ( flag != null )
            {
                args.add(flag);
                String openFile = "\"" + p.toAbsolutePath() + "\"";
                args.add(openFile);
            }
        }

        return args != null ? parseArgs(Joiner.on(' ').join(args)) : null;
    }

    /**
     * Determines the usage text the caller should display.
     * Usage text includes each application function the user can invoke.
     * 
     * @return Usage text for each command.
     */
    public static String getUsageText()
    {
        StringBuffer message = new StringBuffer(ActivationStrings.startupInvalidCMDLineText$);

        message.append("    ");
        message.append(ActivationStrings.printf(ActivationStrings.startupLauncherCMDLineText$, Character.valueOf('-'), "quicklauncher"));
        message.append("    ");
        message.append(ActivationStrings.printf(ActivationStrings.startupLibManCMDLineText$, Character.valueOf('-'), "libman"));
        message.append("    ");
        message.append(ActivationStrings.printf(ActivationStrings.startupProfilerCMDLineText$, Character.valueOf('-'), "profiler"));
        message.append("    ");
        message.append(ActivationStrings.printf(ActivationStrings.startupProcessorCMDLineText$, Character.valueOf('-'), "processor"));
        message.append("    ");
        message.append(ActivationStrings.printf(ActivationStrings.startupCustomizerCMDLineText$, Character.valueOf('-'), "customizer"));
        message.append("    ");
        message.append(ActivationStrings.printf(ActivationStrings.startupSimulatorCMDLineText$, Character.valueOf('-'), "simulator"));

        return message.toString();
    }

    /**
     * Splits a collection of args into the groups dictated by those preceded with dashes. The first element is one of
     * those dashed elements. The following elements (non-dash) are placed in a list with that key. Elements given
     * before any dashed element are grouped into an unknown command.
     * 
     * @param args
     *            arguments Case does not matter.
     * 
     * @return A collection of the commands that the split arguments made up. This may be an empty collection, though
     *         not null.
     */
    private static List<Command> splitCommands( String[] args )
    {
        List<Command> commands = Lists.newLinkedList();

        if ( args == null )
        {
            return commands;
        }
        String commandName = null;

        List<String> params = Lists.newArrayList();

        for ( String a : args )
        {
            if ( a == null )
            {
                continue;
            }

            String s = a.trim();
            // Split arg into dash (get key) or non-dash (add to value list)
            if ( s.startsWith("-") )
            {
                // clean up previous command
                if ( commandName == null || "".equals(commandName) )
                {
                    // if we've already started adding parameters in a group, then
                    // these params, without a command flag, are useless. Make an unknown
                    // command so that we don't lose all params after the first one missed
                    if ( params.size() > 0 )
                    {
                        Command unknown = new UnknownCommand("[no command given]", params);
                        commands.add(unknown);
                        // we are done with this list of orphaned params, empty to continue on
                        params = Lists.newArrayList();
                    }
                }
                else
                {
                    Command c = createCommand(commandName, params);
                    commands.add(c);
                    // successfully added the last command with its associated params, empty to continue on
                    params = Lists.newArrayList();
                }
                // change command flags
                commandName = s.replace('-', ' ').trim().toLowerCase();
            }
            else
            {
                // add parameter to current list of params
                params.add(s);
            }
        }

        // clean up after the last command
        if ( commandName == null || "".equals(commandName) )
        {
            if ( params.size() > 0 )
            {
                Command unknown = new UnknownCommand("[no command given]", params);
                commands.add(unknown);
            }
        }
        else
        {
            Command c = createCommand(commandName, params);
            commands.add(c);
        }

        return commands;
    }

    /**
     * Create the appropriate command for the command name passed in.
     * 
     * @param name
     *            to determine which type of command to create
     * @param params
     *            for the command to use
     * @return created command
     */
    private static Command createCommand( String name, List<String> params )
    {
        if ( params == null )
        {
            throw new IllegalArgumentException();
        }

        Command c = null;

        String s = name.replace('-', ' ').trim().toLowerCase();

        if ( "profiler".equals(s) )
        {
            c = new ProfilerCommand(params);
        }
        else if ( "customizer".equals(s) )
        {
            c = new CustomizerCommand(params);
        }
        else if ( "processor".equals(s) )
        {
            c = new ProcessorCommand(params);
        }
        else if ( "libman".equals(s) )
        {
            c = new LibManCommand(params);
        }
        else if ( "quicklauncher".equals(s) )
        {
            c = new QuickLauncherCommand();
        }
        else if ( "simulator".equals(s) )
        {
            c = new SimulatorCommand(params);
        }
        else if ( Activation.getInstance().canUseLicenseManager() && "licman".equals(s) )
        {
            c = new LicManCommand();
        }
        else if ( "refeditor".equals(s) )
        {
            c = new RefEditorCommand(params);
        }

        if ( c == null )
        {
            c = new UnknownCommand(s, params);
        }
        assert c != null;

        return c;
    }

    /**
     * Splits an argument string into its components.
     * If any tokens (separated by the space character) are within a set of quotes then it will be treated as a single
     * token with the quotes removed.
     * 
     * @param args
     *            The argument string.
     * 
     * @return Array of the string arguments, or null if the string contains an invalid character or an unmatched
     *         quote.
     */
    static String[] tokenizeArgs( String args )
    {
        Preconditions.checkNotNull(args);
        boolean error = false;
        boolean inQuotes = false;
        @SuppressWarnings("unused")
        boolean inEscapeChar = false;

        List<String> tokens = Lists.newArrayList();

        if ( args.contains(String.valueOf('\0')) )
        { // error areas detected, begin error indication
            error = true;
            Log.logObject("ERROR: encountered invalid character while parsing arguments. ");
        }
        else
        {
            StringBuffer delimHighlighted = new StringBuffer();

            // transform quoted spaces to '\0', indicating characters that should not be interpreted as delimiters
            for ( int i = 0; i < args.length(); i++ )
            {

                if ( args.charAt(i) == '"' )
                {
                    if ( inQuotes == false )
                    { // begin a quoted area
                        inQuotes = true;
                    }
                    else
                    { // end a quoted area
                        inQuotes = false;
                    }
                }

                if ( inQuotes && args.charAt(i) == ' ' )
                {
                    delimHighlighted.append('\0');
                }
                else
                {
                    delimHighlighted.append(args.charAt(i));
                }
            }

            // reached the end of the args: check whether in a quoted area
            if ( inQuotes )
            {
                error = true;
                Log.logObject("ERROR: encountered unmatched quote while parsing arguments.");
            }

            String[] tokensWithQuotes = delimHighlighted.toString().split(" ");

            // scrub quotes from tokens
            for ( String a : tokensWithQuotes )
            {
                String token = a.replace('"', ' ').trim();
                // restore the highlighted delimiter spaces
                token = token.replace('\0', ' ');

                if ( !"".equals(token) )
                {
                    tokens.add(token);
                }
            }
        }

        if ( error )
        {
            return null;
        }

        String[] tokensArray = new String[tokens.size()];
        tokensArray = tokens.toArray(tokensArray);

        return tokensArray;
    }
}
