/*
 * Drives the Spectral Binning wizard through its file choosers and buttons. It checks that Next
 * stays disabled without spectra, or with a bin file that defines no bins, and that Finish returns
 * the full configuration. The wizard is built and shown on pool threads, because
 * showAndGetResult() blocks until the window closes. The test thread acts on the scene through the
 * FX thread and polls with await() where the wizard works in the background. ProfilerSample starts
 * the application once in a temporary home.
 */
package bratenia.ccma.binning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.ccma.profiler.dialog.bins.wizard.BinningWizard;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.range.DoubleRange;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Spectral Binning wizard refuses to go on without spectra, or with a bin definition file that defines no bins;
 * with spectra and bins it finishes with a configuration of all its steps.
 */
@Timeout(60)
class BinningWizardTest
{
    private BinningWizard wizard;

    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void refusesNoSpectraAndAnEmptyBinDefinitionFile(@TempDir Path dir) throws Exception
    {
        // A folder with no spectra, a folder with two copies of the sample, a bin file holding
        // only a comment line, and one with two tab-separated bins: name, start ppm, end ppm.
        final Path none = Files.createDirectories(dir.resolve("none"));
        Files.writeString(none.resolve("notes.txt"), "no spectra");
        final Path spectra = Files.createDirectories(dir.resolve("spectra"));
        final Set<Path> cnx = Set.of(Files.copy(ProfilerSample.SAMPLE, spectra.resolve("a.cnx")),
            Files.copy(ProfilerSample.SAMPLE, spectra.resolve("b.cnx")));
        final Path empty = Files.writeString(dir.resolve("empty.txt"), "// no bins\r\n");
        final Path bins = Files.writeString(dir.resolve("bins.txt"), "Lactate\t1.30000\t1.36000\r\nAlanine\t1.45\t1.5\r\n");

        final AppController window = ThreadBoundSupplier.getOnFxThread(AppController::new);
        // Built on a pool thread, not on the FX thread.
        wizard = CompletableFuture.supplyAsync(() -> new BinningWizard(window)).join();
        final CompletableFuture<WizardOutcome> result = CompletableFuture.supplyAsync(wizard::showAndGetResult);
        await(() -> wizard.getStage().isShowing());

        choose(0, none);
        // The first chooser of the source step is the spectra folder. A folder without CNX files
        // shows the no-CNX warning.
        await(() -> ProfilerMessages.binningWiz1SourceNoCNXWarningText$.equals(status()));
        // The second chooser gets an output folder, but Next stays disabled while there are no
        // spectra.
        choose(1, dir.resolve("out"));
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> next().isDisable()));
        choose(0, spectra);
        // After the folder with spectra is chosen, Next turns enabled once the wizard has looked
        // through it.
        await(() -> !next().isDisable());

        FxThreads.runAndWaitSafely(() -> {
            next().fire();
            assertEquals("binningMethod", wizard.currentStep().getStepId());
            button(ProfilerMessages.binningWiz3CustomRadioButtonText$).fire();
        });
        // On the binning method step, after Custom is picked, the first chooser takes the bin
        // definition file. The empty file's warning is read without waiting.
        choose(0, empty);
        assertEquals(ProfilerMessages.binningWiz3CustomInvalidBinsWarningText$, ThreadBoundSupplier.getOnFxThread(this::status));
        assertTrue(ThreadBoundSupplier.getOnFxThread(() -> next().isDisable()));
        choose(0, bins);
        FxThreads.runAndWaitSafely(() -> {
            // The plural bin count message is filled with 2.
            assertEquals(ProfilerMessages.printf(ProfilerMessages.plural(
                ProfilerMessages.binningWiz3CustomNumberBinsInfoText$), 2), status());
            // Three steps are passed with their defaults, then standardized normalization is
            // picked and the wizard finished.
            next().fire();
            next().fire();
            next().fire();
            button(ProfilerMessages.binningWiz6StandardizedRadioButtonText$).fire();
            button(UiStrings.wizardFinishButtonText$).fire();
        });

        final BinningTypes binning = (BinningTypes) result.get(10, TimeUnit.SECONDS);
        assertEquals(cnx, binning.getFiles());
        // The custom bins come from the file. SPECTRUM and the single range from 4.7 to 4.9 come
        // from the steps passed with their defaults, and STANDARDIZED from the last one.
        assertEquals(BinningConfig.ofCustom(bins, new DoubleRange[] {new DoubleRange(4.7, 4.9)},
            BinningTypes.TargetLine.SPECTRUM, BinningTypes.Normalization.STANDARDIZED), binning.getConfiguration());
        assertEquals(2, binning.getCustomBins().size());
    }

    /** Chooses a file or folder with the step's n-th file chooser, as its Browse button does. */
    private void choose(int n, Path path)
    {
        FxThreads.runAndWaitSafely(() -> {
            // Takes the n-th file chooser of the current step in lookup order; an index past the
            // last chooser throws.
            final FileChooserControl chooser = (FileChooserControl) wizard.currentStep().lookupAll("*").stream()
                .filter(FileChooserControl.class::isInstance).toArray()[n];
            chooser.getPaths().setAll(path);
            chooser.fireEvent(new ActionEvent());
        });
    }

    /**
     * Polls on the FX thread up to 250 times, 20 ms apart, then asserts once more, so a timeout
     * fails the test.
     */
    private void await(Supplier<Boolean> condition) throws InterruptedException
    {
        for (int i = 0; i < 250 && !ThreadBoundSupplier.getOnFxThread(condition::get); i++)
        {
            Thread.sleep(20);
        }
        assertTrue(ThreadBoundSupplier.getOnFxThread(condition::get));
    }

    private ButtonBase next()
    {
        return button(UiStrings.wizardNextButtonText$);
    }

    /**
     * Returns the first visible button with this text in scene order. Must run on the FX thread.
     */
    private ButtonBase button(String text)
    {
        for (Node node : wizard.getStage().getScene().getRoot().lookupAll("*"))
        {
            if (node instanceof ButtonBase && text.equals(((ButtonBase) node).getText()) && node.isVisible())
            {
                return (ButtonBase) node;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * The status is the text of the first IconLabel among the labels; get() throws if there is
     * none.
     */
    private String status()
    {
        return wizard.getStage().getScene().getRoot().lookupAll(".label").stream().filter(IconLabel.class::isInstance)
            .map(label -> ((IconLabel) label).getText()).findFirst().get();
    }
}
