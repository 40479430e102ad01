/*
 * Turns the simulator command's arguments into actions. With no arguments it builds one
 * SimulatorAction with defaults; otherwise it builds one SimulatorAction per argument, with
 * SimulationOptions for that file.
 */
package bratenia.ccma.application.commandline;

import bratenia.ccma.application.actions.tasks.SimulatorAction;
import bratenia.ccma.application.options.SimulationOptions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Defines the command-line encoding of the SimulatorAction.
 */
final class SimulatorCommand extends Command
{
    /** Only to be constructed from within the parser. */
    SimulatorCommand( List<String> args )
    {
        super("simulator", args);
    }

    @Override
    public List<Object> buildActions()
    {
        List<Object> actions = Lists.newLinkedList();

        if ( getArgs().isEmpty() )
        {
            actions.add(new SimulatorAction());
        }
        else
        {
            for ( String f : getArgs() )
            {
                // Made absolute against the current working directory.
                Path simFile = Paths.get(f).toAbsolutePath();
                // Options built from a path alone carry no simulation model, so
                // hasNoSimulationModel is true and getSimulationModel would throw for them.
                SimulatorAction simulatorAction = new SimulatorAction(new SimulationOptions(simFile));
                actions.add(simulatorAction);
            }
        }

        return ImmutableList.copyOf(actions);
    }
}
