/*
 * Checks how a module reports a command that throws. The failure is logged, and one error dialog
 * opens, owned by the module's stage and offering to save the log. A second uncaught error, passed
 * straight to StandardErrorHandler while that dialog is up, must return within five seconds, get
 * logged and open no dialog of its own. Log output is captured in a byte buffer registered once
 * for the class. Cancelling the dialog then leaves no dialog showing.
 */
package bratenia.ccma.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.processor.ProcessorHost;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import javafx.scene.control.DialogPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A command that fails in a module shows the error dialog over its window; only one error dialog shows at a time. */
class StandardErrorHandlerTest
{
    /**
     * Gathers everything Log records from the moment start runs. The failure texts are searched
     * for in it.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
        Log.addRecorder(LOG);
    }

    @Test
    void aFailedCommandIsLoggedAndShowsOneDialogAtATime() throws Exception
    {
        // The host is built and activated on the FX thread because it creates a stage.
        ProcessorHost host = ThreadBoundSupplier.getOnFxThread(() -> {
            ProcessorHost processor = new ProcessorHost();
            processor.activate();
            return processor;
        });
        // execute does not wait for the command, so the dialog is found by polling.
        host.execute(failing("first failure"));
        DialogPane dialog = OpenDialogs.await();
        // The error dialog is owned by the stage of the module whose command failed.
        assertSame(host.getStage(), ((Stage) dialog.getScene().getWindow()).getOwner());
        assertTrue(dialog.getButtonTypes().stream()
            .anyMatch(type -> type.getText().equals(UiStrings.commonErrUnknownErrSaveLogButtonText$)));

        // The module's commands wait for the dialog. Meanwhile another error is logged but shows no dialog of its own.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new StandardErrorHandler()
            .uncaughtException(Thread.currentThread(), new IllegalArgumentException("second failure")));
        assertTrue(LOG.toString().contains("first failure"), LOG.toString());
        assertTrue(LOG.toString().contains("second failure"), LOG.toString());
        assertEquals(1, OpenDialogs.showing().size());

        OpenDialogs.press(dialog, UiStrings.commonErrUnknownErrCancelButtonText$);
        // Closing can take a moment, so the test polls for up to 5 seconds (100 × 50 ms).
        for (int i = 0; i < 100 && !OpenDialogs.showing().isEmpty(); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(OpenDialogs.showing().isEmpty());
        FxThreads.runAndWaitSafely(() -> host.getStage().close());
    }

    private static BaseCommand failing(String message)
    {
        return new BaseCommand(false, false)
        {
            @Override
            public void run()
            {
                // super.run runs first, so the failure happens after the command's normal work.
                super.run();
                throw new IllegalStateException(message);
            }
        };
    }
}
