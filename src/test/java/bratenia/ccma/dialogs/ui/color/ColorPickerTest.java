/*
 * Tests the colour picker in its two forms. In the popup form, pressing a palette swatch sets the
 * model's colour and fires one action and one change event. In the dialog form, text typed into
 * the hex field is accepted only once it parses. The picker test runs entirely on the FX thread.
 * The dialog test schedules its typing from the window's onShown handler because display returns
 * only after the window closes.
 */
package bratenia.ccma.dialogs.ui.color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.status.IconLabel;
import bratenia.utils.fxthread.FxThreads;

import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The colour the user chooses in the picker's palette or types in its dialog. */
@Timeout(10)
class ColorPickerTest {
    /**
     * #1E90FF, the colour both tests pick.
     */
    private static final Color DODGER_BLUE = Color.web("#1E90FF");

    @BeforeAll
    static void startToolkit() {
        JavaFX.initialize();
    }

    @Test
    void aSwatchPressedBecomesThePickersColour() {
        // All of it runs in one FX-thread block, so the counters need no extra waiting.
        FxThreads.runAndWaitSafely(() -> {
            ColorPicker picker = new ColorPicker();
            AtomicInteger actions = new AtomicInteger();
            AtomicInteger changes = new AtomicInteger();
            picker.getModel().setOnAction(event -> actions.incrementAndGet());
            picker.getModel().setOnColorChanged(event -> changes.incrementAndGet());

            Node swatch = swatchOf(picker, DODGER_BLUE);
            // The same swatch is pressed twice, yet each counter ends at 1. The second press picks
            // a colour that is already set and fires neither event.
            press(swatch);
            press(swatch);

            assertEquals(DODGER_BLUE, picker.getModel().getColor());
            assertEquals(1, actions.get());
            assertEquals(1, changes.get());
        });
    }

    @Test
    void theDialogGivesTheTypedColourOnceItIsValid() {
        ColorPickerDialog dialog = new ColorPickerDialog(null, Color.BLACK);
        boolean[] okDisabledWhileInvalid = new boolean[1];
        String[] status = new String[1];
        // runLater defers the typing until the window is fully shown. The finally block hides the
        // window so that display returns even if a lookup or cast throws.
        dialog.getWindow().setOnShown(event -> Platform.runLater(() -> {
            try {
                TextField field = (TextField) dialog.getWindow().getScene().getRoot().lookup(".text-field");
                // A valid lowercase value is typed and committed first.
                field.setText("#1e90ff");
                field.fireEvent(new ActionEvent());
                // Five hex digits do not parse, so the OK button is disabled and the status label
                // shows the invalid-colour message.
                field.setText("#1E90F");
                okDisabledWhileInvalid[0] = okButton(dialog).isDisable();
                status[0] = dialog.getWindow().getScene().getRoot().lookupAll(".label").stream()
                    .filter(IconLabel.class::isInstance).map(node -> ((IconLabel) node).getText())
                    .findFirst().orElseThrow();

                // Six digits parse again, which enables OK, so the fire takes effect. The result
                // equals DODGER_BLUE even though the case differs from the lowercase text.
                field.setText("#1E90FF");
                okButton(dialog).fire();
            } finally {
                dialog.getWindow().hide();
            }
        }));

        dialog.display();

        assertTrue(okDisabledWhileInvalid[0]);
        assertEquals(UiStrings.colorPickerChooserDialogInvalidStatusMsg$, status[0]);
        assertFalse(dialog.isCancelled());
        assertEquals(DODGER_BLUE, dialog.getResult());
    }

    private static Node swatchOf(ColorPicker picker, Color color) {
        // The swatches sit in the first child of the pane that forms the content of the picker's
        // first menu item, a SwatchMenuItem.
        Pane swatches = (Pane) ((Pane) ((SwatchMenuItem) picker.getItems().get(0)).getContent()).getChildren().get(0);
        return swatches.getChildren().stream()
            .filter(node -> ((SwatchBase) node).color.equals(color))
            .findFirst().orElseThrow();
    }

    private static void press(Node node) {
        // A primary-button press with a click count of 1 and the primary button down.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
            false, false, false, false, true, false, false, false, false, false, null));
    }

    private static Button okButton(ColorPickerDialog dialog) {
        return (Button) dialog.getWindow().getScene().getRoot().lookupAll(".button").stream()
            .filter(node -> ButtonType.OK.getText().equals(((Button) node).getText()))
            .findFirst().orElseThrow();
    }
}
