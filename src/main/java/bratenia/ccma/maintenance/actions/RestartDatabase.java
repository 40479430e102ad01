/*
 * Command that restarts the library database through the shared ChangeManager while a
 * "Restarting..." progress dialog is shown over the context's window, then reports the outcome in
 * a message box. Only a result of OK counts as success; any other result brings up the error
 * message.
 */
package bratenia.ccma.maintenance.actions;

import bratenia.ccma.libman.AppContext;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.BaseCommand;

public final class RestartDatabase extends BaseCommand {
    private final AppContext context;

    public RestartDatabase(final AppContext ac) {
        super(false, false);

        // The context is required because run passes its window to both dialogs, so a null is
        // rejected here rather than failing later inside run.
        if (ac == null){
            throw new IllegalArgumentException();
        }

        context = ac;
    }

    @Override
    public void run() {
        super.run();

        // Restart the library database:
        DelayDialog delayDlg = DelayDialog.create(
                "Restarting...",
                context.getWindow());
        try {
            ChangeManager.RestartResult result = ChangeManager.getInstance().restart();
            // Closed before the message box appears so the progress dialog is not left open behind
            // it; the finally block repeats the close so the dialog also goes away if restart
            // throws.
            delayDlg.close();
            if (result == ChangeManager.RestartResult.OK) {
                String message = "Library Database restarted successfully.";
                Dialogs.showMessage(context.getWindow(), message, "Restarted Library",
                        Dialogs.INFORMATION, false);
            } else {
                String message = "Library Database could not be restarted.";
                Dialogs.showMessage(context.getWindow(), message,
                        "Can't Initialize Library", Dialogs.ERROR, false);
            }
        } finally {
            delayDlg.close();
        }
    }
}
