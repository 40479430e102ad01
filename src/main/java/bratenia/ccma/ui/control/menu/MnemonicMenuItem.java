package bratenia.ccma.ui.control.menu;

import bratenia.ccma.ui.fx.util.config.ItemConfigurer;

import javafx.scene.Node;
import javafx.scene.control.MenuItem;

/**
 * Menu-item that is reported to the menu-item actions when fired.
 */
public class MnemonicMenuItem extends MenuItem {

    /**
     * Creates a menu-item.
     */
    public MnemonicMenuItem() {
    }

    /**
     * Creates a menu-item.
     *
     * @param itemText menu-item text
     */
    public MnemonicMenuItem(String itemText) {
        super(itemText);
    }

    /**
     * Creates a menu-item.
     *
     * @param itemText    menu-item text
     * @param itemGraphic menu-item icon
     */
    public MnemonicMenuItem(String itemText, Node itemGraphic) {
        super(itemText, itemGraphic);
    }

    /**
     * Creates a menu-item.
     *
     * @param itemConfigurer configures the item
     */
    public MnemonicMenuItem(ItemConfigurer itemConfigurer) {
        itemConfigurer.configure(this);
    }

    @Override
    public void fire() {
        MenuItemActions.onFire(this);
        super.fire();
    }
}
