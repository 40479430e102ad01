/*
 * Tests the Processor window launched unlicensed on a sample CNX file. launch builds the host on
 * the FX thread, sets its CnxOptions context and calls settle. settle runs an empty BaseCommand
 * and waits for it, and so for the commands queued before it. tool finds a Tools menu item by its
 * text, and choose fires an item and then settles. The tests cover showing the peak list in the
 * chart, refusing an unlicensed save, shim correction and pH as undoable edits, and sending the
 * document to a Profiler.
 */
package bratenia.ccma.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.actions.ActionNames;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.data.spectrum.effect.EffectHistory;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.control.commands.file.SaveCommand;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.collect.Iterables;

import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Processor window shows the CNX it is launched with in its chart; unlicensed, its Save is refused. Its Tools
 * menu's shim correction and pH are edits that Edit &#9656; Undo and Redo take back and bring again.
 */
class ProcessorHostTest
{
    /**
     * A static temporary home shared by every test of the class; each launch calls
     * Unlicensed.start on it again.
     */
    @TempDir
    static Path home;

    /** @return a Processor window launched with the sample */
    private static ProcessorHost launch()
    {
        Unlicensed.start(home);
        final ProcessorHost host = ThreadBoundSupplier.getOnFxThread(ProcessorHost::new);
        FxThreads.runAndWaitSafely(() -> host.setContext(
            new CnxOptions(Paths.get("src/main/resources/Samples/processor.cnx").toAbsolutePath())));
        settle(host);
        return host;
    }

    /** @return the Tools menu's item of the given text */
    private static MenuItem tool(ProcessorHost host, String text)
    {
        // The Tools menu is taken as the fourth menu, index 3, of the menu bar at the top of the
        // root BorderPane; get() fails if no item has the text.
        return ((MenuBar) ((BorderPane) host.getStage().getScene().getRoot()).getTop()).getMenus().get(3)
            .getItems().stream().filter(item -> text.equals(item.getText())).findFirst().get();
    }

    /** Chooses a menu item, then waits for the commands it queues. */
    private static void choose(ProcessorHost host, Object item)
    {
        // The item is cast to MenuItem, so anything passed in, including the Undo and Redo
        // controls, must be one.
        FxThreads.runAndWaitSafely(((MenuItem) item)::fire);
        settle(host);
    }

    /** Waits until the window's commands queued so far have run. */
    private static void settle(ProcessorHost host)
    {
        // An empty BaseCommand does nothing itself; executeAndWait returns once it has run, and so
        // after the commands queued before it.
        host.getInvoker().executeAndWait(new BaseCommand(false, false));
    }

    @Test
    void launchedWithACnxItShowsItsSpectrumAndRefusesAnUnlicensedSave() throws Exception
    {
        final ProcessorHost host = launch();
        assertNotNull(host.getProjectState().getPeakList());
        // The chart's spectrum is the project's own peak list, read on the FX thread.
        assertEquals(host.getProjectState().getPeakList(),
            ThreadBoundSupplier.getOnFxThread(() -> host.getChartState().getSpectrum()));

        host.execute(new SaveCommand(host, false, LicenseFeature.PROCESSOR_SAVE));
        // The unlicensed save opens a dialog, whose pane await hands back.
        final DialogPane pane = OpenDialogs.await();
        assertNotNull(pane);
        // Presses the dialog's last button; the project must still be unmodified afterwards.
        OpenDialogs.press(pane, pane.getButtonTypes().get(pane.getButtonTypes().size() - 1).getText());
        assertFalse(host.getProjectState().isModified());
    }

    @Test
    void theShimCorrectionIsAnEditThatIsUndoneAndRedone()
    {
        final ProcessorHost host = launch();
        final PeakList peaks = host.getProjectState().getPeakList();
        // Kept from before the edit, so that after undo the history can be compared to it for
        // equality.
        final EffectHistory before = peaks.getEffectHistory();
        choose(host, tool(host, Messages.shimCorrectionEditName$));
        // The shim correction is appended as the last effect in the peak list's history.
        assertTrue(Iterables.getLast(peaks.getEffectHistory().getEffects()) instanceof ShimCorrection);
        assertTrue(host.getProjectState().isModified());
        choose(host, host.getHelpActions().undoAction.getControl());
        assertEquals(before, peaks.getEffectHistory());
        choose(host, host.getHelpActions().redoAction.getControl());
        assertTrue(Iterables.getLast(peaks.getEffectHistory().getEffects()) instanceof ShimCorrection);
    }

    @Test
    void aPhChosenInTheDialogIsAnEditThatIsUndoneAndRedone() throws Exception
    {
        final ProcessorHost host = launch();
        final PeakList peaks = host.getProjectState().getPeakList();
        final double before = peaks.getPh().getValue();
        FxThreads.runAndWaitSafely(tool(host, ActionNames.moduletPhModelName$)::fire);
        final DialogPane pane = OpenDialogs.await();
        assertNotNull(host.getChartState().getCurves().get(1).getSource(), "the indicators' peaks are marked");
        // The pH goes into the second child of the dialog's GridPane content.
        FxThreads.runAndWaitSafely(() -> ((TextField) ((GridPane) pane.getContent()).getChildren().get(1))
            .setText("5.5"));
        OpenDialogs.press(pane, ButtonType.OK.getText());
        // the first waits for the dialog, which queues the edit that the second waits for
        settle(host);
        settle(host);
        assertEquals(5.5, peaks.getPh().getValue(), 1e-9);
        assertTrue(host.getProjectState().isModified());
        choose(host, host.getHelpActions().undoAction.getControl());
        assertEquals(before, peaks.getPh().getValue(), 1e-9);
        choose(host, host.getHelpActions().redoAction.getControl());
        assertEquals(5.5, peaks.getPh().getValue(), 1e-9);
    }

    @Test
    void sendToProfilerOpensTheDocumentInAProfiler() throws Exception
    {
        final ProcessorHost host = launch();
        // The File menu is taken as the first menu; the action name with %s removed must be a
        // prefix of the item's text, and items without text are skipped.
        final MenuItem send = ((MenuBar) ((BorderPane) host.getStage().getScene().getRoot()).getTop()).getMenus()
            .get(0).getItems().stream().filter(item -> item.getText() != null
                && item.getText().startsWith(ActionNames.sendToProfilerActionName$.replace("%s", ""))).findFirst().get();
        choose(host, send);
        // Polls at most 100 times, 50 ms apart, for the launcher to list a Profiler module; get(0)
        // below fails if none appeared.
        for (int i = 0; i < 100 && LauncherService.getInstance().getModules(FeatureFlags.PROFILER).isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        final AppController profiler = (AppController) LauncherService.getInstance().getModules(FeatureFlags.PROFILER)
            .get(0);
        // Waits for the Profiler's queued commands, so its document and peak list are loaded
        // before they are compared.
        profiler.getInvoker().executeAndWait(new BaseCommand(false, false));
        assertEquals(host.getProjectState().getDocumentFile(), profiler.getProjectState().getDocumentFile());
        assertNotNull(profiler.getProjectState().getPeakList());
    }
}
