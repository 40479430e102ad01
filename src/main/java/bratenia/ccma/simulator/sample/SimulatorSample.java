/*
 * Makes the Spin Simulator's sample through a welcome-dialog factory: the factory's createSample
 * wraps the dialog's property map in SimulationOptions and passes them, with the command host, to
 * the private constructor.
 */
package bratenia.ccma.simulator.sample;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.options.SimulationOptions;
import bratenia.ccma.core.app.sample.Sample;
import bratenia.ccma.core.ui.dialog.welcome.SampleDialog;
import bratenia.ccma.dialogs.UiStrings;

import java.util.Map;

/**
 * The Spin Simulator's sample: a simulation file.
 */
public final class SimulatorSample extends Sample
{
    /** Opens the sample in a module. */
    public static final SampleDialog.Factory sampleFactory = new SampleDialog.Factory(
        UiStrings.openSampleFileActionName$, "simulator.xss", "")
    {
        @Override
        protected Sample createSample(CommandHost host, Map props)
        {
            // Each call builds a new sample with its own new options, so nothing is shared between
            // samples.
            return new SimulatorSample(host, new SimulationOptions(props));
        }
    };

    private SimulatorSample(CommandHost host, SimulationOptions options)
    {
        super(host, options);
    }
}
