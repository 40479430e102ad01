/*
 * The table counterpart of the list view above: each table registers a key-pressed filter from
 * KeyNavigationHandlers.install, with both flags true.
 */
package bratenia.ccma.ui.control;

import bratenia.ccma.ui.fx.util.KeyNavigationHandlers;

import javafx.scene.control.TableView;
import javafx.scene.input.KeyEvent;

public class KeyNavigableTableView<S> extends TableView<S> {

    public KeyNavigableTableView() {
        init();
    }

    private void init() {
        addEventFilter(KeyEvent.KEY_PRESSED, KeyNavigationHandlers.install(this, true, true));
    }

}
