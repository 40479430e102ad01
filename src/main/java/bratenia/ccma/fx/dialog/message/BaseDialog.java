package bratenia.ccma.fx.dialog.message;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.ui.dialog.welcome.SampleDialog;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.dialogs.UiStrings;

import com.google.common.base.Preconditions;

/**
 * A message that a module shows when it starts, such as its welcome, unless the user chose not to see it again,
 * which its preference (a boolean, true to show it) remembers. It may offer to open the module's sample. The dialog
 * is shown on creation; it may be created on any thread.
 */
public class BaseDialog
{
    /**
     * @param host the module.
     * @param text the message; with a sample, a %s in it stands for the text of the sample button.
     * @param sample opens the module's sample, or null to offer none.
     * @param canSave whether the module may save its documents under the licence.
     * @param prefKey the preference that says whether the dialog is shown.
     */
    protected BaseDialog(CommandHost host, String text, SampleDialog.Factory sample, boolean canSave, String prefKey)
    {
        Preconditions.checkNotNull(host);
        if (Prefs.getBoolean(prefKey))
        {
            String message = (sample == null ? text : UiStrings.printf(text, sample.getText()))
                + (canSave ? "" : UiStrings.printf(UiStrings.sampleDialogNoSaveText$));
            String close = UiStrings.sampleDialogCloseButtonText$;
            String hide = UiStrings.sampleDialogHideButtonText$;
            String title = UiStrings.printf(UiStrings.sampleDialogTitle$, host.getFeatureFlags().getDisplayName());
            String chosen = sample == null
                ? Dialogs.askChoice(host.getParentWindow(), message, title, Dialogs.INFORMATION, false, close, hide)
                : Dialogs.askChoice(host.getParentWindow(), message, title, Dialogs.INFORMATION, false,
                    sample.getText(), close, hide);
            if (sample != null && sample.getText().equals(chosen))
            {
                sample.openSample(host);
            }
            else if (hide.equals(chosen))
            {
                Prefs.setBoolean(prefKey, false);
            }
        }
    }
}
