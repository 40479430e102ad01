/*
 * Launch task for the simulator: it passes FeatureFlags.SIMULATOR and optional SimulationOptions
 * to ModuleLaunchTask, and createModule returns a new SimulatorHost through createTask, one per
 * launch.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.SimulationOptions;
import bratenia.ccma.simulator.SimulatorHost;

public final class SimulatorAction extends ModuleLaunchTask
{

    //************REGION Ctors****************************************************

    public SimulatorAction()
    {
        // The cast targets the SimulationOptions constructor; the registry's handler uses this
        // form, so its launches carry null options.
        this((SimulationOptions) null);
    }
    
    public SimulatorAction(SimulationOptions options)
    {
        super(FeatureFlags.SIMULATOR, options);
    }


    //************REGION Package Visible Methods***********************************
    protected CommandHost createTask()
    {
        return new SimulatorHost();
    }
    
    
    @Override
    protected LaunchableModule createModule()
    {
        // Delegating keeps createTask as the single place that constructs SimulatorHost.
        return createTask();
    }
    
}
