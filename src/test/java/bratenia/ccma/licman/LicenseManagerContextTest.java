/*
 * Drives the Licence Manager window through a LicenseManagerContext while no licence is installed.
 * Each test launches a fresh context on the FX thread and closes its stage afterwards. Field edits
 * go through the context's invoker as Command objects. That is how the tests check undo and redo,
 * the modified flag, the window title taken from the document file, saving and reopening a licence
 * file, and the refusal to save a licence with an empty licensee. Window geometry is checked
 * through the Prefs value written when the stage closes.
 */
package bratenia.ccma.licman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.NewLicenseOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.dialogs.OpenDialogs;
import bratenia.ccma.license.LicenseFactory;
import bratenia.ccma.licman.file.chooser.OpenLicenseChooserFactory;
import bratenia.ccma.licman.file.chooser.dialog.OpenLicenseFileChooser;
import bratenia.ccma.licman.file.chooser.dialog.SaveLicenseFileChooser;
import bratenia.ccma.licman.pane.LicenseCenterPane;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.ccma.undo2.ActivationKeyCommand;
import bratenia.ccma.undo2.EditionStringCommand;
import bratenia.ccma.undo2.ExpiryDateCommand;
import bratenia.ccma.undo2.FeatureGroupCommand;
import bratenia.ccma.undo2.LicenseFeaturesCommand;
import bratenia.ccma.undo2.LicenseKeyCommand;
import bratenia.ccma.undo2.LicenseeCommand;
import bratenia.utils.DateUtils;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Licence Manager, started without a licence behind the -licman check, from its context. */
class LicenseManagerContextTest
{
    private static final String KEY = "2345A-BCDEF-GHJKM-NPQRS-TUVWX";

    @TempDir
    Path dir;

    private LicenseManagerContext context;

    @BeforeAll
    static void start(@TempDir Path home)
    {
        // Unlicensed.start runs once for the class with a temporary home, so the preferences and
        // files the tests touch live there and are shared by every test in the class.
        Unlicensed.start(home);
    }

    @BeforeEach
    void open()
    {
        context = launch();
    }

    @AfterEach
    void close()
    {
        // Closing on the FX thread and waiting keeps the next test from starting while this window
        // is still open; the close is also what stores the geometry that the first test reads
        // back.
        FxThreads.runAndWaitSafely(() -> context.getStage().close());
    }

    private static LicenseManagerContext launch()
    {
        // The context is built and activated on the FX thread because it creates JavaFX nodes and
        // a Stage; the caller receives the activated context.
        return ThreadBoundSupplier.getOnFxThread(() -> {
            LicenseManagerContext started = new LicenseManagerContext();
            started.activate();
            return started;
        });
    }

    private void run(Command command)
    {
        // The tests assert right after this call, so they rely on executeAndWait having finished
        // the command before it returns.
        context.getInvoker().executeAndWait(command);
    }

    /** Fills every field through the undoable edits. */
    private void fill()
    {
        run(new LicenseeCommand(context, "ACME Labs"));
        run(new ActivationKeyCommand(context, KEY));
        run(new LicenseKeyCommand(context, KeyVersion.TEN));
        run(new FeatureGroupCommand(context, FeatureGroup.GROUP12));
        run(new LicenseFeaturesCommand(context, EnumSet.of(LicenseFeature.PROFILER_SAVE, LicenseFeature.LICMAN)));
        run(new EditionStringCommand(context, "Site Edition"));
        // The expiry is today's normalized date plus 30 days (30 × 86,400,000 ms); as the last
        // edit, it sits on top of the undo history.
        run(new ExpiryDateCommand(context, License.normalizeDate(System.currentTimeMillis()) + 30L * 86_400_000L));
    }

    @Test
    void theWindowShowsTheLicenceAndKeepsItsGeometry()
    {
        // The scene root is a BorderPane whose centre holds the window; inside it, a ScrollPane
        // wraps the main BorderPane, with the form first in a VBox at the top, the centre pane,
        // and the context's bottom pane.
        LicenseManagerWindow window =
            (LicenseManagerWindow) ((BorderPane) context.getStage().getScene().getRoot()).getCenter();
        BorderPane main = (BorderPane) ((ScrollPane) window.getChildren().get(0)).getContent();
        assertTrue(((VBox) main.getTop()).getChildren().get(0) instanceof LicenseFormPane);
        assertTrue(main.getCenter() instanceof LicenseCenterPane);
        assertEquals(context.getBottomPane(), main.getBottom());
        assertFalse(context.getStage().isResizable());
        // With no licensee and no file yet, the title uses the default name Untitled.cnxlic.
        assertEquals("Untitled.cnxlic - Licence Manager", context.getStage().getTitle());

        FxThreads.runAndWaitSafely(() -> {
            context.getStage().setX(40.0);
            context.getStage().setY(30.0);
            context.getStage().close();
        });
        // Only the prefix 40.0,30.0, is checked, because the rest of the stored string depends on
        // the layout.
        String geometry = Prefs.getString("licman.window.geometry");
        assertTrue(geometry.startsWith("40.0,30.0,"), geometry);

        // The relaunched context must place its stage from the stored geometry.
        context = launch();
        assertEquals(40.0, context.getStage().getX());
        assertEquals(30.0, context.getStage().getY());
    }

