package bratenia.ccma.application.debugkeys;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.prefs.panels.OverrideDialog;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

import javafx.stage.Modality;

/** Allows the user to edit their preferences.override content directly, right from inside the running application.  When the dialog is
 * dismissed and the content was changed, the new content is stored and the preferences are saved.
 * 
 */
final class PreferenceOverrideKey implements
        DebugKey {

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Edit Preference Overrides";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Launches a dialog that allows you to edit the contents of your preferences.override file.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        final AppWindows stage = AppWindows.getActiveWindow();
        final String oldValue = Prefs.getOverrideContent();
        new NamedThread("override-pref-saver") {
            @Override
            public void run() {
                OverrideDialog dialog = new OverrideDialog(stage, Prefs.getOverrideContent());
                boolean showingModal = stage.getModality() != Modality.NONE;
                if (!showingModal) {
                    dialog.display();
                    String newValue = (String) dialog.getResult();
                    if (!dialog.isCancelled() && newValue != null && !oldValue.trim().equals(newValue.trim())) {
                        Prefs.reset(newValue);
                        Prefs.saveAll();
                    }
                } else {
                    Log.logObject("Skipping Preferences Override dialog because a modal dialog is showing.");
                }
            }
        }.start();
    }
}
