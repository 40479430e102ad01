/*
 * Launch task for the reference editor: it passes FeatureFlags.REFEDITOR and optional
 * MetacompoundOptions to ModuleLaunchTask, and createModule builds a new RefEditorHost directly,
 * without a createTask step.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.MetacompoundOptions;
import bratenia.ccma.refeditor.RefEditorHost;

public final class RefEditorAction extends ModuleLaunchTask
{
 
    //************REGION Ctors****************************************************

    public RefEditorAction()
    {
        // The no-argument form used by the registry delegates with null options.
        this((MetacompoundOptions) null);
    }
    
    public RefEditorAction(MetacompoundOptions options)
    {
        super(FeatureFlags.REFEDITOR, options);
    }

    
    //************REGION Package Visible Methods***********************************
    
    @Override
    protected LaunchableModule createModule()
    {
        return new RefEditorHost();
    }
    
}