    @Test
    void aNewLicenceAsksToSaveOrDiscardTheChanges() throws Exception
    {
        run(new LicenseeCommand(context, "ACME Labs"));
        assertTrue(context.getLicenseState().isModified());

        // The licensee edit is unsaved, so opening asks first, and the prompt names the file after
        // the licensee.
        run(new OpenLicenseChooserFactory(context));
        DialogPane prompt = OpenDialogs.await();
        assertEquals("ACME Labs.cnxlic has unsaved changes. Save them first?", prompt.getContentText());
        OpenDialogs.press(prompt, "Don't Save");
        // The discard completes asynchronously, so the test polls for up to 100 × 50 ms = 5 s
        // until the state is back to its defaults and the undo history is empty.
        for (int i = 0; i < 100 && (!context.getLicenseState().isDefaultState()
            || context.getInvoker().getUndoHistory().peekUndo() != null); i++)
        {
            Thread.sleep(50);
        }

        LicenseState state = context.getLicenseState();
        assertTrue(state.isDefaultState());
        assertFalse(state.isModified());
        assertNull(context.getInvoker().getUndoHistory().peekUndo());
        // Discarding returns to a new untitled licence and drops every undo step.
        assertEquals(Path.of("Untitled.cnxlic"), state.getDocumentFile().getPath());
    }

    @Test
    void everyFieldIsAnUndoableEdit()
    {
        fill();
        LicenseState state = context.getLicenseState();
        assertEquals("ACME Labs", state.getLicensee());
        assertEquals(KEY, state.getActivationKey());
        assertEquals(KeyVersion.TEN, state.getLicenseKey());
        assertEquals(EnumSet.of(LicenseFeature.PROFILER_SAVE, LicenseFeature.LICMAN), state.getFeatures());
        assertEquals("Site Edition", state.getEditionString());
        assertTrue(state.isModified());

        Command undo = context.getInvoker().getUndoHistory().peekUndo();
        // The expiry edit ran last in fill, so it is the top of the undo history.
        assertEquals("Undo Change Expiry Date", undo.getDescription());
        long expiry = state.getExpiryDate();
        context.getInvoker().undo();
        // Undo restores the expiry the state started with, which the test expects to equal
        // License.normalizeDate(DateUtils.nextDate(6, 30)).
        assertEquals(License.normalizeDate(DateUtils.nextDate(6, 30)), state.getExpiryDate());
        assertEquals("Redo Change Expiry Date", context.getInvoker().getUndoHistory().peekRedo().getDescription());
        context.getInvoker().redo();
        assertEquals(expiry, state.getExpiryDate());
    }

    @Test
    void aSavedLicenceOpensAgainWithTheSameFields() throws Exception
    {
        fill();
        LicenseState state = context.getLicenseState();
        // Until a location is set, the document file is named after the licensee and has no
        // location.
        assertEquals(Path.of("ACME Labs.cnxlic"), state.getDocumentFile().getPath());
        assertFalse(state.getDocumentFile().hasLocation());
        Path file = dir.resolve("acme.cnxlic");
        // The save below writes to this path, as the later read of the same file confirms.
        state.setDocumentFile(new DocumentFile(file, true));

        long before = System.currentTimeMillis();
        run(new SaveLicenseFileChooser(context, false));
        assertFalse(state.isModified());
        // The save stamps the last-save date, so that date can be no earlier than the time taken
        // just before it.
        assertTrue(state.getLastSaveDate() >= before);
        // snapshot(false) builds the License the file should hold, for comparison with what
        // LicenseFactory reads back.
        License saved = state.snapshot(false);
        assertEquals(saved, new LicenseFactory().readFile(file));

        FxThreads.runAndWaitSafely(() -> context.getStage().close());
        context = launch();
        // The file is passed through the options map under opened.file; the title then uses the
        // file's own name, acme.cnxlic, rather than the licensee.
        run(new OpenLicenseFileChooser(context, new NewLicenseOptions(ImmutableMap.of("opened.file", file))));
        assertEquals(saved, context.getLicenseState().snapshot(false));
        assertFalse(context.getLicenseState().isModified());
        assertEquals("acme.cnxlic - Licence Manager", context.getStage().getTitle());
    }

    @Test
    void aLicenceWithoutLicenseeIsNotSaved()
    {
        fill();
        // Clearing the licensee is itself an undoable edit and leaves the other filled fields as
        // they were.
        run(new LicenseeCommand(context, ""));
        Path file = dir.resolve("nobody.cnxlic");
        context.getLicenseState().setDocumentFile(new DocumentFile(file, true));

        // The third child of the bottom pane is read on the FX thread; the test expects it to be a
        // Button that stays disabled while the licensee is empty.
        assertTrue(ThreadBoundSupplier.getOnFxThread(
            () -> ((Button) context.getBottomPane().getChildren().get(2)).isDisabled()));
        // Calling run directly rather than through the invoker lets the IllegalStateException
        // reach the test; afterwards neither the file nor a last-save date may exist.
        assertThrows(IllegalStateException.class, () -> new SaveLicenseFileChooser(context, false).run());
        assertFalse(Files.exists(file));
        assertNull(context.getLicenseState().getLastSaveDate());
    }
}
