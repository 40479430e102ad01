package bratenia.ccma.app.ui.base;

import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.state.StateNotifier;
import bratenia.utils.ObjectUtils;
import bratenia.utils.fxthread.FxThreads;

/**
 * The state every document has besides its content: the file it belongs to, whether it changed since it was
 * opened or saved, and whether it must be saved before it is closed. Every change is reported, on the FX thread,
 * to the listeners of the changed field.
 */
public abstract class LicenseStateBase extends StateNotifier
{
    /** The fields of the document state. */
    public static enum Field
    {
        DOCUMENT_FILE,
        MODIFIED,
        SAVE_NEEDED,
        READ_ONLY,
    }

    private DocumentFile documentFile = null;
    private boolean modified = false;
    private boolean saveNeeded = false;
    private boolean readOnly = false;

    /** Returns the document to an unchanged state that needs no saving; subclasses reset their content. */
    public void reset()
    {
        setModified(false);
        setSaveNeeded(false);
        setReadOnly(false);
    }

    /**
     * @param listener told of every change of the given fields.
     * @param keys the fields, such as {@link Field#DOCUMENT_FILE}; none for every field.
     */
    public void addListener(StateListener listener, Object... keys)
    {
        if (listener == null) { throw new IllegalArgumentException(); }

        fireWith(listener, keys);
    }

    /**
     * Tells the listeners of a field that it changed. Must be called on the FX thread.
     *
     * @param key the field.
     */
    protected void fireChanged(Object key)
    {
        FxThreads.assertThread(true);
        notifyStateChanged(key);
    }

    /** @return the file of the document, or null if it has none yet. */
    public DocumentFile getDocumentFile()
    {
        return documentFile;
    }

    /** @param documentFile the file of the document, or null for none. */
    public void setDocumentFile(DocumentFile documentFile)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (!isSameFile(documentFile, this.documentFile))
            {
                this.documentFile = documentFile;
                fireChanged(Field.DOCUMENT_FILE);
            }
        });
    }

    private static boolean isSameFile(DocumentFile a, DocumentFile b)
    {
        return a == b || (a != null && b != null && ObjectUtils.areEqual(a.getPath(), b.getPath())
            && a.hasLocation() == b.hasLocation());
    }

    /** @return true if the document changed since it was opened or saved. */
    public boolean isModified()
    {
        return modified;
    }

    /** @param modified true if the document changed since it was opened or saved. */
    public void setModified(boolean modified)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (modified != this.modified)
            {
                this.modified = modified;
                fireChanged(Field.MODIFIED);
            }
        });
    }

    /** @return true if the document's file cannot be written, so that the document is saved under another file. */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /** @param readOnly true if the document's file cannot be written. */
    public void setReadOnly(boolean readOnly)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (readOnly != this.readOnly)
            {
                this.readOnly = readOnly;
                fireChanged(Field.READ_ONLY);
            }
        });
    }

    /** @return true if the document must be saved before it is closed, even when unchanged. */
    public boolean isSaveNeeded()
    {
        return saveNeeded;
    }

    /** @param saveNeeded true if the document must be saved before it is closed, even when unchanged. */
    public void setSaveNeeded(boolean saveNeeded)
    {
        FxThreads.runAndWaitSafely(() -> {
            if (saveNeeded != this.saveNeeded)
            {
                this.saveNeeded = saveNeeded;
                fireChanged(Field.SAVE_NEEDED);
            }
        });
    }
}
