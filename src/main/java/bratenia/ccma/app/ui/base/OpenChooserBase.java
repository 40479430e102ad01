package bratenia.ccma.app.ui.base;

import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Opens a document in place of the current one: first asks about the current one's unsaved changes, then opens the
 * file the options name or the user chooses. A document that was opened gets that file and starts unmodified with
 * an empty undo history. Cancelled or failed, the command ends silent. Runs on the command thread.
 */
public abstract class OpenChooserBase extends BaseCommand
{
    /** The path a document is opened from when it is new rather than read from a file. */
    public static final Path UNOPENED_PATH = Paths.get("");

    private final DialogOwner owner;
    private final DocumentOptions options;

    /**
     * @param owner the module that shows the document.
     * @param options what to open: without a file named, the user chooses one.
     */
    protected OpenChooserBase(DialogOwner owner, DocumentOptions options)
    {
        super(false, false);
        Preconditions.checkNotNull(owner);
        Preconditions.checkNotNull(options);
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);

        beforeShow();
        Path path = isSilent() ? null : getDefaultPath();
        if (!isSilent() && path == null)
        {
            path = createFileChooser().showOpenDialog(getOwner().getStage());
        }
        if (path == null)
        {
            setSilent(true);
            return;
        }

        final String delayText = getDelayDialogText();
        final boolean opened;
        try (DelayDialog delay = delayText == null ? DelayDialog.NO_OP : DelayDialog.create(delayText, getOwner().getStage()))
        {
            opened = openFile(path);
        }
        if (opened)
        {
            onPathChosen(path);
            getOwner().getInvoker().getUndoHistory().snapshotAndClear();
            if (getDocumentOptions().shouldDeleteOpenedFile())
            {
                FileUtils.delete(path);
            }
        }
        else
        {
            setSilent(true);
            onOpenFailed(path);
        }
    }

    /**
     * Tells the user that the file could not be opened.
     *
     * @param path the file.
     */
    protected void onOpenFailed(Path path)
    {
        Dialogs.showMessage(getOwner().getStage(),
            BaseStrings.printf(BaseStrings.documentCannotOpenText$, FileUtils.fileName(path)),
            UiStrings.openDocumentCannotOpenTitle$, Dialogs.ERROR, false);
    }

    /** Asks about the unsaved changes of the current document; if the user cancels, nothing is opened. */
    protected void beforeShow()
    {
        final Command dialog = createDialogCommand();
        dialog.run();
        setSilent(dialog.isSilent());
    }

    /** @return the file to open without asking, or null to let the user choose. */
    protected Path getDefaultPath()
    {
        return getDocumentOptions().getOpenedFile();
    }

    /**
     * Gives the opened document its file and marks it unmodified. Called on the command thread once the file opened.
     *
     * @param path the file opened.
     */
    protected void onPathChosen(Path path)
    {
        final LicenseStateBase state = getOwner().getLicenseState();
        final DocumentFile documentFile = getDocumentOptions().getDocumentFile();
        state.setDocumentFile(documentFile != null ? documentFile : new DocumentFile(path, true));
        state.setModified(false);
        state.setSaveNeeded(getDocumentOptions().isSaveNeeded());
    }

    /** @return the chooser in which the user picks the file to open. */
    protected abstract FileChooser2 createFileChooser();

    /** @return a new dialog command that asks about the unsaved changes of the current document. */
    protected abstract Command createDialogCommand();

    /** @return the text shown while the file opens, or null to show nothing. */
    protected abstract String getDelayDialogText();

    /** @return a new command that saves the current document. */
    protected abstract Command createSaveCommand();

    /**
     * Reads the file into the document. Called on the command thread.
     *
     * @param path the file.
     * @return true if the file was read.
     */
    protected abstract boolean openFile(Path path);

    /** @return what to open. */
    protected DocumentOptions getDocumentOptions()
    {
        return options;
    }

    /** @return the module that shows the document. */
    protected DialogOwner getOwner()
    {
        return owner;
    }
}
