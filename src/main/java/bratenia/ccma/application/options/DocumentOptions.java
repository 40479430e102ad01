/*
 * Reads document settings out of a loosely typed map once, at construction, into final fields: the
 * file to open, a DocumentFile, and whether a save is needed and the opened file should be
 * deleted. Missing keys or a null map leave null or false. The subclasses here add further keys
 * the same way and may override isUnopened and shouldDeleteOpenedFile.
 */
package bratenia.ccma.application.options;

import bratenia.ccma.core.io.document.file.DocumentFile;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the document-related options.
 */
public class DocumentOptions
{
    private final Path mOpenedFile;
    private final DocumentFile mDocumentFile;
    private final boolean mSaveNeeded;
    private final boolean mDeleteOpenedFile;

    public DocumentOptions( Map<String, ?> source )
    {
        Path openedFile = null;
        DocumentFile documentFile = null;
        boolean saveNeeded = false;
        boolean deleteOpenedFile = false;

        if ( source != null )
        {
            if ( source.containsKey("opened.file") )
            {
                // No type check here: a value that is not a Path throws ClassCastException, while
                // a key mapped to null leaves the field null.
                openedFile = (Path) source.get("opened.file");
            }

            if ( source.containsKey("document.file") )
            {
                documentFile = (DocumentFile) source.get("document.file");
            }

            // The flags, in contrast, fall back to false for any non-Boolean value, including
            // null.
            if ( source.containsKey("save.needed") && source.get("save.needed") instanceof Boolean )
            {
                saveNeeded = (Boolean) source.get("save.needed");
            }

            if ( source.containsKey("delete.opened.file") && source.get("delete.opened.file") instanceof Boolean )
            {
                deleteOpenedFile = (Boolean) source.get("delete.opened.file");
            }

        }

        mOpenedFile = openedFile;
        mDocumentFile = documentFile;
        mSaveNeeded = saveNeeded;
        mDeleteOpenedFile = deleteOpenedFile;
    }

    public Path getOpenedFile()
    {
        return mOpenedFile;
    }

    /**
     * The unopened state occurs whenever there is no file given to open.
     */
    public boolean isUnopened()
    {
        return getOpenedFile() == null;
    }

    public DocumentFile getDocumentFile()
    {
        return mDocumentFile;
    }

    public boolean isSaveNeeded()
    {
        return mSaveNeeded;
    }

    /**
     * Determines if the document specified by getOpenedFile() should be deleted.
     */
    public boolean shouldDeleteOpenedFile()
    {
        return mDeleteOpenedFile;
    }
}
