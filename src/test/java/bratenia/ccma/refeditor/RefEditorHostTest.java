/*
 * Tests the Reference Editor host on a metadata file written from MetaCompoundAdapterTest.ALANINE
 * into a fresh temporary directory before each test. Each test gets a new host, started on the FX
 * thread with the file as its context, and its stage is closed after the test. Setup polls for the
 * common name Alanine to appear in the host's license state. Commands run through the host's
 * invoker and are waited for. The exception is where a message dialog is expected; that command is
 * queued, and the dialog is read and pressed through OpenDialogs.
 */
package bratenia.ccma.refeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.album.AlbumReaderTest;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.MetacompoundOptions;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.metacompound.MetaCompoundAdapter;
import bratenia.ccma.metacompound.MetaCompoundAdapterTest;
import bratenia.ccma.refeditor.state.MetaField;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Reference Editor launched with a hand-made metadata file, as -refeditor file launches it. */
class RefEditorHostTest
{
    /**
     * An instance field, so JUnit gives each test a new directory, and the file written in open
     * starts from the same content every time.
     */
    @TempDir
    Path dir;

    private Path file;
    private RefEditorHost host;

    @BeforeAll
    static void start(@TempDir Path home)
    {
        // Runs once for the class, with its own temporary home separate from the per-test
        // directory.
        Unlicensed.start(home);
    }

    @BeforeEach
    void open() throws Exception
    {
        file = Files.writeString(dir.resolve("alanine.xml"), MetaCompoundAdapterTest.ALANINE);
        // The context is set before activate, both on the FX thread, and the started host is
        // returned to the test thread.
        host = ThreadBoundSupplier.getOnFxThread(() -> {
            RefEditorHost started = new RefEditorHost();
            started.setContext(new MetacompoundOptions(file));
            started.activate();
            return started;
        });
        // Waits up to 100 polls of 50 ms for the file's common name to reach the host's state.
        for (int i = 0; i < 100 && !"Alanine".equals(host.getLicenseState().get(MetaField.COMMON_NAME)); i++)
        {
            Thread.sleep(50);
        }
    }

    @AfterEach
    void close()
    {
        FxThreads.runAndWaitSafely(() -> host.getStage().close());
    }

    private void run(Command command)
    {
        host.getInvoker().executeAndWait(command);
    }

    @Test
    void theFieldsShowAndAnEditedNameSavesAndReadsBack()
    {
        // The form's COMMON_NAME control shows the name from the file, and the license state holds
        // the alternate names and external references as strings.
        TextField name = (TextField) host.getWindowContent().getForm().getControl(MetaField.COMMON_NAME);
        assertEquals("Alanine", ThreadBoundSupplier.getOnFxThread(name::getText));
        assertEquals("L-Alanine", host.getLicenseState().get(MetaField.ALTERNATE_NAMES));
        assertEquals("HMDB=HMDB0000161", host.getLicenseState().get(MetaField.EXTERNAL_REFERENCES));

        run(new MetaFieldCommand(host, MetaField.COMMON_NAME, "Alanine zwitterion"));
        // After the edit, the title marks the file name with an asterisk. Saving clears it, and
        // reading the file back with the adapter gives the new name.
        assertEquals("alanine.xml* - Reference Editor", host.getStage().getTitle());
        run(new SaveMetaCompoundChooser(host, false));
        Context saved = (Context) new MetaCompoundAdapter().readFile(file);
        assertEquals("Alanine zwitterion", saved.getCommonName());
        assertEquals("alanine.xml - Reference Editor", host.getStage().getTitle());

        // Undo after the save still returns the name to Alanine, so the field command stays in the
        // undo history across a save.
        host.getInvoker().undo();
        assertEquals("Alanine", host.getLicenseState().get(MetaField.COMMON_NAME));
    }

    @Test
    void aRefusedFieldIsReportedAndKeepsTheCompoundFromBeingSaved()
    {
        // A non-numeric weight is refused: the footer names Molecular weight, and the third child
        // of the bottom pane becomes disabled. Running the save command directly then throws
        // IllegalStateException.
        run(new MetaFieldCommand(host, MetaField.WEIGHT, "heavy"));
        String footer = ThreadBoundSupplier.getOnFxThread(() -> host.getWindowContent().getForm().getFooter().getText());
        assertTrue(footer.contains("Molecular weight"), footer);
        assertTrue(ThreadBoundSupplier.getOnFxThread(
            () -> ((Button) host.getBottomPane().getChildren().get(2)).isDisabled()));
        assertThrows(IllegalStateException.class, () -> new SaveMetaCompoundChooser(host, false).run());
    }

    @Test
    void aFileThatIsNoMetacompoundIsRefusedWithAMessage() throws Exception
    {
        // The album text comes from AlbumReaderTest, and its tree must later show two entries.
        Path album = Files.writeString(dir.resolve("lactate.album"), AlbumReaderTest.album(2, AlbumReaderTest.LINK));
        // Opening it as a metacompound is queued, so the error dialog can be awaited. It names the
        // file, and after OK the loaded Alanine is still in place.
        host.execute(new OpenMetaCompoundChooser(host, new MetacompoundOptions(album)));
        DialogPane message = OpenDialogs.await();
        assertEquals("lactate.album could not be opened. It may be damaged, or not a file of this kind.",
            message.getContentText());
        OpenDialogs.press(message, "OK");
        assertEquals("Alanine", host.getLicenseState().get(MetaField.COMMON_NAME));

        // The same file opened as an album shows a window whose root is an AlbumPane. In its tree,
        // the first entry's second child describes the first cluster.
        run(new OpenAlbumCommand(host, album));
        AlbumPane shown = ThreadBoundSupplier.getOnFxThread(() -> Window.getWindows().stream()
            .filter(window -> window.getScene().getRoot() instanceof AlbumPane)
            .map(window -> (AlbumPane) window.getScene().getRoot()).findFirst().orElseThrow());
        assertEquals(2, shown.getSnapshotTree().getRoot().getChildren().size());
        assertEquals("Cluster 1: 4.11 ppm, height 10.0, width 100.0, J couplings 7.0 Hz, 2 lines",
            shown.getSnapshotTree().getRoot().getChildren().get(0).getChildren().get(1).getValue());
    }
}
