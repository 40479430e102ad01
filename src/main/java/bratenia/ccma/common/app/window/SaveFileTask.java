package bratenia.ccma.common.app.window;

import bratenia.ccma.app.ui.base.SaveChooserBase;

import java.nio.file.Path;

/**
 * Saves a window's document to its file, or to one the user chooses (Save As), giving the chosen file the
 * document's own extension. Cancelled, refused or failed, the task ends silent. Runs on the command thread.
 */
public abstract class SaveFileTask extends SaveChooserBase
{
    private final WindowContext context;

    /**
     * @param context the window whose document is saved.
     * @param saveAs true to let the user choose the file even if the document has one.
     */
    protected SaveFileTask(WindowContext context, boolean saveAs)
    {
        super(context, saveAs);
        this.context = context;
    }

    @Override
    protected Path chooseSavePath()
    {
        final Path path = super.chooseSavePath();
        return path == null ? null : withExtension(path);
    }

    /**
     * @param selectedPath the file chosen to save to.
     * @return that file with the extension of the documents this task writes; by default the file as it is.
     */
    protected Path withExtension(Path selectedPath)
    {
        return selectedPath;
    }

    @Override
    protected final boolean saveFile(Path path)
    {
        return saveTo(path);
    }

    /**
     * Writes the document to the file. Called on the command thread.
     *
     * @param path the file.
     * @return true if the document was written.
     */
    protected abstract boolean saveTo(Path path);

    /** @return the window whose document is saved. */
    protected WindowContext getContext()
    {
        return context;
    }
}
