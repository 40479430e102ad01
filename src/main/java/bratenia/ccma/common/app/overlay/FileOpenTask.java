package bratenia.ccma.common.app.overlay;

import bratenia.ccma.app.overlay.OverlayAppContext;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.application.options.OverlayOptions;
import bratenia.ccma.application.options.PreserveZoomOptions;
import bratenia.ccma.common.app.window.WindowContext;
import bratenia.ccma.core.app.document.DocumentLoadTask;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.utils.command.Command;

import java.nio.file.Path;

/**
 * Opens a document into a window that shows it over a spectrum: first asks about the unsaved changes of the window's
 * document, then reads the file the options name or the user chooses, or takes the document the options carry. The
 * steps are {@link #getInitialPath()}, {@link #beforeOpen(Path)}, {@link #processPath(Path)} and, once the document
 * is in the window, {@link #afterOpen(Path)}. A step the user cancels ends the task silent and leaves the window as
 * it was; a document that cannot be read is reported. Runs on the command thread.
 */
public abstract class FileOpenTask extends DocumentLoadTask
{
    private boolean cancelled = false;
    private boolean saveNeededBefore = false;

    /**
     * @param context the window that shows the document.
     * @param options what to open: without a file or a document named, the user chooses a file.
     */
    protected FileOpenTask(OverlayAppContext context, OverlayOptions options)
    {
        super(context, options);
    }

    /** @return the file to open, {@link #UNOPENED_PATH} for a document the options carry, or null to choose one. */
    protected Path getInitialPath()
    {
        return super.resolvePath();
    }

    @Override
    protected final Path resolvePath()
    {
        return getInitialPath();
    }

    /** @return a new command that asks about the unsaved changes of the window's document. */
    protected abstract Command createWindowCommand();

    @Override
    protected final Command createDialogCommand()
    {
        return createWindowCommand();
    }

    /**
     * Gets ready to read the document; the task may end silent here, which leaves the window as it was. Does
     * nothing by default. Called on the command thread.
     *
     * @param path the file, or {@link #UNOPENED_PATH}.
     */
    protected void beforeOpen(Path path)
    {
    }

    @Override
    protected final void prepare(Path path)
    {
        final LicenseStateBase state = getAppContext().getLicenseState();
        saveNeededBefore = state.isSaveNeeded();
        state.setSaveNeeded(false);
        beforeOpen(path);
        cancelled = isSilent();
    }

    /** @return true once a step failed or was cancelled. */
    @Override
    protected boolean isDone()
    {
        return super.isDone() || isSilent();
    }

    /**
     * Reads the document into the window. A step the user cancels ends the task silent and counts as read. Called
     * on the command thread.
     *
     * @param path the file, or {@link #UNOPENED_PATH}.
     * @return true if the document was read or the user cancelled.
     */
    protected abstract boolean processPath(Path path);

    @Override
    protected final boolean process(Path path)
    {
        return processPath(path);
    }

    /**
     * Gives the document its file: the file opened, or what the options say for a document they carry. A document
     * that must be saved, as {@link #processPath(Path)} or the options say, stays so.
     */
    @Override
    protected final void loadFile(Path path)
    {
        final LicenseStateBase state = getAppContext().getLicenseState();
        if (isSilent())
        {
            state.setSaveNeeded(saveNeededBefore);
            return;
        }
        final boolean saveNeeded = state.isSaveNeeded() || getDocumentOptions().isSaveNeeded();
        if (UNOPENED_PATH.equals(path))
        {
            state.setDocumentFile(getDocumentOptions().getDocumentFile());
            state.setModified(false);
        }
        else
        {
            super.loadFile(path);
        }
        state.setSaveNeeded(saveNeeded);
        afterOpen(path);
    }

    /**
     * Called on the command thread once the document is in the window and has its file. Does nothing by default.
     *
     * @param path the file, or {@link #UNOPENED_PATH}.
     */
    protected void afterOpen(Path path)
    {
    }

    /** Tells the user that the document could not be read, unless the user cancelled. */
    @Override
    protected final boolean showError()
    {
        getAppContext().getLicenseState().setSaveNeeded(saveNeededBefore);
        return cancelled || super.showError();
    }

    /**
     * Shows a delay dialog over the window, in place of the one shown there while the document is read.
     *
     * @param text the text of the dialog, or null for {@link #getDelayDialogText()}.
     * @return the dialog, to be closed by the caller.
     */
    protected DelayDialog createDelayDialog(String text)
    {
        return DelayDialog.create(text == null ? getDelayDialogText() : text, getAppContext().getStage());
    }

    @Override
    protected OverlayAppContext getAppContext()
    {
        return (OverlayAppContext) super.getAppContext();
    }

    /** @return the window that shows the document. */
    protected WindowContext getContext()
    {
        return getAppContext();
    }

    /** @return what to open. */
    protected OverlayOptions getOverlayOptions()
    {
        return getDocument();
    }

    /** @return whether the window keeps its zoom for the opened document. */
    protected PreserveZoomOptions getZoomOptions()
    {
        return getView();
    }
}
