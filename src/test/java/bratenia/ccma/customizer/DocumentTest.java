/*
 * Drives the compound builder window in a session started without a licence. Each test gets a
 * fresh window from Windows.launch, runs edits as commands through that window's invoker, and
 * checks the compound held by the window's DocumentState. Windows.run waits for the command and
 * for every command queued before it, so each assertion reads the state after the edit has
 * finished. Work on controls and stages goes through FxThreads or ThreadBoundSupplier so that it
 * runs on the FX thread. Every window a test opens is closed in a finally block or in close, so no
 * stray stage is left for the next test.
 */
package bratenia.ccma.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.CurveFunctions;
import bratenia.ccma.compound3.SaveCompoundFileTask;
import bratenia.ccma.customizer.state.CompoundSaveTask;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.peak.commands.AddPeakCommand;
import bratenia.ccma.peak.commands.GroupPeaksCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Spinner;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Compound Builder window, started without a licence: new, edit, save and open again. */
class DocumentTest
{
    /**
     * Replaced before each test by open, so no test sees another test's edits.
     */
    private Document document;
    private DocumentState state;

    /**
     * Runs once for the class. The licence-free session lives in its own temporary home, and the
     * curve functions are registered before any window builds a compound.
     */
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
        CurveFunctions.registerFunctions();
    }

    @BeforeEach
    void open()
    {
        // Null options give a new, unsaved compound. launch returns only after its no-op command
        // has run, so the window's open task has finished by then.
        document = Windows.launch(null);
        state = document.getState();
    }

    @AfterEach
    void close()
    {
        // Closing a stage must happen on the FX thread, so the call is wrapped here.
        FxThreads.runAndWaitSafely(() -> document.getStage().close());
    }

    @Test
    void aNewCompoundTakesTwoPeaksThatAreGroupedAndUngroupedByUndo()
    {
        // A brand-new compound carries the user's login name as its comment and starts out needing
        // a save.
        assertEquals(System.getProperty("user.name"), state.getCompound().getComment());
        assertTrue(state.isSaveNeeded());

        // The assertions below bear out the argument order: 1.2 and 3.4 are peak positions and 0.5
        // is the height. Each added peak lands in a cluster of its own, which gives two clusters.
        Windows.run(document, new AddPeakCommand(document, -1, 1.2, 0.5));
        Windows.run(document, new AddPeakCommand(document, -1, 3.4, 0.5));
        Compound compound = state.getCompound();
        assertEquals(2, compound.getClusterCount());

        // ClusterPeak(cluster, peak) selects peak 0 of clusters 0 and 1. Grouping them merges both
        // into cluster 0, which then holds two peaks.
        state.setSelectedPeaks(Set.of(new ClusterPeak(0, 0), new ClusterPeak(1, 0)));
        Windows.run(document, new GroupPeaksCommand(document));
        assertEquals(1, compound.getClusterCount());
        assertEquals(2, compound.getPeakCount(0));

        // A single undo splits the group again. The second peak is back in cluster 1 at 3.4, and
        // the first keeps its height.
        document.getInvoker().undo();
        assertEquals(2, compound.getClusterCount());
        assertEquals(3.4, compound.getPeakPosition(1, 0), 1e-9);
        assertEquals(0.5, compound.getPeakHeight(0, 0), 1e-9);
    }

    /** Types the text into the box and presses Enter. */
    private static void enter(Spinner<?> box, String text)
    {
        // Setting the text and firing the action in one FX-thread run lets the spinner commit the
        // typed text the way Enter would.
        FxThreads.runAndWaitSafely(() -> {
            box.getEditor().setText(text);
            box.getEditor().fireEvent(new ActionEvent());
        });
    }

    @Test
    void thePhBoxRefusesTextThatIsNotAPhAndTakesANumber()
    {
        // applyCss creates the skin nodes first; without it, lookup could find no spinner. The
        // first .spinner under the root is taken to be the pH box.
        Spinner<?> box = ThreadBoundSupplier.getOnFxThread(() -> {
            document.getStage().getScene().getRoot().applyCss();
            return (Spinner<?>) document.getStage().getScene().getRoot().lookup(".spinner");
        });
        // what the program shows as an unexpected error
        List<Throwable> errors = new ArrayList<>();
        // The handler is installed on the FX thread itself, so exceptions thrown by the spinner's
        // handlers are collected here instead of being reported as unexpected errors. The finally
        // block removes it again so that later tests keep the default behaviour.
        FxThreads.runAndWaitSafely(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e)));
        try
        {
            double ph = state.getPh();
            String shown = box.getEditor().getText();
            // Text that is not a number leaves both the stored pH and the shown text as they were.
            enter(box, "abc");
            assertEquals(ph, state.getPh());
            assertEquals(shown, box.getEditor().getText());

            // a number is taken, into the range
            enter(box, "5.5");
            assertEquals(5.5, state.getPh(), 1e-9);
            // 20 is above the allowed range, so it is clamped to PhValue.MAXIMUM.
            enter(box, "20");
            assertEquals(PhValue.MAXIMUM.getValue(), state.getPh());
            assertEquals(List.of(), errors);
        }
        finally
        {
            FxThreads.runAndWaitSafely(() -> Thread.currentThread().setUncaughtExceptionHandler(null));
        }
    }

    @Test
    void saveIsRefusedUnlicensedAndWhatTheSaveTaskWritesOpensAgain(@TempDir Path dir) throws Exception
    {
        Windows.run(document, new AddPeakCommand(document, -1, 1.2, 0.5));
        // execute does not wait. The refusal dialog is found by polling with OpenDialogs.await,
        // and its title takes the form that pluralize picks from the licence state.
        document.execute(new SaveCompoundFileTask(document, false));
        DialogPane refused = OpenDialogs.await();
        assertEquals(UiStrings.pluralize(UiStrings.unlicensedFeatureDialogTitle$,
            Activation.getInstance().isUnlicensed()),
            ((Stage) refused.getScene().getWindow()).getTitle());
        OpenDialogs.press(refused, ButtonType.OK.getText());

        Path file = dir.resolve("compound.xcpd");
        // CompoundSaveTask writes the file directly, without the licence check that refused the
        // save above.
        assertTrue(new CompoundSaveTask(document).saveFile(file));
        Document reopened = Windows.launch(new CompoundOptions(file));
        try
        {
            // The round trip keeps the compound equal, keeps the comment, and records the opened
            // file as the document's path.
            assertEquals(state.getCompound(), reopened.getState().getCompound());
            assertEquals(System.getProperty("user.name"), reopened.getState().getCompound().getComment());
            assertEquals(file, reopened.getState().getDocumentFile().getPath());
        }
        finally
        {
            FxThreads.runAndWaitSafely(() -> reopened.getStage().close());
        }
    }

    @Test
    void theSampleOpensAndItsPhCurveCentresMoveWithTheDocumentsPh()
    {
        // The relative path assumes the tests run from the project root.
        Document sample = Windows.launch(new CompoundOptions(Path.of("src/main/resources/Samples/customizer.xcpd")));
        try
        {
            DocumentState sampleState = sample.getState();
            Compound compound = sampleState.getCompound();
            assertEquals("Alanine", compound.getName());
            // Changing the document's pH moves the cluster centre: 1.478 at pH 3.0 and 1.221 at pH
            // 12.0.
            sampleState.setPh(3.0);
            assertEquals(1.478, compound.getClusterCenter(0), 1e-3);
            sampleState.setPh(12.0);
            assertEquals(1.221, compound.getClusterCenter(0), 1e-3);
        }
        finally
        {
            FxThreads.runAndWaitSafely(() -> sample.getStage().close());
        }
    }
}
