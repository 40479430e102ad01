/*
 * Checks two things about delay dialogs: the dialog blocks close until it has been up at least a
 * second, and a dialog over an owner window disables that window's content while it shows, then
 * hands the same root back when it closes. The dialog's stage and pane are reached through the
 * AbstractDelayDialog cast, on the FX thread.
 */
package bratenia.ccma.delaydialog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A delay dialog stays up at least a second, and its Cancel button sets the cancel flag. */
class DelayDialogTest
{
    @BeforeAll
    static void start()
    {
        // Starts the FX toolkit once, before any dialog is built.
        JavaFX.initialize();
    }

    @Test
    void staysUpAtLeastASecond()
    {
        // The clock starts before create, so the one-second minimum is measured over the whole
        // life of the dialog.
        long start = System.currentTimeMillis();
        DelayDialog dialog = DelayDialog.create("Working...");
        Window stage = ThreadBoundSupplier.getOnFxThread(
            () -> ((AbstractDelayDialog) dialog).getPane().getScene().getWindow());
        assertTrue(stage.isShowing());

        // close returns only after the minimum time has passed, which is why the elapsed time can
        // be checked right after it.
        dialog.close();
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertFalse(stage.isShowing());
    }

    @Test
    void cancelInAWindowSetsTheFlagAndGivesTheContentBack()
    {
        AppWindows window = ThreadBoundSupplier.getOnFxThread(() -> {
            AppWindows w = new AppWindows(StageStyle.DECORATED);
            w.setScene(new Scene(new StackPane(new Label("content")), 300, 200));
            w.show();
            return w;
        });
        Parent content = window.getScene().getRoot();

        // With an owner window, the dialog takes over that window's content. The content stays in
        // place but is disabled until the dialog closes.
        DelayDialog dialog = DelayDialog.create("Exporting...", window, DelayDialog.ButtonKind.CANCEL, true);
        assertTrue(content.isDisabled());
        assertFalse(dialog.getCancelAction().isSet());
        // The cancel button is fired on the FX thread. Doing so only sets the cancel flag; the
        // dialog stays open until close.
        FxThreads.runAndWaitSafely(() -> ((AbstractDelayDialog) dialog).getPane().cancelButton.fire());
        assertTrue(dialog.getCancelAction().isSet());

        dialog.close();
        // After close, the very same root node is back in the window's scene and enabled again.
        assertSame(content, window.getScene().getRoot());
        assertFalse(content.isDisabled());
        FxThreads.runAndWaitSafely(window::close);
    }
}
