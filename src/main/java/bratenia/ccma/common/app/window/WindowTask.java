package bratenia.ccma.common.app.window;

import bratenia.ccma.app.ui.base.DialogBase;

/**
 * Asks whether to save the unsaved changes of a window's document before the document is replaced or closed, and
 * saves it if the user says so. Where the document cannot be saved (see {@link #isAvailable()}) nothing is asked.
 * Started to close the document, the task then resets the window to hold none. Cancelled, it ends silent. Runs on the
 * command thread.
 */
public abstract class WindowTask extends DialogBase
{
    private final WindowContext context;
    private final boolean closeDocument;

    /**
     * @param context the window whose document may be replaced.
     * @param closeDocument true to reset the window once the changes are saved or discarded; false to only ask, for
     *     a caller that replaces the document itself.
     */
    protected WindowTask(WindowContext context, boolean closeDocument)
    {
        super(context, closeDocument);
        this.context = context;
        this.closeDocument = closeDocument;
    }

    @Override
    protected void execute()
    {
        if (isAvailable())
        {
            super.execute();
        }
        else if (closeDocument)
        {
            resetLicense();
            getOwner().getInvoker().getUndoHistory().snapshotAndClear();
        }
    }

    @Override
    protected final void resetLicense()
    {
        resetState();
    }

    @Override
    protected boolean isClosable()
    {
        return true;
    }

    /** @return true if the document can be saved, so that its unsaved changes are asked about. */
    protected abstract boolean isAvailable();

    /** Leaves the window without a document. */
    protected abstract void resetState();

    /** @return the window whose document may be replaced. */
    protected WindowContext getContext()
    {
        return context;
    }
}
