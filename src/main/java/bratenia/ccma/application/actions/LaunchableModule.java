package bratenia.ccma.application.actions;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.app.binding.ParentWindow;

/** Interface implemented by all objects launchable by the app's LauncherService.  These objects must provide a way for the launcher to obtain
 * their stage.
 *
 */
public interface LaunchableModule {

    /**
     * @return the type
     */
    public FeatureFlags getType();

    /** Supplies the service (runnable) to call when this module's exit is complete.
     * 
     * @param endHandler
     */
    public void setExitListener(Runnable endHandler);

    /** Supplies the context the module works with.
     * 
     * @param context - 
     */
    public void setContext(final DocumentOptions context);

    public void activate();

    /** Checked by the launcher for an existing module of the same type; a true result prevents launching another one.
     * 
     * @return true if another module of this type must not be launched.
     */
    public boolean isBusy();

    /**
     * @return stage (or equivalent) being managed by this launchable module.
     */
    public ParentWindow getStage();
}
