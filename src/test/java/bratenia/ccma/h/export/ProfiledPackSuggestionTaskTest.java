/*
 * Runs the Profiled Pack Suggestion task on the sample and, once its compound selection dialog is
 * showing, checks the suggested pack name and the 10 offered compounds, then cancels the dialog.
 * The pack is then written by calling ExportCompoundsTask's private writeExport directly with the
 * metaprofile's compounds. Its summary dialog is confirmed, and the pack file must list 10
 * entries.
 */
package bratenia.ccma.h.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.fx.control.text.ValidatedTextField;
import bratenia.ccma.pack.PackFile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.tasks.ExportCompoundsTask;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export Profiled Compounds offers the metaprofile's compounds under the suggested pack name, and the pack of them
 * is written.
 */
@Timeout(60)
class ProfiledPackSuggestionTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void offersTheProfiledCompoundsAndTheirPackIsWritten(@TempDir Path dir) throws Exception
    {
        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        // execute is used here instead of executeAndWait, so the test thread can go on to look for
        // the dialog.
        window.execute(new ProfiledPackSuggestionTask(window));
        Optional<Parent> dialog = Optional.empty();
        // Polls up to 100 times, 50 ms apart, so for about 5 s, for a showing stage titled as the
        // compound selection dialog; the window list is read on the FX thread.
        for (int i = 0; i < 100 && dialog.isEmpty(); i++)
        {
            Thread.sleep(50);
            dialog = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
                .filter(w -> w.isShowing() && UiStrings.compoundSelectDialogTitle$.equals(((Stage) w).getTitle()))
                .map(w -> w.getScene().getRoot()).findFirst());
        }
        final Parent root = dialog.get();
        FxThreads.runAndWaitSafely(() -> {
            assertEquals(ProfilerMessages.exportProfiledPackSuggPackName$,
                ((ValidatedTextField) root.lookup(".text-field")).getText());
            assertEquals(10, ((ListView<?>) root.lookup(".list-view")).getItems().size());
            // Cancel is matched by its label and fired while still on the FX thread, ending the
            // dialog before the export is run directly below.
            root.lookupAll(".button").stream().map(Button.class::cast)
                .filter(b -> ButtonType.CANCEL.getText().equals(b.getText())).findFirst().get().fire();
        });

        final Path pack = dir.resolve("profiled.pack");
        final ExportCompoundsTask export = new ExportCompoundsTask(window,
            window.getProjectState().getMetaProfile().getCompounds(), ProfilerMessages.exportProfiledPackSuggPackName$);
        // writeExport runs off the test thread, so the test thread stays free to await and confirm
        // the summary dialog it raises; join then waits for it and rethrows any failure.
        final CompletableFuture<Object> written = CompletableFuture.supplyAsync(
            () -> ProfilerSample.call(export, "writeExport", "Profiled", pack, DelayDialog.NO_OP));
        final DialogPane done = OpenDialogs.await();
        assertEquals(ExportCompoundsTask.buildSummary(10, 0), done.getContentText());
        OpenDialogs.press(done, ButtonType.OK.getText());
        written.join();
        assertEquals(10, PackFile.listPack(pack).size());
    }
}
