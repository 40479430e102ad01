package bratenia.ccma.core.io.document.file;

import java.nio.file.Path;

/**
 * The file behind a document: its path, and whether the document has been saved there yet.
 */
public final class DocumentFile
{
    private final Path path;
    private final boolean location;

    /**
     * @param path the document's file, or the name it would be saved under.
     * @param hasLocation true if the document has been saved at that path.
     */
    public DocumentFile(Path path, boolean hasLocation)
    {
        this.path = path;
        this.location = hasLocation;
    }

    /** @return the document's file. */
    public Path getPath()
    {
        return path;
    }

    /** @return true if the document has been saved at {@link #getPath()}. */
    public boolean hasLocation()
    {
        return location;
    }
}
