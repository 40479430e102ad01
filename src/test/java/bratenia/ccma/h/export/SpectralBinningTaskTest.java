/*
 * Covers two parts of Spectral Binning. The first test bins two copies of the sample into 0.5 ppm
 * bins from 0.5 to 10 ppm, excluding 4.7 to 4.9, on the subtraction line with total-area
 * normalisation. It confirms the result dialog and checks the TSV rows, the workbook sheet, and
 * the definition and configuration files in the output directory. The second test writes bin
 * definitions and reads them back while the default locale is German, where decimals are written
 * with a comma.
 */
package bratenia.ccma.h.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.binning.BinDefFileIo;
import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.dialog.bins.BinEntry;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.range.DoubleRange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipFile;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Spectral Binning, whose licence check guards the binning: two spectra binned as their subtraction lines give one
 * row each in the workbook and in the TSV, beside the bin definitions and the configuration.
 */
@Timeout(60)
class SpectralBinningTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void twoSpectraGiveOneRowEach(@TempDir Path dir) throws Exception
    {
        final BinningTypes binning = new BinningTypes();
        binning.setFiles(Set.of(Files.copy(ProfilerSample.SAMPLE, dir.resolve("a.cnx")),
            Files.copy(ProfilerSample.SAMPLE, dir.resolve("b.cnx"))));
        binning.setOutputDirectory(dir.resolve("out"));
        binning.setConfiguration(BinningConfig.ofStandard(0.5, false, new DoubleRange(0.5, 10.0),
            new DoubleRange[] {new DoubleRange(4.7, 4.9)}, BinningTypes.TargetLine.SUBTRACTION,
            BinningTypes.Normalization.TOTAL_AREA));
        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        final SpectralBinningTask task = new SpectralBinningTask(window);
        // startBinning runs off the test thread, so the test can await and confirm its result
        // dialog; join afterwards rethrows any failure.
        final CompletableFuture<Void> done = CompletableFuture.runAsync(
            () -> task.startBinning(binning, DelayDialog.NO_OP));
        final DialogPane result = OpenDialogs.await();
        // With two input files, the leading "2 of 2" reports both as binned.
        assertTrue(result.getContentText().startsWith("2 of 2"), result.getContentText());
        OpenDialogs.press(result, ButtonType.OK.getText());
        done.join();

        final Path out = dir.resolve("out");
        final List<String> tsv = Files.readAllLines(out.resolve("Binning Results.tsv"), StandardCharsets.UTF_8);
        // The data rows are the file's last two lines, with a.cnx before b.cnx, although the input
        // set has no order.
        assertTrue(tsv.get(tsv.size() - 2).startsWith("a.cnx\t") && tsv.get(tsv.size() - 1).startsWith("b.cnx\t"));
        // 19 bins of 0.5 ppm, one of which reaches into the excluded region
        assertEquals(18 + 1, tsv.get(tsv.size() - 1).split("\t").length);
        try (ZipFile xlsx = new ZipFile(out.resolve(ProfilerMessages.spectralBinningResultsFileName$).toFile()))
        {
            final String sheet = new String(xlsx.getInputStream(xlsx.getEntry("xl/worksheets/sheet1.xml"))
                .readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(sheet.contains("a.cnx") && sheet.contains("b.cnx"));
        }
        assertTrue(Files.exists(out.resolve(ProfilerMessages.spectralBinningDefinitionsFileName$)));
        assertTrue(Files.exists(out.resolve(ProfilerMessages.spectralBinningConfigurationFileName$)));
    }

    @Test
    void binDefinitionsWrittenUnderADecimalCommaLocaleAreReadBack(@TempDir Path dir)
    {
        // The second bin spans a negative start and an end above 1000, so both the sign and a
        // four-digit integer part must survive the round trip.
        final List<BinEntry> bins = List.of(new BinEntry("Lactate", new DoubleRange(1.3, 1.36)),
            new BinEntry("Wide", new DoubleRange(-0.5, 1234.5)));
        // The JVM default locale is saved so the finally block can restore it, because every later
        // test in the same JVM shares it.
        final Locale locale = Locale.getDefault();
        try
        {
            Locale.setDefault(Locale.GERMANY);
            assertTrue(BinDefFileIo.writeBinDefFile(dir.resolve("bins.txt"), bins, null, null));
            // assertEquals on the lists compares entry by entry, so names, order and both bounds
            // of each range must read back equal.
            assertEquals(bins, BinDefFileIo.readBinDefFile(dir.resolve("bins.txt"), null, null));
        }
        finally
        {
            Locale.setDefault(locale);
        }
    }
}
