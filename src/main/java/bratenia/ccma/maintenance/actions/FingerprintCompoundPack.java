package bratenia.ccma.maintenance.actions;

import bratenia.ccma.libman.AppContext;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.CommandInvoker;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.UUID;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

/**
 * Calculates the fingerprint for a CompoundPack, and stores it on the clipboard
 * for use with the LibraryUtils utility.
 */
public final class FingerprintCompoundPack extends BaseCommand {
    private final AppContext context;

    public FingerprintCompoundPack(AppContext ctx) {
        super(false, false);

        Preconditions.checkNotNull(ctx);
        context = ctx;
    }

    @Override
    public void run() {
        super.run();

        // Choose compound compound pack file:
        fingerprint(chooseCompoundPackFile());
    }

    /**
     * Shows the fingerprint of a compound pack and copies it to the clipboard.
     * 
     * @param packPath
     *            the chosen file, or null
     */
    private void fingerprint(final Path packPath) {
        if (packPath != null && !isSilent()) {
            // Read compound pack and compute fingerprint:
            final DelayDialog delayDlg = DelayDialog.create(
                    "Reading compound pack...", context.getWindow());
            try {
                UUID uuid = PackUtils.readFingerprint(packPath);
                delayDlg.close();

                // Show fingerprint in a message dialog:
                if (uuid != null) {
                    // Store fingerprint to clipboard:
                    final String fingerprint = uuid.toString();
                    FxThreads.runAndWaitSafely(new Runnable() {
                        @Override
                        public void run() {
                            Clipboard clipboard = Clipboard.getSystemClipboard();
                            ClipboardContent content = new ClipboardContent();
                            content.putString(fingerprint);
                            clipboard.setContent(content);
                        }
                    });

                    String message = "The fingerprint \""
                            + uuid.toString()
                            + "\"\nhas been copied to the system clipboard.";
                    Dialogs.showMessage(context.getWindow(), message,
                            "Calculated Fingerprint", Dialogs.INFORMATION, false);
                } else {
                    String message = "The fingerprint for this compound pack can't be calculated.";
                    Dialogs.showMessage(context.getWindow(), message,
                            "Can't Calculate Fingerprint", Dialogs.ERROR, false);
                }
            } finally {
                delayDlg.close();
            }
        }
    }

    /**
     * Prompts the user to choose a pack or zip file.
     * 
     * @return the chosen file
     */
    private Path chooseCompoundPackFile() {
        CommandInvoker invoker = context.getCommandInvoker();
        assert (invoker.isOnCommandThread());

        FxThreads.assertThread(false);
        FileChooser2 chooser = new FileChooser2(context.getChooserSettings());
        chooser.setTitle("Fingerpint Compound Pack");
        chooser.getExtensionFilters().add(
                FileChooser2.createFilter("Pack/Zip Files",
                        FileFormat.PACK.getExtension(), FileFormat.ZIP.getExtension()));
        return chooser.showOpenDialog(context.getWindow());
    }
}
