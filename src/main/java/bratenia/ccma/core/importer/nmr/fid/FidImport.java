package bratenia.ccma.core.importer.nmr.fid;

import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.importer.nmr.ImportService;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

/**
 * Chooses the settings with which a spectrometer file is imported: the user's import settings for its kind (for
 * JEOL, processed or FID), as kept in the preferences. May be run off the FX thread.
 */
public final class FidImport
{
    private final FidSource source;
    private final Path path;
    private ImportParameters result;

    /**
     * @param owner the window the import is made for; no dialog is shown, the settings kept in the preferences are
     *    used
     * @param source the kind of the file that is imported
     * @param path the file that is imported
     * @throws IllegalArgumentException if no file of the kind can be imported
     */
    public FidImport(AppWindows owner, FidSource source, Path path)
    {
        Preconditions.checkArgument(source.isValid(), "No import for %s", source);
        this.source = source;
        this.path = path;
    }

    /**
     * Reads the settings.
     *
     * @return this, whose {@link #getResult()} is the settings
     */
    public FidImport run()
    {
        try
        {
            result = ImportService.newImportTask(source, path).getSettings().loadSettings();
        }
        catch (RuntimeException e)
        {
            Log.logWithThrowable("Cannot read the " + source.getCode() + " import settings", e);
            result = null;
        }
        return this;
    }

    /** @return the settings with which the file is imported, or null if there are none (the import is cancelled) */
    public ImportParameters getResult()
    {
        return result;
    }
}
