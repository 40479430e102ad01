package bratenia.ccma.common.document.events;

import bratenia.ccma.core.io.document.file.DocumentFile;

/**
 * Listens to the document of a module window. Called on the FX thread.
 */
public interface DocumentListener
{
    /**
     * The document got another file.
     *
     * @param file the file, or null
     */
    void documentChanged(DocumentFile file);

    /** The document was replaced. */
    void changed();
}
