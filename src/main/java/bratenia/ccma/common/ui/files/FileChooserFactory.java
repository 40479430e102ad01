package bratenia.ccma.common.ui.files;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The memory that file choosers share: each {@link FileChooser2} made with the same factory opens in the directory
 * where the last choice was made.
 */
public final class FileChooserFactory
{
    private static final FileChooserFactory INSTANCE = new FileChooserFactory();

    private volatile Path lastDirectory;

    /** @return the factory shared by choosers that have no other. */
    public static FileChooserFactory getInstance()
    {
        return INSTANCE;
    }

    /** @return the directory of the last choice, or null if there was none or it no longer exists. */
    public Path getLastDirectory()
    {
        Path directory = lastDirectory;
        return directory != null && Files.isDirectory(directory) ? directory : null;
    }

    /** @param directory the directory in which the next chooser opens. */
    public void setLastDirectory(Path directory)
    {
        lastDirectory = directory;
    }
}
