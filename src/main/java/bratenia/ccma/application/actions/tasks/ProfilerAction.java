/*
 * Launch task for the profiler: it passes FeatureFlags.PROFILER and optional RefEditorOptions to
 * ModuleLaunchTask, and createModule returns a new AppController built by createTask.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.RefEditorOptions;
import bratenia.ccma.profiler.AppController;

public final class ProfilerAction extends ModuleLaunchTask
{

    public ProfilerAction()
    {
        // Casting null to RefEditorOptions routes to the one-argument constructor with no options.
        this((RefEditorOptions) null);
    }


    public ProfilerAction(RefEditorOptions options)
    {
        super(FeatureFlags.PROFILER, options);
    }


    protected CommandHost createTask()
    {
        return new AppController();
    }


    @Override
    protected LaunchableModule createModule()
    {
        return createTask();
    }

}
