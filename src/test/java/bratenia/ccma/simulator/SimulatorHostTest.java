/*
 * Drives the Spin Simulator window on a copy of the sample simulation. Unlicensed.start gets a
 * temporary home once. Before each test the sample is copied to a temporary directory, a
 * SimulatorHost is built on the FX thread, and the copy is opened with OpenSimulationTask; after
 * each test the stage is closed on the FX thread. Commands go through the host's invoker and are
 * undone there, while the simulation is read back through the host's SpinContext. Commands that
 * raise a dialog are answered by finding their window and pressing its button.
 */
package bratenia.ccma.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.SimulationOptions;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.core.chart.overlay.source.CurveSource;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.simulation.load.SimulationReader;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.command.AdjustWidthCommand;
import bratenia.ccma.spin.command.EditProtonsCommand;
import bratenia.ccma.spin.command.ReassignSpinDefCommand;
import bratenia.ccma.spin.command.RemoveSpinDefinitionCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Spin Simulator window opens, edits and saves a simulation. */
class SimulatorHostTest
{
    /**
     * A relative path resolves against the working directory, so the tests must run from the
     * project root.
     */
    private static final Path SAMPLE = Path.of("src/main/resources/Samples/simulator.xss");

    private SimulatorHost host;
    private SpinContext context;
    private Path file;

    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @BeforeEach
    void open(@TempDir Path dir) throws Exception
    {
        // Each test works on its own copy, so the save test cannot overwrite the sample.
        file = Files.copy(SAMPLE, dir.resolve("sample.xss"));
        // getOnFxThread runs the constructor on the FX thread and hands the host back to the test
        // thread.
        host = ThreadBoundSupplier.getOnFxThread(SimulatorHost::new);
        context = host.getLicenseState();
        run(new OpenSimulationTask(host, new SimulationOptions(file)));
    }

    @AfterEach
    void close()
    {
        FxThreads.runAndWaitSafely(() -> host.getStage().close());
    }

    /**
     * run blocks until the command is done. host.execute, used for the reassignment, does not
     * wait, which is why that test polls.
     */
    private void run(Command command)
    {
        host.getInvoker().executeAndWait(command);
    }

    private Simulation simulation()
    {
        return context.getSimulation();
    }

    /**
     * The chart's second curve is taken as the simulated one. A new CurveSource after an edit
     * shows the curve was rebuilt.
     */
    private CurveSource simulated()
    {
        final ChartCurve curve = host.getDocument().getChartState().getCurves().get(1);
        return curve.getSource();
    }

    @Test
    void theFileOpensAndItsSimulationIsDrawnOverTheSpectrum()
    {
        assertEquals(3, simulation().getSpinCount());
        assertEquals(file, context.getDocumentFile().getPath());
        assertEquals(context.getPeakList(), host.getDocument().getSpectrum());
        // A maximum above zero shows the summed simulated peaks were actually drawn.
        assertTrue(((bratenia.ccma.curve.PeakSumCurve) simulated().getCurve(null)).maxValue() > 0.0);
    }

    @Test
    void aSimulationHandedInOpensWithoutAFile()
    {
        // The simulation is handed in under the key "simulation.model" instead of a file, so there
        // is no document file and it still needs saving.
        run(new OpenSimulationTask(host, new SimulationOptions(ImmutableMap.of("simulation.model", new Simulation()))));
        assertEquals(0, simulation().getSpinCount());
        assertEquals(null, context.getDocumentFile());
        assertTrue(context.isSaveNeeded());
    }

    @Test
    void widthAndProtonEditsRedrawAndAreUndone()
    {
        final CurveSource before = simulated();
        // Sets the width of system 0, spin 0 from 1.0 to 2.0. The undo below must restore 1.0.
        run(AdjustWidthCommand.createDirect(host.getDocument(), 0, 0, 2.0));
        assertEquals(2.0, simulation().getSpinWidth(0, 0));
        assertNotSame(before, simulated());
        assertTrue(context.isModified());
        host.getInvoker().undo();
        assertEquals(1.0, simulation().getSpinWidth(0, 0));

        // Gives definition 1 of system 0 two protons. Undo returns it to one.
        run(new EditProtonsCommand(host.getDocument(), 0, 1, 2));
        assertEquals(2, simulation().getProtonCount(0, 1));
        host.getInvoker().undo();
        assertEquals(1, simulation().getProtonCount(0, 1));
    }

