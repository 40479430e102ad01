package bratenia.ccma.application.actions;

import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.actions.tasks.LauncherAction;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/** Abstract base class for all tasks that launch some {@link LaunchableModule}.  Executes on the {@link LauncherService}'s thread, and
 * shows a "too many instances" dialog instead of launching when the {@link LauncherService} refuses the launch.
 *
 */
public abstract class ModuleLaunchTask extends
        LauncherService.LauncherTask {

    /** Module types whose launch was refused; later runs for those types do nothing.  A type is removed again when a new launch task
     * for it is created.
     * 
     */
    private static Set launchedModules = Sets.newHashSet();

    private final FeatureFlags module;
    private final DocumentOptions context;

    public ModuleLaunchTask(final FeatureFlags module, final DocumentOptions context) {
        Preconditions.checkNotNull(module);

        launchedModules.remove(module);
        this.module = module;
        this.context = context;
    }

    /** Core implementation of the {@link Runnable#run()} method.  
     * 
     */
    @Override
    public final void run() {
        super.run();
        LauncherService.checkLauncherThread();
        if (!launchedModules.contains(module)) {
            if (isModuleLaunchable(module)) {
                LaunchableModule modl = (LaunchableModule) new ThreadBoundSupplier() {

                    /** Creates the module and associates the context instance with it.
                     * 
                     * @return the new module that we created.
                     */
                    protected LaunchableModule createWithContext() {
                        LaunchableModule modl = createModule();
                        modl.setContext(context);
                        return modl;
                    }

                    @Override
                    protected Object supply() {
                        return createWithContext();
                    }
                }.evaluate();
                if (modl != null) {
                    registerModule(modl);
                    // shown once registered, so that closing it always reaches its exit listener
                    FxThreads.runLater(modl::activate);
                }
            } else {
                // pop up "can't launch"
                showTooManyInstancesDialog();
                launchedModules.add(module);
                // if all modules are closed, we need to start up the launcher...
                if (LauncherService.getInstance().getModules(null).isEmpty()) {
                    new LauncherAction().enqueue();
                }
            }
        }
    }

    /** Effects the standard "too many instances" dialog.  Provided as a method so subclasses can override it in unusual situations.
     * 
     */
    protected void showTooManyInstancesDialog() {
        Dialogs.showMessage(
                null,
                ActivationStrings.printf(ActivationStrings.launchModuleTooManyInstancesText$, module.getDisplayName()),
                ActivationStrings.printf(ActivationStrings.launchModuleCantLaunchDialogTitle$, module.getDisplayName()),
                false);
    }

    /**
     * @return the context
     */
    protected DocumentOptions getContext() {
        return context;
    }

    /** Provides the service that subclasses must implement in order to create their particular module object.  This method is called at the
     * appropriate time during the task's run.
     * 
     * @return the module object we created.
     */
    protected abstract LaunchableModule createModule();
}
