/*
 * A menu that can copy its disable state onto its items whenever that state changes.
 * setDisablePropagation adds or removes one listener, which is kept in disableListener so that it
 * can be removed later. Calling it again with the current setting does nothing.
 */
package bratenia.ccma.ui.control.menu;

import bratenia.ccma.ui.fx.util.config.ItemConfigurer;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Menu;

/**
 * Menu that can propagate its disabled state to all child items when that state changes.
 */
public class DisablePropagatingMenu extends Menu {

    private ChangeListener disableListener;

    public DisablePropagatingMenu() {
        init();
    }

    public DisablePropagatingMenu(String text) {
        super(text);
        init();
    }

    public DisablePropagatingMenu(String text, Node graphic) {
        super(text, graphic);
        init();
    }

    public DisablePropagatingMenu(ItemConfigurer itemConfigurer) {
        init();
        // The configurer runs after init, so it receives an already initialised menu.
        itemConfigurer.configure(this);
    }

    private void init() {

    }

    public void setDisablePropagation(boolean propagate) {
        if (propagate && disableListener == null) {
            // Only items present at the time of the change are updated. Switching propagation on
            // does not push the menu's current state to its items.
            disableListener =
                (observableValue, o, enabled) ->
                    getItems().forEach(item -> item.setDisable((Boolean) enabled));
            disableProperty().addListener(disableListener);
        } else if (!propagate && disableListener != null) {
            disableProperty().removeListener(disableListener);
            disableListener = null;
        }
    }

}
