/*
 * Drives the Compound Builder end to end through a freshly launched document window per test.
 * Import and open tasks are run with document.execute. The dialogs they raise are answered through
 * Windows and OpenDialogs, and Windows.run with an empty BaseCommand waits for queued work before
 * the document state is checked. One test feeds a compound archive that the archive helper builds
 * in the encoded multi-stream layout. Another saves a compound, blanks a peak expression in the
 * saved file and expects the reopen to be refused. The last cancels the spectrum choice and checks
 * nothing was replaced.
 */
package bratenia.ccma.compound3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.CurveFunctions;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.Windows;
import bratenia.ccma.customizer.state.CompoundSaveTask;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.peak.commands.AddPeakCommand;
import bratenia.ccma.status.FileChooserControl;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compound files open into the Compound Builder, and Spin Simulator files import as compounds. */
class CompoundFilesTest
{
    /**
     * The sample path is relative, so these tests rely on running from the project directory.
     */
    private static final Path SAMPLE = Path.of("src/main/resources/Samples/simulator.xss");

    /**
     * Each test gets its own document, opened before it and closed after it.
     */
    private Document document;

    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
        // The curve functions must be registered before any compound expression is parsed.
        CurveFunctions.registerFunctions();
    }

    @BeforeEach
    void open()
    {
        // Passing null launches a new document window with no file.
        document = Windows.launch(null);
    }

    @AfterEach
    void close()
    {
        // Closing the stage runs on the FX thread and waits, so the next test starts with this
        // window gone.
        FxThreads.runAndWaitSafely(() -> document.getStage().close());
    }

    @Test
    void aSimulationImportsOverAChosenSpectrum() throws Exception
    {
        // Made absolute so it compares equal to the overlay file the document records.
        Path spectrum = Path.of("src/main/resources/Samples/profiler.cnx").toAbsolutePath();
        document.execute(new ImportCompoundFileTask(document, new CompoundOptions(SAMPLE.toAbsolutePath())));
        // Polls up to 100 times, 50 ms apart, searching every window's scene for a
        // FileChooserControl. It sets that control's paths to the spectrum and stops once one has
        // been found.
        for (int i = 0; i < 100 && !ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
            .flatMap(w -> w.getScene().getRoot().lookupAll("*").stream())
            .filter(FileChooserControl.class::isInstance).findFirst()
            .map(control -> ((FileChooserControl) control).getPaths().setAll(spectrum)).isPresent()); i++)
        {
            Thread.sleep(50);
        }
        // Confirming the scale dialog lets the import go on with the chosen spectrum.
        Windows.confirm(UiStrings.pickScaleDialogTitle$);
        // the import, then the overlay it queues
        Windows.run(document, new BaseCommand(false, false));
        Windows.run(document, new BaseCommand(false, false));

        DocumentState state = document.getState();
        Compound compound = state.getCompound();
        assertEquals("simulator", compound.getName());
        assertEquals(spectrum, state.getOverlayFile());
        // The imported compound takes its magnet frequency from the overlay spectrum.
        assertEquals(state.getOverlay().getMagnetFreq(), compound.getMagnetFreq());
        assertTrue(compound.getClusterCount() > 0);
        // Imported peak positions are expressions that refer to the pphz variable.
        assertTrue(compound.getPeakBeta(0, 0).hasVariable("pphz"));
        // An import leaves the document needing a save.
        assertTrue(state.isSaveNeeded());
    }

    @Test
    void aCompoundArchiveOfTwoCompoundsAsksWhichToImport(@TempDir Path dir) throws Exception
    {
        String ns = " xmlns=\"bratenia:oddjob:library:1\"";
        // A template formatted with the compound id, name and peak center; both compounds share
        // everything else.
        String compound = "<compound" + ns + " compoundID=\"%d\"><name>%s</name><molecularWeight>89</molecularWeight>"
            + "<concentration>1</concentration><cluster clusterID=\"0\"><transformWindow minValuePpm=\"-0.02\" "
            + "maxValuePpm=\"0.02\"/><peak peakID=\"0\"><peakCenterPPM>%s</peakCenterPPM><heightAsPercentageOfDSS>10"
            + "</heightAsPercentageOfDSS><widthAsPercentageOfDSS>100</widthAsPercentageOfDSS></peak></cluster></compound>";
        // Three streams: the library information and two compounds under the names 1 and 2.
        Path file = archive(dir.resolve("two.cca"), Map.of("libraryInfo", "<libraryInfo" + ns + " libraryID=\"7\">"
            + "<buildDate>1400000000000</buildDate><name>Old</name><phRange><fixed ph=\"7\"/></phRange>"
            + "<experimentConditions><pulseSequence>noesy</pulseSequence><preAcquisitionDelay>1</preAcquisitionDelay>"
            + "<acquisitionTime>4</acquisitionTime><temperatureKelvin>298</temperatureKelvin><spectrometerFrequency>600"
            + "</spectrometerFrequency></experimentConditions></libraryInfo>",
            "1", String.format(compound, 1, "Alanine", "1.47"), "2", String.format(compound, 2, "Glycine", "3.55")));

        document.execute(new ImportCompoundFileTask(document, new CompoundOptions(file)));
        Windows.confirm(UiStrings.pickScaleDialogTitle$);
        // After the scale dialog comes an index dialog asking which compound to take; confirming
        // it as offered imports Alanine.
        Windows.confirm(UiStrings.selectIndexDialogTitle$);
        Windows.run(document, new BaseCommand(false, false));

        Compound imported = document.getState().getCompound();
        assertEquals("Alanine", imported.getName());
        assertEquals(1.47, imported.getPeakPosition(0, 0), 1e-9);
        assertEquals(800.0, imported.getMagnetFreq());
    }

    /** @return a compound archive: a multi-stream file, each character stored shifted by 1337 and its position. */
    private static Path archive(Path file, Map<String, String> streams) throws Exception
    {
        String head = "\u001C--==index==--\n0000000000\n";
        // The index length in characters is the head, one closing separator, and for each stream
        // its name plus 12 (two newlines around a 10-digit offset); a stream named 1 adds 13.
        int indexChars = head.length() + 1 + streams.keySet().stream().mapToInt(name -> name.length() + 12).sum();
        StringBuilder text = new StringBuilder(head);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> stream : streams.entrySet())
        {
            // Offsets count bytes, two per character, so the first stream, with an empty body so
            // far, starts at 2 * indexChars.
            text.append(stream.getKey()).append(String.format("\n%010d\n", 2L * (indexChars + body.length())));
            // Each stream's text is framed by the same two separator characters the index uses.
            body.append('\u001C').append(stream.getValue()).append('\u001E');
        }
        text.append('\u001E').append(body);
        // Two bytes per character, matching the doubled offsets above.
        ByteBuffer bytes = ByteBuffer.allocate(2 * text.length());
        for (int i = 0; i < text.length(); i++)
        {
            // Character i is stored as its code plus 1337 plus 2i, wrapping at 16 bits, and
            // ByteBuffer writes it big-endian.
            bytes.putChar((char) (text.charAt(i) + 1337 + 2 * i));
        }
        return Files.write(file, bytes.array());
    }

    @Test
    void aPeakWithAnEmptyExpressionIsRefused(@TempDir Path dir) throws Exception
    {
        // Adds one peak so that the saved file has a position attribute to blank.
        Windows.run(document, new AddPeakCommand(document, -1, 1.2, 0.5));
        Path file = dir.resolve("bad.xcpd");
        assertTrue(new CompoundSaveTask(document).saveFile(file));
        // Only the first position attribute is emptied, leaving the file otherwise as saved.
        Files.writeString(file, Files.readString(file).replaceFirst("position=\"[^\"]*\"", "position=\"\""));
        Compound before = document.getState().getCompound();

        document.execute(new OpenCompoundFileTask(document, new CompoundOptions(file)));
        // Opening the damaged file is expected to raise the cannot-open dialog, which is awaited
        // here.
        DialogPane refused = OpenDialogs.await();
        assertEquals(UiStrings.openDocumentCannotOpenTitle$, ((Stage) refused.getScene().getWindow()).getTitle());
        // Pressing the dialog's first button dismisses it; the empty command then waits for the
        // task to finish.
        OpenDialogs.press(refused, refused.getButtonTypes().get(0).getText());
        Windows.run(document, new BaseCommand(false, false));
        // The refused open leaves the document's compound equal to the one before.
        assertEquals(before, document.getState().getCompound());
    }

    @Test
    void cancellingTheSpectrumLeavesTheDocumentAsItWas() throws Exception
    {
        Compound before = document.getState().getCompound();
        document.execute(new ImportCompoundFileTask(document, new CompoundOptions(SAMPLE.toAbsolutePath())));
        // Cancelling the scale dialog stops the import before any compound or overlay is set.
        Windows.press(UiStrings.pickScaleDialogTitle$, ButtonType.CANCEL.getText());
        Windows.run(document, new BaseCommand(false, false));

        assertEquals(before, document.getState().getCompound());
        assertNull(document.getState().getOverlay());
        // The document still reports a save as needed after the cancelled import.
        assertTrue(document.getState().isSaveNeeded());
    }
}
