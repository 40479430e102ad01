/*
 * Writes a pack that is not a zip into the library and checks that ChangeManager reports it
 * DAMAGED. It then posts RepairLibDirTask, presses the repair's accept button, and checks that the
 * pack is gone, no dialog is open and the status is OK. The class timeout of 30 s also ends the
 * unbounded search for the button.
 */
package bratenia.ccma.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.model.ChangeManager;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javafx.scene.control.Button;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(30)
class RepairLibDirTaskTest {

    /**
     * One temporary home is shared by the whole class and handed to Unlicensed.start.
     */
    @TempDir
    static Path home;

    @Test
    void repairDeletesTheDamagedPacksAndOpensTheLibraryAgain() throws Exception {
        Unlicensed.start(home);
        final Path damaged = Files.createDirectories(AppPaths.getLibraryDir()).resolve("damaged.pack");
        Files.writeString(damaged, "not a zip");
        // The reset comes after the bad pack is written, and the status read next must be DAMAGED.
        ChangeManager.getInstance().reset();
        assertEquals(ChangeManager.Status.DAMAGED, ChangeManager.getInstance().getStatus());

        // Posted without waiting, unlike the later call with true, so this thread can go on to
        // find and press the dialog.
        LauncherService.postTask(new RepairLibDirTask(), false);
        Optional<Button> repair = Optional.empty();
        // Searches every 50 ms, on the FX thread, all showing windows for a button whose text is
        // the repair's accept text.
        while (repair.isEmpty()) {
            Thread.sleep(50);
            repair = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(Window::isShowing)
                .flatMap(window -> window.getScene().getRoot().lookupAll(".button").stream())
                .map(Button.class::cast)
                .filter(button -> UiStrings.repairLibDirAcceptButtonText$.equals(button.getText()))
                .findFirst());
        }
        // fire is called on the FX thread.
        FxThreads.runAndWaitSafely(repair.get()::fire);
        // waits for the repair to end
        LauncherService.postTask(new BaseCommand(false, false), true);

        assertFalse(Files.exists(damaged));
        assertTrue(OpenDialogs.showing().isEmpty());
        assertEquals(ChangeManager.Status.OK, ChangeManager.getInstance().getStatus());
    }
}
