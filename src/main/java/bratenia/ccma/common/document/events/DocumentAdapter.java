package bratenia.ccma.common.document.events;

import bratenia.ccma.core.io.document.file.DocumentFile;

/**
 * A {@link DocumentListener} that ignores every event; subclasses override the ones they need.
 */
public class DocumentAdapter implements DocumentListener
{
    @Override
    public void documentChanged(DocumentFile file)
    {
    }

    @Override
    public void changed()
    {
    }
}
