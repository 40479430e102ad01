/*
 * Fires synthetic key presses at a new scene with the debug key handler installed, and checks that
 * Ctrl+F4 toggles the static logging flag while Ctrl+Shift+F4 leaves it as it was.
 */
package bratenia.ccma.application.debugkeys;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.JavaFX;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;

import org.junit.jupiter.api.Test;

class DebugKeyHandlerTest
{
    private static void press(Region target, KeyCode code, boolean shift)
    {
        // The KeyEvent arguments are shift, control, alt and meta in that order, so control is
        // always held and only shift varies. The event is fired at the region and passes through
        // its scene's handlers.
        Event.fireEvent(target, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, shift, true, false, false));
    }

    @Test
    void shortcutKeysRunTheirDebugKeyAndShiftOnlyDescribesIt()
    {
        JavaFX.initialize();
        // Logging is static and may already be on, so the test checks for a change relative to the
        // value at the start.
        boolean logging = DebugKeyHandler.isLogging();
        ThreadBoundSupplier.getOnFxThread(() -> {
            Region root = new Region();
            // Each press gets a new scene with its own installed handler, so the two handlers
            // never both receive the same event.
            DebugKeyHandler.install(new Scene(root));
            press(root, KeyCode.F4, true);
            return null;
        });
        assertEquals(logging, DebugKeyHandler.isLogging());
        ThreadBoundSupplier.getOnFxThread(() -> {
            Region root = new Region();
            DebugKeyHandler.install(new Scene(root));
            press(root, KeyCode.F4, false);
            return null;
        });
        assertEquals(!logging, DebugKeyHandler.isLogging());
    }
}
