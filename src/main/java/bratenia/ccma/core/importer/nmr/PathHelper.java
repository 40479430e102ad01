package bratenia.ccma.core.importer.nmr;

import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.utils.files.FileUtils;

import java.nio.file.Path;

/**
 * Where imported documents are saved.
 */
public final class PathHelper
{
    private PathHelper()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @param path a spectrometer file
     * @return the path its imported document is saved under: the file's path with the CNX extension in place of
     *    its own
     */
    public static Path convertPath(Path path)
    {
        final String extension = FileUtils.getExtension(path);
        return FileUtils.replaceExtension(path, FileFormat.CNX.getExtension(), extension.isEmpty() ? null : extension);
    }
}
