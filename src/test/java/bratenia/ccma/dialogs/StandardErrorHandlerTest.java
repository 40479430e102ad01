package bratenia.ccma.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.utils.log.Log;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An error is logged on every report, but only one error dialog shows at a time. */
class StandardErrorHandlerTest
{
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    @BeforeAll
    static void start()
    {
        JavaFX.initialize();
        Log.addRecorder(LOG);
    }

    @Test
    void logsEveryErrorAndShowsOneDialogAtATime() throws Exception
    {
        Thread worker = new Thread(() -> new StandardErrorHandler()
            .uncaughtException(Thread.currentThread(), new IllegalStateException("first failure")), "first-worker");
        worker.start();
        DialogPane dialog = OpenDialogs.await();

        // While the first dialog is up, a second error is logged but shows no dialog of its own.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new StandardErrorHandler()
            .uncaughtException(Thread.currentThread(), new IllegalArgumentException("second failure")));
        assertEquals(1, OpenDialogs.showing().size());
        String log = LOG.toString();
        assertTrue(log.contains("'first-worker'") && log.contains("first failure"), log);
        assertTrue(log.contains("second failure"), log);

        OpenDialogs.press(dialog, UiStrings.commonErrUnknownErrCancelButtonText$);
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertTrue(OpenDialogs.showing().isEmpty());
    }
}
