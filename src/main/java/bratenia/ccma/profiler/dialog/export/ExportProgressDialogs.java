/*
 * Reads each chosen CNX spectrum's metaprofile into a map from compound to value text, then writes
 * all of them as one table through a RecordWriter whose format follows the output file's
 * extension. runExport drives the work: it checks the dialog's cancel action before each file and
 * updates its progress after each. readValues turns one spectrum into a row, giving either areas
 * under the compounds' curves or concentrations in the chosen unit, as the PDataResult says. The
 * table has one column for every compound seen in any spectrum that could be read, so a compound
 * absent from one spectrum leaves a gap in that row.
 */
package bratenia.ccma.profiler.dialog.export;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.chemistry.MolecularWeight;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.model.info.CompoundDatabase;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.dialog.export.pdata.PDataResult;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;
import bratenia.utils.persist.RecordWriter;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Writes the profiled data of many spectra into one table, one row for each spectrum and one column for each
 * compound, following the progress and the cancel button of a delay dialog.
 */
public final class ExportProgressDialogs
{
    private ExportProgressDialogs()
    {
    }

    /**
     * @param result what to write
     * @param dialog shows the progress; its cancel button stops the export
     * @return the spectra that could not be read, or null if the output file could not be written
     */
    public static ImmutableSet<Path> runExport(PDataResult result, DelayDialog dialog)
    {
        final ImmutableSet.Builder<Path> failed = ImmutableSet.builder();
        // Rows are keyed and sorted by row name, so the table is in name order rather than the
        // order chosen; a later spectrum with the same row name replaces the earlier one.
        final SortedMap<String, Map<CompoundKey, String>> rows = new TreeMap<>();
        // With no comparator, the columns follow CompoundKey's natural ordering.
        final TreeSet<CompoundKey> columns = new TreeSet<>();
        final Path[] sources = result.getSourcePaths();
        // Rows are named as in the metadata file: by file name, or by full path when the folders differ
        final boolean fullPaths = !FileUtils.shareDirectory(Arrays.asList(sources));
        // Cancelling stops the loop before the next file, and the test after the loop then skips
        // writing.
        for (int i = 0; i < sources.length && !dialog.getCancelAction().isSet(); i++)
        {
            final Map<CompoundKey, String> row = readValues(sources[i], result);
            if (row == null)
            {
                failed.add(sources[i]);
            }
            else
            {
                rows.put(fullPaths ? sources[i].toAbsolutePath().toString() : FileUtils.fileName(sources[i]).toString(),
                    row);
                columns.addAll(row.keySet());
            }
            // The fraction counts the files done so far: with 4 sources, after the second file (i
            // = 1) it is 2.0 / 4 = 0.5; the 1.0 keeps the division in floating point.
            dialog.getProgress().setProbability((i + 1.0) / sources.length);
        }
        if (dialog.getCancelAction().isSet())
        {
            // A cancelled export writes no file and reports no failed spectra.
            return ImmutableSet.of();
        }
        // Files.newOutputStream with no options creates the file or truncates an existing one;
        // try-with-resources closes the writer before the stream.
        try (OutputStream stream = Files.newOutputStream(result.getOutputPath());
            RecordWriter writer = RecordWriter.create(stream, formatOf(result.getOutputPath()),
                Prefs.getBoolean("platform.output.tabular.writebom")))
        {
            // Only the plain export starts with a type line and a date line; the data matrix
            // starts directly with its header row.
            if (!result.isCombined())
            {
                writer.writeField(ProfilerMessages.exportPDataTypeOutput$);
                writer.endRecord();
                writer.writeField(ProfilerMessages.exportPDataDateOutput$);
                writer.writeField(new Date().toString());
                writer.endRecord();
            }
            writer.writeField(ProfilerMessages.exportPDataSampleCol$);
            for (CompoundKey key : columns)
            {
                writer.writeField(key.getName());
            }
            writer.endRecord();
            for (Map.Entry<String, Map<CompoundKey, String>> row : rows.entrySet())
            {
                writer.writeField(row.getKey());
                for (CompoundKey key : columns)
                {
                    final String value = row.getValue().get(key);
                    // A missing cell covers a compound unknown in this spectrum, absent from its
                    // metaprofile, or skipped by readValues.
                    writer.writeField(value != null ? value : result.isUnknownAsZero() ? "0" : "");
                }
                writer.endRecord();
            }
            // Spectra that failed to load are only reported here; the file is still written with
            // the rows of the others, or with just the header if none could be read.
            return failed.build();
        }
        catch (IOException e)
        {
            Log.logWithThrowable("ERROR: cannot write " + result.getOutputPath(), e);
            // Null tells the caller the output could not be written, as distinct from an empty set
            // of failed spectra.
            return null;
        }
    }

    private static RecordWriter.Format formatOf(Path path)
    {
        // Any extension other than .xlsx or .csv is written as TSV.
        return FileFormat.XLSX.matches(path) ? RecordWriter.Format.XLSX
            : FileFormat.CSV.matches(path) ? RecordWriter.Format.CSV : RecordWriter.Format.TSV;
    }

    /** @return the known values of a spectrum's compounds, or null if the spectrum cannot be read */
    private static Map<CompoundKey, String> readValues(Path source, PDataResult result)
    {
        final CnxContents contents = CnxFile.load(source);
        // A spectrum without a metaprofile counts as unreadable, like one that cannot be loaded.
        if (contents == null || contents.getMetaprofile() == null)
        {
            return null;
        }
        final MetaProfile profile = contents.getMetaprofile();
        final PeakList peakList = new PeakList(contents.getSpectrum());
        final Map<CompoundKey, String> values = Maps.newHashMap();
        for (Object concept : profile.getConcepts())
        {
            final CompoundKey key = (CompoundKey) concept;
            final Concentration concentration = profile.getConcentration(key);
            // Unknown concentrations get no entry, so runExport fills their cell with 0 or leaves
            // it empty.
            if (concentration.isUnknown())
            {
                continue;
            }
            if (result.isAreas())
            {
                final Compound compound = ChangeManager.getInstance().getCompound(key);
                // A compound the library does not hold has no curve, and so gets no area value.
                final ConcentrationModel.Samples curve = compound == null ? null
                    : ConcentrationModel.sample(peakList, compound, profile, key);
                if (curve != null)
                {
                    double sum = 0.0;
                    for (double value : curve.values)
                    {
                        sum += value;
                    }
                    // Example: concentration 2, curve samples summing to 10, 0.001 ppm per point,
                    // and a conversion of 1.0 from SI to points giving 1.0 yields 2 × 10 × 0.001 /
                    // 1.0 = 0.02.
                    values.put(key, Double.toString(concentration.getValue() * sum * peakList.getPpmPerPoint()
                        / peakList.convertScale(ScaleUnit.SI, ScaleUnit.PTS, 1.0)));
                }
            }
            else
            {
                final ChosenFile row = ChangeManager.getInstance().getChosenFile(key);
                // A compound with no chosen file is given an unknown molecular weight.
                final MolecularWeight mw = row != null
                    ? CompoundDatabase.lookup(row.getCompoundId()).getMolecularWeight() : MolecularWeight.UNKNOWN;
                // in mg/dL, a compound of unknown weight has no value
                if (result.getUnit() != ConcentrationUnit.MG_PER_DLITRE || !mw.isUnknown())
                {
                    values.put(key, Double.toString(concentration.getValueIn(result.getUnit(), mw)));
                }
            }
        }
        return values;
    }
}
