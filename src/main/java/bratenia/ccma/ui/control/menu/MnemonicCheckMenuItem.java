package bratenia.ccma.ui.control.menu;

import bratenia.ccma.ui.fx.util.config.ItemConfigurer;

import javafx.scene.control.CheckMenuItem;

public class MnemonicCheckMenuItem extends CheckMenuItem {

    /**
     * Creates a check menu-item.
     */
    public MnemonicCheckMenuItem() {
    }

    /**
     * Creates a check menu-item.
     *
     * @param itemText menu-item text
     */
    public MnemonicCheckMenuItem(String itemText) {
        super(itemText);
    }

    /**
     * Creates a check menu-item.
     *
     * @param itemConfigurer configures the item
     */
    public MnemonicCheckMenuItem(ItemConfigurer itemConfigurer) {
        itemConfigurer.configure(this);
    }

    @Override
    public void fire() {
        MenuItemActions.onFire(this);
        super.fire();
    }
}
