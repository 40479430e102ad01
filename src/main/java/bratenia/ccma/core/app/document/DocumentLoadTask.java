package bratenia.ccma.core.app.document;

import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.OpenChooserBase;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.OverlayOptions;
import bratenia.ccma.application.options.PreserveZoomOptions;

import java.nio.file.Path;

/**
 * Loads a document into a module, off the FX thread: the file that the options name or that the user chooses, or
 * what the options carry. The steps are {@link #resolvePath()}, {@link #prepare(Path)}, {@link #process(Path)}
 * and, once the document is read, {@link #loadFile(Path)}; a step that fails marks the task failed, and
 * {@link #showError()} tells the user.
 */
public abstract class DocumentLoadTask extends OpenChooserBase
{
    /** The file being loaded; {@link #UNOPENED_PATH} for a document that the options carry. */
    protected Path sourcePath;

    private final DialogOwner context;
    private final OverlayOptions document;
    private boolean failed = false;

    /**
     * @param context the module that shows the document
     * @param document what to load: without a file or a document named, the user chooses a file
     */
    protected DocumentLoadTask(DialogOwner context, OverlayOptions document)
    {
        super(context, document);
        this.context = context;
        this.document = document;
        sourcePath = document.isUnopened() ? null
            : document.getOpenedFile() == null ? UNOPENED_PATH : document.getOpenedFile();
    }

    /** @return the file to load, or null to let the user choose one */
    protected Path resolvePath()
    {
        return super.getDefaultPath();
    }

    @Override
    protected final Path getDefaultPath()
    {
        return resolvePath();
    }

    /**
     * Gets ready to read the document, before {@link #process(Path)}. Called on the command thread.
     *
     * @param path the file
     */
    protected void prepare(Path path)
    {
    }

    /**
     * Reads the document into the module. Called on the command thread.
     *
     * @param path the file
     * @return true if the document was read
     */
    protected abstract boolean process(Path path);

    @Override
    protected final boolean openFile(Path path)
    {
        sourcePath = path;
        prepare(path);
        return !isDone() && process(path);
    }

    /**
     * Gives the loaded document its file and its saved state. Called on the command thread once the document was
     * read.
     *
     * @param path the file
     */
    protected void loadFile(Path path)
    {
        super.onPathChosen(path);
    }

    @Override
    protected final void onPathChosen(Path path)
    {
        loadFile(path);
    }

    /**
     * Tells the user that the document could not be loaded.
     *
     * @return true once the user was told
     */
    protected boolean showError()
    {
        super.onOpenFailed(sourcePath);
        return true;
    }

    @Override
    protected final void onOpenFailed(Path path)
    {
        showError();
    }

    /** @param failed true if a step failed, which ends the load */
    protected void setFailed(boolean failed)
    {
        this.failed = failed;
    }

    /** @return true if a step failed, which ends the load */
    protected boolean isDone()
    {
        return failed;
    }

    /** @return the module that shows the document */
    protected DialogOwner getAppContext()
    {
        return context;
    }

    /** @return what to load */
    protected OverlayOptions getDocument()
    {
        return document;
    }

    /** @return whether the module keeps its zoom for the loaded document */
    protected PreserveZoomOptions getView()
    {
        return document;
    }

    /** @return the loaded document's file and saved state */
    protected DocumentOptions getOptions()
    {
        return document;
    }
}
