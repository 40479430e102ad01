/*
 * Launch task for the customizer feature: it hands FeatureFlags.CUSTOMIZER and optional
 * CompoundOptions to ModuleLaunchTask. createModule supplies a new customizer Document as the
 * module to run.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.customizer.Document;

public final class CustomizerAction extends ModuleLaunchTask
{

    //************REGION Ctors****************************************************

    public CustomizerAction()
    {
        // The cast picks the CompoundOptions constructor, so the task starts with null options;
        // the registry's click handler uses this form.
        this((CompoundOptions) null);
    }


    public CustomizerAction(CompoundOptions options)
    {
        super(FeatureFlags.CUSTOMIZER, options);
    }


    //************REGION Package Visible Methods***********************************

    protected CommandHost createTask()
    {
        // Each call builds a new Document, so every launch gets its own module instance.
        return new Document();
    }


    @Override
    protected LaunchableModule createModule()
    {
        return createTask();
    }

}
