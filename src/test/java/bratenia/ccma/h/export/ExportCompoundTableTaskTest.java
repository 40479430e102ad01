/*
 * Filters the Profiler's compound table with "ine", colours the first remaining row red, and
 * exports the same table twice through the task's private exportTable, once to a .tsv path and
 * once to a .xlsx path. The TSV must hold a header plus one line per visible row, in table order.
 * The workbook's first sheet must hold the same number of rows, leave out a compound the filter
 * hid, and carry the colour in its styles.
 */
package bratenia.ccma.h.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export Compound Table writes the visible columns and rows of the table, as its cells show them; in a workbook the
 * colour column's cells are filled with their colours.
 */
class ExportCompoundTableTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void writesTheVisibleRowsAsTsvAndXlsx(@TempDir Path dir) throws Exception
    {
        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        final ExportCompoundTableTask task = new ExportCompoundTableTask(window);
        // Filtering and annotating change the live table, so they run on the FX thread, which also
        // reads back the visible names after the change.
        final List<String> names = ThreadBoundSupplier.getOnFxThread(() -> {
            window.getFilterContext().setText("ine");
            final MetaProfile profile = window.getProjectState().getMetaProfile();
            // After the "ine" filter the first item is Alanine, as the name assertion below
            // confirms.
            final CompoundKey alanine = window.getCompTable().getItems().get(0).getKey();
            profile.setAnnotations(alanine, profile.getAnnotations(alanine).withColor(Color.RED));
            return window.getCompTable().getItems().stream().map(ChosenFile::getName).collect(Collectors.toList());
        });
        assertEquals(List.of("Alanine", "Creatine", "Glycine", "Taurine", "Valine"), names);

        final Path tsv = dir.resolve("table.tsv");
        assertEquals(true, ProfilerSample.call(task, "exportTable", tsv));
        final List<String> lines = Files.readAllLines(tsv, StandardCharsets.UTF_8);
        assertEquals(names.size() + 1, lines.size());
        assertTrue(lines.get(0).contains("Name"), lines.get(0));
        for (int i = 0; i < names.size(); i++)
        {
            assertTrue(lines.get(i + 1).contains(names.get(i)), lines.get(i + 1));
        }

        final Path xlsx = dir.resolve("table.xlsx");
        assertEquals(true, ProfilerSample.call(task, "exportTable", xlsx));
        try (ZipFile zip = new ZipFile(xlsx.toFile()))
        {
            final String sheet = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(),
                StandardCharsets.UTF_8);
            // Splitting on "<row " yields one more piece than there are row elements, so five
            // names and a header give 7 pieces and a count of 6.
            assertEquals(names.size() + 1, sheet.split("<row ").length - 1);
            assertTrue(sheet.contains("Valine") && !sheet.contains("Lactate"));
            // the colour column's cell is filled with the colour
            assertTrue(new String(zip.getInputStream(zip.getEntry("xl/styles.xml")).readAllBytes(),
                StandardCharsets.UTF_8).contains("FFFF0000"));
        }
    }
}
