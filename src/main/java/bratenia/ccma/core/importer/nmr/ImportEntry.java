package bratenia.ccma.core.importer.nmr;

import com.google.common.base.Preconditions;

/**
 * An entry of the log of an import: an error, which keeps the file from being imported, or a note.
 */
public class ImportEntry
{
    private final String message;
    private final boolean error;

    /**
     * @param message the text shown to the user
     * @param error true if the entry keeps the file from being imported
     */
    public ImportEntry(String message, boolean error)
    {
        this.message = Preconditions.checkNotNull(message);
        this.error = error;
    }

    /** @return true if the entry keeps the file from being imported */
    public boolean isError()
    {
        return error;
    }

    /** @return the text shown to the user */
    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return (error ? "Error: " : "") + message;
    }
}
