/*
 * Checks type-to-select in KeyNavigableListView by firing synthetic key presses at the list on the
 * FX thread. Keys typed one after another add up to a single prefix that selects the next matching
 * row, and a search that starts at the last row wraps round to the top.
 */
package bratenia.ccma.ui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.JavaFX;
import bratenia.utils.fxthread.FxThreads;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.Test;

/** Typing the start of a row's text selects that row. */
class KeyNavigableListViewTest {
    @Test
    void typingSelectsTheNextRowThatStartsWithTheTypedKeys() {
        JavaFX.initialize();
        // The control is built and the events are fired inside one FX-thread call, after
        // JavaFX.initialize() has started the toolkit.
        FxThreads.runAndWaitSafely(() -> {
            KeyNavigableListView list = new KeyNavigableListView();
            list.getItems().addAll("Alanine", "Glucose", "Glycine", "Lactate");

            type(list, "g");
            assertEquals("Glucose", list.getSelectionModel().getSelectedItem());
            // The "l" and "y" follow "g" straight away, so the prefix grows to "gly". Glucose
            // fails that prefix and Glycine matches it.
            type(list, "l");
            type(list, "y");
            assertEquals("Glycine", list.getSelectionModel().getSelectedItem());

            // A new search starts after the selected row and goes on from the first row past the last
            KeyNavigableListView other = new KeyNavigableListView();
            other.getItems().addAll(list.getItems());
            other.getSelectionModel().select("Lactate");
            type(other, "a");
            assertEquals("Alanine", other.getSelectionModel().getSelectedItem());
        });
    }

    private static void type(KeyNavigableListView list, String key) {
        // Character and text both carry the key, and the code comes from the upper-case name, so
        // "g" gives KeyCode.G. No modifier key is down.
        Event.fireEvent(list, new KeyEvent(KeyEvent.KEY_PRESSED, key, key, KeyCode.getKeyCode(key.toUpperCase()),
            false, false, false, false));
    }
}
