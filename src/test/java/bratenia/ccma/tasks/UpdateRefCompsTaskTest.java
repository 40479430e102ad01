/*
 * Acts out a first start. Every pack is deleted and the update-check preference is set to 0, so
 * PackUtils.isStale is true. UpdateRefCompsTask is then run on its own thread and its dialog
 * confirmed with OK. Afterwards the library must no longer be stale and must hold ten compounds. A
 * second run must end within 10 s, with no dialog pressed.
 */
package bratenia.ccma.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateRefCompsTaskTest {

    @TempDir
    static Path home;

    @Test
    void theFirstStartOffersTheReferenceCompoundsAndInstallsThem() throws Exception {
        Unlicensed.start(home);
        // The library is emptied first, so the ten compounds counted later can only come from the
        // task.
        for (Path pack : PackUtils.listPack(AppPaths.getLibraryDir())) {
            Files.delete(pack);
        }
        Prefs.setDouble("platform.library.refcomps.updatecheck", 0);
        assertTrue(PackUtils.isStale());

        // The task runs on its own thread so that this thread can find and press the dialog it
        // shows.
        final Thread start = new Thread(new UpdateRefCompsTask(null, false)::run);
        start.start();
        OpenDialogs.press(OpenDialogs.await(), ButtonType.OK.getText());
        // join waits at most 30 s, after which the assertions run either way.
        start.join(30000);

        assertFalse(PackUtils.isStale());
        assertEquals(10, ChangeManager.getInstance().getCompoundCount());
        // checked once: the next start does not ask again
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> new UpdateRefCompsTask(null, false).run());
    }
}
