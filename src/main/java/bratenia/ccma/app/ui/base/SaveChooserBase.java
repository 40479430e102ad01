package bratenia.ccma.app.ui.base;

import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

/**
 * Saves a document to its file, or to one the user chooses when it has none yet or when asked to (Save As). A chosen
 * file keeps the extension of the document's file. A saved document gets that file and is no longer modified.
 * Cancelled, refused or failed, the command ends silent. Runs on the command thread.
 */
public abstract class SaveChooserBase extends BaseCommand
{
    private final DialogOwner owner;
    private final boolean promptBeforeSaving;

    /**
     * @param owner the module whose document is saved.
     * @param promptBeforeSaving true to let the user choose the file even if the document has one (Save As).
     */
    protected SaveChooserBase(DialogOwner owner, boolean promptBeforeSaving)
    {
        super(false, false);
        Preconditions.checkNotNull(owner);
        this.owner = owner;
        this.promptBeforeSaving = promptBeforeSaving;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);

        final LicenseFeature feature = getFeature();
        if (feature != null && !Activation.getInstance().hasFeature(feature))
        {
            setSilent(true);
            UnlicensedFeatureDialogs.showUnlicensedFeature(getOwner().getStage(), feature);
            return;
        }

        final LicenseStateBase state = getOwner().getLicenseState();
        final Path path = chooseSavePath();
        if (path == null)
        {
            setSilent(true);
            return;
        }

        final boolean saved;
        try (DelayDialog delay = DelayDialog.create(getDelayDialogText(), getOwner().getStage()))
        {
            saved = saveFile(path);
        }
        if (saved)
        {
            state.setDocumentFile(new DocumentFile(path, true));
            state.setModified(false);
            state.setSaveNeeded(false);
        }
        else
        {
            setSilent(true);
            Dialogs.showMessage(getOwner().getStage(),
                BaseStrings.printf(BaseStrings.documentCannotSaveText$, FileUtils.fileName(path)),
                BaseStrings.documentCannotSaveTitle$, Dialogs.ERROR, false);
        }
    }

    /**
     * @param defaultPath the file the chooser proposes, or null.
     * @return the chooser in which the user picks the file to save to.
     */
    protected abstract FileChooser2 createFileChooser(Path defaultPath);

    /**
     * Writes the document to the file. Called on the command thread.
     *
     * @param path the file.
     * @return true if the document was written.
     */
    protected abstract boolean saveFile(Path path);

    /** @return the text shown while the file is written. */
    protected abstract String getDelayDialogText();

    /** @return the licence feature that saving needs, or null if saving needs none. */
    protected abstract LicenseFeature getFeature();

    /** @return the module whose document is saved. */
    protected DialogOwner getOwner()
    {
        return owner;
    }

    /**
     * Chooses the file to save to: the document's own, or one the user picks when it has none yet or when asked to
     * (Save As). Called on the command thread once saving is licensed.
     *
     * @return the file, or null if the user cancelled.
     */
    protected Path chooseSavePath()
    {
        final DocumentFile documentFile = getOwner().getLicenseState().getDocumentFile();
        Path path = null;
        if (!promptBeforeSaving && documentFile != null && documentFile.hasLocation())
        {
            path = documentFile.getPath();
        }
        else
        {
            final Path defaultPath = documentFile == null ? null : documentFile.getPath();
            path = createFileChooser(defaultPath).showSaveDialog(getOwner().getStage());
            if (path != null && defaultPath != null)
            {
                path = FileUtils.ensureExtension(path, FileUtils.getExtension(defaultPath));
            }
        }
        return path;
    }
}
