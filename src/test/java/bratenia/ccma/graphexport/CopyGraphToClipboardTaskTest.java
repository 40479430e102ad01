/*
 * Checks that Copy Graph in a Profiler window of the sample is refused without a licence, and that
 * nothing is copied or reported. The check clears the clipboard, runs the task, answers the
 * refusal and waits for the window's command queue and for pending FX events. It then finds the
 * status text empty and no image on the clipboard. Separately, GraphExportTask.renderImage is
 * called directly to check that the image has the canvas's width.
 */
package bratenia.ccma.graphexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.profiler.AppController;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;

import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copy Graph: unlicensed, the Profiler refuses it, and neither copies nor reports a copy; what the licence check
 * guards renders the chart at its size for the clipboard.
 */
@Timeout(60)
class CopyGraphToClipboardTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void refusedUnlicensedAndTheGraphIsRenderedAtTheChartsSize() throws Exception
    {
        // The clipboard is cleared first so that the later hasImage check reflects only this run.
        FxThreads.runAndWaitSafely(() -> Clipboard.getSystemClipboard().clear());
        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        FxThreads.runAndWaitSafely(window::activate);
        window.execute(new CopyGraphToClipboardTask(window));
        final DialogPane refused = OpenDialogs.await();
        OpenDialogs.press(refused, ButtonType.OK.getText());
        // A no-op command waits out anything the refused task queued. The empty FX-thread run then
        // flushes pending UI updates before the status text is read.
        window.getInvoker().executeAndWait(new BaseCommand(false, false));
        FxThreads.runAndWaitSafely(() -> { });
        // The first child of the status bar stays empty, so no copy was reported.
        assertEquals("", ThreadBoundSupplier.getOnFxThread(((Label) window.getStatusBar().getChildren().get(0))::getText));
        assertFalse(ThreadBoundSupplier.getOnFxThread(() -> Clipboard.getSystemClipboard().hasImage()));

        // The image comes out as wide as the chart's canvas.
        final Image image = GraphExportTask.renderImage(window, null, true);
        assertEquals(ThreadBoundSupplier.getOnFxThread(() -> window.getCanvas().getWidth()), image.getWidth());
    }
}
