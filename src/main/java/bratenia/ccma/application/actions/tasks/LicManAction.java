/*
 * Launch task for the licence manager, with null options. createModule returns a new
 * LicenseManagerContext, and the too-many-instances hook raises the existing licence manager
 * through bringToFront instead of showing a dialog.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.licman.LicenseManagerContext;

public final class LicManAction extends ModuleLaunchTask
{

    //************REGION Ctors****************************************************

    public LicManAction()
    {
        super(FeatureFlags.LICMAN, null);
    }


    //************REGION Package Visible Methods***********************************
    @Override
    protected LaunchableModule createModule()
    {
        // Unlike most tasks here there is no createTask helper; the context object itself is the
        // LaunchableModule.
        return new LicenseManagerContext();
    }


    @Override
    protected void showTooManyInstancesDialog()
    {
        bringToFront(FeatureFlags.LICMAN);
    }
    
}