    @Test
    void aProtonCountOfZeroOrTooManyProtonsIsRefused() throws Exception
    {
        // canSetProtons throws for a count of zero instead of returning false.
        assertThrows(IllegalArgumentException.class, () -> EditProtonsCommand.canSetProtons(host.getDocument(), 0, 1, 0));
        // Nine protons in each of system 1's two definitions make 18 together. The second command
        // is refused with a dialog, and after OK the count stays at 2.
        run(new EditProtonsCommand(host.getDocument(), 1, 0, 9));
        run(new EditProtonsCommand(host.getDocument(), 1, 1, 9));
        OpenDialogs.press(OpenDialogs.await(), "OK");
        assertEquals(2, simulation().getProtonCount(1, 1));
    }

    @Test
    void removingEverySpinDefinitionEmptiesTheSystemUndoably()
    {
        // Definitions 0 and 1 are selected, and removing them leaves system 0 with no peaks. Undo
        // must bring back both peaks and their 6.93 Hz coupling.
        context.setSelection(Set.of(0, 1));
        run(new RemoveSpinDefinitionCommand(host.getDocument()));
        assertEquals(0, simulation().getPeakCount(0));
        host.getInvoker().undo();
        assertEquals(2, simulation().getPeakCount(0));
        assertEquals(6.93, simulation().getCoupling(0, 0, 1));
    }

    @Test
    void aReassignmentToANewSystemIsUndone() throws Exception
    {
        context.setSelection(Set.of(1));
        host.execute(new ReassignSpinDefCommand(host.getDocument()));
        Window chooser = null;
        // The reassignment dialog opens asynchronously. Its stage is looked for by title every 50
        // ms, for at most 100 tries (5 s).
        for (int i = 0; i < 100 && chooser == null; i++)
        {
            Thread.sleep(50);
            chooser = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(w -> w instanceof Stage && "Reassign Spin Definitions".equals(((Stage) w).getTitle()))
                .findFirst().orElse(null));
        }
        final Window shown = chooser;
        // OK is fired on the FX thread, where the dialog's buttons live.
        FxThreads.runAndWaitSafely(() -> shown.getScene().getRoot().lookupAll(".button").stream()
            .filter(b -> "OK".equals(((Button) b).getText())).findFirst().ifPresent(b -> ((Button) b).fire()));
        // The test waits, again for at most 5 s, until the invoker has something to undo, which
        // shows the reassignment has finished.
        for (int i = 0; i < 100 && host.getInvoker().getUndoHistory().peekUndo() == null; i++)
        {
            Thread.sleep(50);
        }
        // The moved definition ends up in a new system 3, as one peak with split factor 3. Undo
        // brings back three systems and the coupling.
        assertEquals(1, simulation().getPeakCount(3));
        assertEquals(3, simulation().getSplitFactor(3, 0, 0));
        host.getInvoker().undo();
        assertEquals(3, simulation().getSpinCount());
        assertEquals(6.93, simulation().getCoupling(0, 0, 1));
    }

    /** Saving needs SIMULATOR_SAVE, which the tests' activation lacks: the save itself is tested. */
    @Test
    void saveWritesAFileThatOpensTheSame()
    {
        run(AdjustWidthCommand.createDirect(host.getDocument(), 2, 0, 1.5));
        assertTrue(new SaveSimulationTask(host, false).saveFile(file));
        // The saved file is read with a default reader.
        final Simulation read = (Simulation) new SimulationReader().readFile(file);
        final SimulationReader reader = new SimulationReader();
        // A second reader with XOR off writes both simulations out as plain bytes. Equal strings
        // show that the file reopens the same as the simulation in memory.
        reader.setXorEnabled(false);
        assertEquals(new String(reader.toBytes(simulation())), new String(reader.toBytes(read)));
        assertEquals(1.5, read.getSpinWidth(2, 0));
    }
}
