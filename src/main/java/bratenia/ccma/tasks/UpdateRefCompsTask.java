package bratenia.ccma.tasks;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.ErrorDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.BaseCommand;

public class UpdateRefCompsTask extends BaseCommand
{
    /**
     * The {@link AppWindows} whose modality it makes sense to use for drawing dialogs.
     */
    private final AppWindows parent;

    /**
     * Whether we are in "interactive" mode.
     *
     * <p>If {@link #interactive} = true, this task will always prompt the user, regardless of when it last ran or how
     * recently (if ever) any reference compounds were updated.</p>
     */
    private final boolean interactive;

    public UpdateRefCompsTask(AppWindows parent, boolean interactive)
    {
        super(false, false);
        this.parent = parent;
        this.interactive = interactive;
    }

    /**
     * Checks whether we should bother the user with information about new items in the reference compound library and,
     * if so, does so.
     */
    @Override
    public final void run()
    {
        super.run();
        double lastCheck = Prefs.getDouble("platform.library.refcomps.updatecheck");
        boolean neverAskAgain = lastCheck >= 10.0;
        boolean nonInteractiveProbe = !interactive && (!PackUtils.isStale() || neverAskAgain);
        // Skipped probes are recorded as checked as well.
        boolean markChecked = nonInteractiveProbe || promptUpdate();
        if (markChecked)
        {
            Prefs.setDouble("platform.library.refcomps.updatecheck", Math.max(lastCheck, 10.0));
        }
    }

    /**
     * Asks the user whether to update the reference compounds and runs the update if confirmed.
     *
     * @return false only if a confirmed update failed
     */
    private final boolean promptUpdate()
    {
        boolean handled = true;
        final int minunotice = 10;
        String infoText = UiStrings.printf(
            UiStrings.pluralize(UiStrings.updateRefCompsConfirmDialogText$, interactive), minunotice,
            "http://www.compound-vendor.example/compounds");
        String summaryText = UiStrings.pluralize(UiStrings.updateRefCompsConfirmDialogSummary$, interactive);
        if (!Dialogs.CANCEL_OPTION.equals(Dialogs.showOptions(parent, infoText, summaryText, false)))
        {
            String delayText = UiStrings.updateRefCompsDelayDialogText$;
            DelayDialog delayDialog = (parent == null) ?
                DelayDialog.create(delayText, DelayDialog.ButtonKind.CANCEL, true) :
                DelayDialog.create(delayText, parent, DelayDialog.ButtonKind.CANCEL, true);
            try
            {
                handled = false;
                handled = PackUtils.runUpdate(delayDialog.getCancelAction(), delayDialog.getProgress(), null);
            }
            finally
            {
                delayDialog.close();
                if (!handled)
                {
                    ErrorDialogs.showError(parent, UiStrings.updateRefCompsErrorDialogText$,
                        UiStrings.updateRefCompsErrorDialogTitle$, true);
                }
            }
        }
        return handled;
    }
}
