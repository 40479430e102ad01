/*
 * A list view that, as it is built, registers a key-pressed event filter from
 * KeyNavigationHandlers.install on itself.
 */
package bratenia.ccma.ui.control;

import bratenia.ccma.ui.fx.util.KeyNavigationHandlers;

import javafx.scene.control.ListView;
import javafx.scene.input.KeyEvent;

public class KeyNavigableListView extends ListView {

    public KeyNavigableListView() {
        init();
    }

    private void init() {
        // A filter sees key presses before the list's own handlers do.
        addEventFilter(KeyEvent.KEY_PRESSED, KeyNavigationHandlers.install(this, true, true));
    }
}
