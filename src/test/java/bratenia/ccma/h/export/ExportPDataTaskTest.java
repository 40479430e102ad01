package bratenia.ccma.h.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.dialog.export.ExportProgressDialogs;
import bratenia.ccma.profiler.dialog.export.pdata.PDataExporter;
import bratenia.ccma.profiler.dialog.export.pdata.PDataResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export Data Matrix writes one row of concentrations for each spectrum, one column for each compound, and the
 * metadata file beside it, which names the spectra as the matrix does; a file that is no CNX is reported as failed.
 */
class ExportPDataTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void writesTheDataMatrixAndItsMetadata(@TempDir Path dir) throws Exception
    {
        final Path second = Files.copy(ProfilerSample.SAMPLE, dir.resolve("second.cnx"));
        // A .cnx name over text content must be reported as failed and left out of the matrix.
        final Path broken = Files.writeString(dir.resolve("broken.cnx"), "no cnx");
        final PDataResult result = new PDataResult(new Path[] {ProfilerSample.SAMPLE, second, broken},
            dir.resolve("matrix.csv"), false, false, ConcentrationUnit.MMOL_PER_LITRE, true);
        // runExport returns the paths that failed. Only the broken file may be among them.
        assertEquals(List.of(broken), List.copyOf(ExportProgressDialogs.runExport(result, DelayDialog.NO_OP)));
        final List<String> rows = Files.readAllLines(result.getOutputPath(), StandardCharsets.UTF_8);
        // A header plus one row per readable spectrum: 1 + 2 = 3.
        assertEquals(3, rows.size());
        // Each row starts with the spectrum's full path and a comma, which the metadata must
        // match.
        assertTrue(rows.get(0).contains("Alanine") && rows.stream().anyMatch(row -> row.startsWith(second + ",")),
            rows.toString());

        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        ProfilerSample.call(new ExportPDataTask(window, true), "writeMetadata", result);
        // The metadata file is written beside the matrix, in the same directory, under its fixed
        // name.
        final List<String> metadata = Files.readAllLines(dir.resolve(PDataExporter.METADATA_FILE_NAME));
        // named as in the matrix
        assertTrue(metadata.contains(second + ",,1.0"), metadata.toString());
    }
}
