/*
 * Checks the Preferences window opened on its Processor panel. Before each test, a PrefManHost is
 * built, given its context and activated on the FX thread. The test then collects that panel's
 * text fields as NumberFields. The first test checks the seven tabs, the window width and the
 * selected tab. It also checks that Save becomes enabled only after an edit, and that the saved
 * value reaches Prefs and the user prefs file. The second types a number and a non-number, checks
 * the status message, and checks that only the number is saved.
 */
package bratenia.ccma.prefman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.PrefOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Preferences window, opened on the Processor's panel as the Quick Launcher opens a chosen panel. */
class PrefManHostTest
{
    /**
     * Keys of the two line broadening preferences that the tests edit through the panel and read
     * back from Prefs.
     */
    private static final String JEOL_FID = "converter.import.jeolfid.linebroadening";
    private static final String MNOVA = "converter.import.mnova.linebroadening";

    private PrefManHost host;
    /**
     * The Processor panel's text fields in lookup order; the tests edit index 0 as the JEOL FID
     * line broadening and index 2 as the Mnova one.
     */
    private List<NumberField> lineBroadenings;

    @BeforeAll
    static void start(@TempDir java.nio.file.Path home)
    {
        // Started once for the class, so every test opens its window under the same temporary
        // home.
        Unlicensed.start(home);
    }

    @BeforeEach
    void open()
    {
        // Built, given its context and activated in that order, all on the FX thread; the
        // PrefOptions name the panel the window opens on.
        host = ThreadBoundSupplier.getOnFxThread(() -> {
            PrefManHost started = new PrefManHost();
            started.setContext(new PrefOptions(PrefMode.PROCESSOR));
            started.activate();
            return started;
        });
        // the panels load their preferences once the window is built
        lineBroadenings = ThreadBoundSupplier.getOnFxThread(() -> host.getController().getPanel(PrefMode.PROCESSOR)
            .lookupAll(".text-field").stream().map(NumberField.class::cast).collect(Collectors.toList()));
    }

    /** Saves and waits for the window to close, once the preferences are written. */
    private void save() throws InterruptedException
    {
        FxThreads.runAndWaitSafely(() -> saveButton().fire());
        // Polls at most 100 times, 50 ms apart, so about five seconds, for the stage to close; if
        // it is still showing, the method returns anyway and the assertions that follow decide.
        for (int i = 0; i < 100 && host.getStage().isShowing(); i++)
        {
            Thread.sleep(50);
        }
    }

    private Button saveButton()
    {
        // Save is found as the first default button in the scene; orElseThrow fails the test if
        // there is none.
        return (Button) host.getStage().getScene().getRoot().lookupAll(".button").stream()
            .filter(node -> ((Button) node).isDefaultButton()).findFirst().orElseThrow();
    }

    @Test
    void everyPanelShowsAndAChangedPreferenceIsSavedToTheUserFile() throws Exception
    {
        TabPane tabs = (TabPane) host.getStage().getScene().lookup(".tab-pane");
        // One tab per panel, seven in all.
        assertEquals(7, tabs.getTabs().size());
        // the window is as wide as its widest panel
        assertTrue(host.getStage().getWidth() >= ThreadBoundSupplier.getOnFxThread(() -> tabs.prefWidth(-1.0)));
        assertEquals("Processor", ThreadBoundSupplier.getOnFxThread(
            () -> tabs.getSelectionModel().getSelectedItem().getText()));
        // Nothing has been edited yet, so Save starts disabled.
        assertTrue(saveButton().isDisabled());

        FxThreads.runAndWaitSafely(() -> lineBroadenings.get(0).setText("2.5"));
        assertTrue(!saveButton().isDisabled());
        save();

        // The saved value is both live in Prefs and written to the user file as a key=value line.
        assertEquals(2.5, Prefs.getDouble(JEOL_FID));
        assertTrue(Files.readAllLines(AppPaths.getUserPrefsFile()).contains(JEOL_FID + "=2.5"));
    }

    @Test
    void textInANumberFieldIsReportedAndNotSaved() throws Exception
    {
        FxThreads.runAndWaitSafely(() -> {
            lineBroadenings.get(0).setText("3");
            lineBroadenings.get(2).setText("abc");
        });
        IconLabel status = (IconLabel) host.getController().getPanel(PrefMode.PROCESSOR).lookupAll(".label").stream()
            .filter(IconLabel.class::isInstance).findFirst().orElseThrow();
        // The message names the panel's label for the field, quotes the rejected text and says it
        // is not saved.
        assertEquals("Mnova Line broadening (Hz): \"abc\" is not a number. It is not saved.",
            ThreadBoundSupplier.getOnFxThread(status::getText));
        save();

        assertEquals(3.0, Prefs.getDouble(JEOL_FID));
        // The Mnova field held no number, so its preference reads 0.0 after the save.
        assertEquals(0.0, Prefs.getDouble(MNOVA));
    }
}
