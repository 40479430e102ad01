/*
 * Implements a debug key that switches user input for the launcher's active module between enabled
 * and disabled. It acts only when that module is a CommandHost: it reads the current state from
 * the module's UserInputControl, requests the opposite state, and logs the direction using the
 * module type's display name.
 */
package bratenia.ccma.application.debugkeys;

import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.common.app.binding.UserInputControl;
import bratenia.utils.log.Log;

/** Disables or enables user input for the currently-focused module, if it supports those semantics.
 * 
 * 
 */
class UserInputToggleKey implements
        DebugKey {

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Toggle User Input Enablement";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Toggles user input enablement on and off for the currently focused module, if it supports standard user enablement.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        final LaunchableModule module = LauncherService.getInstance().getActiveModule();
        // A null module or one that is not a CommandHost fails this check, so nothing is toggled
        // or logged.
        if (module instanceof CommandHost) {
            final UserInputControl bus = ((CommandHost) module).getUserInputControl();
            // The flag holds whether input is currently enabled, and true selects the disable
            // branch and the "Disabled " log prefix.
            boolean showingOperationsDisabled = bus.isUserInputEnabled();
            if ( showingOperationsDisabled) {
                bus.disableUserInput(getClass().getName());
            } else {
                bus.enableUserInput(getClass().getName());
            }
            Log.logObject((showingOperationsDisabled ? "Disabled " : "Enabled ") + "user input for " + module.getType().getDisplayName());
        }
    }
}
