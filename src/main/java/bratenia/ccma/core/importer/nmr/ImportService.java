package bratenia.ccma.core.importer.nmr;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.core.conversion.input.ConversionError;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.conversion.input.formats.SpectrumFile;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.jeol.JeolSpectrum;
import bratenia.ccma.mnova.reader.MnovaSpectrum;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports spectrometer files: finds the kind of the file, opens it and runs the import task of its kind, which
 * turns the file's points into a spectrum.
 */
public final class ImportService
{
    /** The version of the CNX files that imports make. */
    private static final int CNX_VERSION = 7;

    private ImportService()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @param source a kind of spectrometer file that can be imported
     * @return the import task of that kind; for JEOL, that of FID files
     * @throws IllegalArgumentException if no file of the kind can be imported
     */
    public static ImportTask newImportTask(FidSource source)
    {
        switch (source)
        {
            case JEOL:
                return JeolSpectrum.newFidImportTask();
            case MNOVA:
                return MnovaSpectrum.newDefaultSettings();
            default:
                throw new IllegalArgumentException("No import for " + source);
        }
    }

    /**
     * @param source a kind of spectrometer file that can be imported
     * @param path a file of that kind
     * @return the import task of the file: for a JEOL file, that of processed files if it is one, else that of FIDs
     * @throws IllegalArgumentException if no file of the kind can be imported
     */
    public static ImportTask newImportTask(FidSource source, Path path)
    {
        return newImportTask(source, source == FidSource.JEOL ? JeolSpectrum.open(path) : null);
    }

    /** @return the import task of a file of the kind: that of processed JEOL files for one, else that of the kind */
    private static ImportTask newImportTask(FidSource source, SpectrumFile file)
    {
        return file != null && file.isProcessed() ? JeolSpectrum.newProcessedImportTask() : newImportTask(source);
    }

    /**
     * Imports a spectrometer file. May be called off the FX thread.
     *
     * @param path a JEOL or Mnova file
     * @param params how the file is imported
     * @return the imported document, with details of version 7, this program as creator, the time of the import,
     *    the file's kind and the conversion log, and an empty metaprofile; or no document, and the errors
     */
    public static ImportResult importFile(Path path, ImportParameters params)
    {
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(params);

        final List<ImportEntry> entries = new ArrayList<>();
        final String name = FileUtils.fileName(path).toString();
        final FidSource source = FidSource.fromPath(path);

        SpectrumFile file = null;
        switch (source)
        {
            case JEOL:
                file = JeolSpectrum.open(path);
                break;
            case MNOVA:
                file = MnovaSpectrum.open(path);
                break;
            default:
                entries.add(new ImportEntry(Messages.printf(Messages.convErrorUnknownFormatDesc$, name), true));
                return new ImportResult(null, entries);
        }

        if (file == null)
        {
            entries.add(new ImportEntry(Messages.printf(Messages.convErrorUnreadableDesc$, name), true));
            return new ImportResult(null, entries);
        }
        final ImportTask task = newImportTask(source, file);
        if (file.getConversionError() != null)
        {
            entries.add(toEntry(file.getConversionError()));
            if (file.getConversionError().isFatal() || file.getData() == null)
            {
                return new ImportResult(null, entries);
            }
        }

        final StringBuilder log = new StringBuilder();
        log.append("Imported ").append(name).append(" (").append(source.getCode()).append(")")
           .append(FileUtils.LINE_SEPARATOR);
        final List<ConversionError> problems = new ArrayList<>();
        PeakList spectrum = null;
        try
        {
            spectrum = task.run(file, params, problems, log);
        }
        catch (RuntimeException e)
        {
            Log.logWithThrowable("Import of " + path + " failed", e);
            entries.add(new ImportEntry(Messages.printf(Messages.convErrorUnreadableDesc$, name), true));
        }
        for (ConversionError problem : problems)
        {
            entries.add(toEntry(problem));
            log.append(problem.getDescription()).append(FileUtils.LINE_SEPARATOR);
        }
        if (spectrum == null || !WarningEntry.areCompatible(entries))
        {
            return new ImportResult(null, entries);
        }

        final CnxDetails details = new CnxDetails(CNX_VERSION, BuildInfo.productName(), System.currentTimeMillis(),
            source, log.toString());
        return new ImportResult(new CnxContents(details, spectrum, new MetaProfile()), entries);
    }

    private static ImportEntry toEntry(ConversionError error)
    {
        return error.isFatal() ? new ImportEntry(error.getDescription(), true)
            : new WarningEntry(error.getDescription());
    }
}
