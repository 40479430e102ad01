/*
 * Launch task for the preference manager, which always carries PrefOptions. createModule returns a
 * new PrefManHost. When an instance already exists, the task instead pushes its preference mode
 * into that running host and raises it.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.PrefOptions;
import bratenia.ccma.prefman.PrefManHost;

import com.google.common.base.Preconditions;

public final class PrefManAction extends ModuleLaunchTask
{

    //************REGION Ctors****************************************************

    public PrefManAction()
    {
        this(new PrefOptions());
    }


    public PrefManAction(PrefOptions options)
    {
        super(FeatureFlags.PREFMAN, options);
        // The check runs after super, so ModuleLaunchTask receives the options first; a null fails
        // here with NullPointerException only once the superclass constructor has returned.
        Preconditions.checkNotNull(options);
    }


    //************REGION Package Visible Methods***********************************
    protected CommandHost createTask()
    {
        return new PrefManHost();
    }


    /**
     * Relies on LauncherService listing at least one PREFMAN module whose first entry is a
     * PrefManHost, and on getContext returning PrefOptions. The mode is set before bringToFront,
     * so the host already has the new mode when it is raised.
     */
    @Override
    protected void showTooManyInstancesDialog()
    {
        //pass the options to the app context/model
        ((PrefManHost) LauncherService.getInstance().getModules(FeatureFlags.PREFMAN).get(0)).
            setPrefMode(((PrefOptions) getContext()).getPrefMode());

        //launch the module
        bringToFront(FeatureFlags.PREFMAN);
    }
    
    
    @Override
    protected LaunchableModule createModule()
    {
        return createTask();
    }
    
}
