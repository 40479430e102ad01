/*
 * Launch task for the launcher itself, with no options. createModule returns a new LauncherHost,
 * and the too-many-instances hook raises the existing launcher module instead of showing a dialog.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.launcher.LauncherHost;

public final class LauncherAction extends ModuleLaunchTask
{

    //************REGION Ctors****************************************************

    public LauncherAction()
    {
        super(FeatureFlags.LAUNCHER, null);
    }

    
    //************REGION Package Visible Methods***********************************
    protected CommandHost createTask()
    {
        return new LauncherHost();
    }
    
    
    @Override
    protected void showTooManyInstancesDialog()
    {
        // No dialog is shown here; the running launcher module is raised through bringToFront.
        bringToFront(FeatureFlags.LAUNCHER);
    }
    
    
    @Override
    protected LaunchableModule createModule()
    {
        return createTask();
    }
    
}
