/*
 * Runs the Library Manager's maintenance actions against one AppContext window, opened once for
 * the whole class on a temporary home with the welcome dialog turned off. Each action is submitted
 * through the window, and its message dialog is awaited and confirmed with OK. Private steps that
 * follow a file chooser are invoked by method name through ProfilerSample.call. The test that
 * breaks the shared ChangeManager restarts it successfully before it ends, so the other tests find
 * the shipped reference library in place.
 */
package bratenia.ccma.maintenance.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.LibmanPrefs;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.h.export.ProfilerSample;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.PackUtils;
import bratenia.ccma.pack.PackFile;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.DialogPane;
import javafx.scene.input.Clipboard;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Library Manager's maintenance actions, which its Maintenance menu offers where the activation allows debugging,
 * run from their own classes on the installed reference library; the work after a file chooser is called directly.
 */
@Timeout(60)
class MaintenanceActionsTest
{
    /**
     * The reference pack shipped in resources; its compound list is the expected content of the
     * library after a restart.
     */
    private static final Path SHIPPED = Paths.get("src/main/resources/library/refcomps-600MHz-1.pack");

    private static AppContext window;

    @BeforeAll
    static void open(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
        // The welcome dialog is turned off before the window opens, so the first dialog awaited is
        // an action's message.
        Prefs.setBoolean(LibmanPrefs.WELCOME_DIALOG, false);
        window = ThreadBoundSupplier.getOnFxThread(AppContext::new);
    }

    @AfterAll
    static void close()
    {
        FxThreads.runAndWaitSafely(() -> window.getStage().close());
    }

    /** Runs the action on the window's command thread and answers its message, which must contain the text. */
    private static void run(Command action, String text) throws InterruptedException
    {
        window.execute(action);
        answer(text);
    }

    private static void answer(String text) throws InterruptedException
    {
        final DialogPane message = OpenDialogs.await();
        // The full text is passed as the failure message, so a wrong dialog shows what it said.
        assertTrue(message.getContentText().contains(text), message.getContentText());
        OpenDialogs.press(message, "OK");
    }

    @Test
    void aSimulatedFailureBreaksTheLibraryUntilARestartAndTheValidationTellsIt() throws Exception
    {
        final ChangeManager library = ChangeManager.getInstance();
        run(new ValidateLibrary(window), "Validation succeeded");
        run(new SimulateDatabaseFailure(window), "connection is broken");
        // After the simulated failure, the library reports DISCONNECTED and lists no compounds,
        // and validation then fails.
        assertEquals(ChangeManager.Status.DISCONNECTED, library.getStatus());
        assertTrue(library.getCompoundKeys().isEmpty());
        run(new ValidateLibrary(window), "Validation failed");

        run(new RestartDatabase(window), "restarted successfully");
        // A successful restart reloads every compound of the shipped pack, so the two counts
        // match.
        assertEquals(PackFile.listPack(SHIPPED).size(), library.getCompoundCount());

        // a pack that cannot be read keeps the library from restarting
        final Path broken = Files.writeString(AppPaths.getLibraryDir().resolve("broken.pack"), "not a zip");
        run(new RestartDatabase(window), "could not be restarted");
        // The broken pack is deleted before the last restart, so the library is left working for
        // the other tests.
        Files.delete(broken);
        run(new RestartDatabase(window), "restarted successfully");
    }

    @Test
    void theFingerprintOfTheShippedPackIsThatOfTheCompoundsItInstalled() throws Exception
    {
        // The call runs on a pool thread because the action waits for its message to be answered,
        // while the test thread awaits the dialog and presses OK.
        final CompletableFuture<Object> shown = CompletableFuture.supplyAsync(
            () -> ProfilerSample.call(new FingerprintCompoundPack(window), "fingerprint", SHIPPED));
        // The expected fingerprint is computed from the keys the library holds, so a match shows
        // that the pack and the installed compounds agree.
        final String fingerprint = PackUtils.fingerprint(ChangeManager.getInstance().getCompoundKeys()).toString();
        answer(fingerprint);
        shown.get(5, TimeUnit.SECONDS);
        // The action also copies the fingerprint to the system clipboard, which is read on the FX
        // thread.
        assertEquals(fingerprint, ThreadBoundSupplier.getOnFxThread(() -> Clipboard.getSystemClipboard().getString()));
    }

    @Test
    void aZipNamedByItsFrequencyIsWrittenAsASealedReferencePack(@TempDir Path dir) throws Exception
    {
        final List<Compound> compounds = PackFile.listPack(SHIPPED);
        final Path zip = dir.resolve("600.zip");
        // The zip is written from the shipped compounds and named 600.zip, and
        // parseMagnetFrequency must take 600 from that name.
        assertTrue(PackFile.writePack(zip, "600", compounds, compounds.size(), false, null, null));
        final CompoundPackImporter importer = new CompoundPackImporter(window);
        assertEquals(600, ProfilerSample.call(importer, "parseMagnetFrequency", zip));

        // compounds whose fingerprint is not recorded in ModelSpec have no pack key
        final CompletableFuture<Object> key = CompletableFuture.supplyAsync(
            () -> ProfilerSample.call(importer, "computePackKey", compounds, zip));
        answer("have not been fingerprinted yet");
        assertNull(key.get(5, TimeUnit.SECONDS));

        // writePackfile gets frequency 600 and 1, and the pack is expected in the zip's directory
        // as PackUtils.packName(600, 1) plus .pack.
        ProfilerSample.call(importer, "writePackfile", zip, compounds, 600, 1, DelayDialog.NO_OP);
        final Path pack = dir.resolve(PackUtils.packName(600, 1) + ".pack");
        // The written pack must carry the zip's fingerprint as its seal and hold every compound.
        assertEquals(PackUtils.readFingerprint(zip), PackFile.readPack(pack).getSeal());
        assertEquals(compounds.size(), PackFile.listPack(pack).size());
    }
}
