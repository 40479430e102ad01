/*
 * Launch task for the processor feature: it passes FeatureFlags.PROCESSOR and optional CnxOptions
 * to ModuleLaunchTask, and createModule returns a new ProcessorHost through createTask.
 */
package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.processor.ProcessorHost;

public final class ProcessorAction extends ModuleLaunchTask
{

    public ProcessorAction()
    {
        // The cast selects the CnxOptions constructor, giving the task null options.
        this((CnxOptions) null);
    }
    
    
    public ProcessorAction(CnxOptions options)
    {
        super(FeatureFlags.PROCESSOR, options);
    }
    
    
    protected CommandHost
    createTask()
    {
        return new ProcessorHost();
    }
    
    @Override
    protected LaunchableModule createModule()
    {
        return createTask();
    }
    
}
