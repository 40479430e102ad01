package bratenia.ccma.ui.control.menu;

import bratenia.ccma.ui.fx.util.config.ItemConfigurer;

import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.stage.Window;

/**
 * Context menu that is shown only if it has items and {@link #canShow(Node)} allows it for the owner node.
 * <p/>
 * A dummy item is added while the menu is empty when showing for a node, and removed again before display.
 * <p/>
 * Can also serve as the base-class of menus whose sub-classes veto showing for a given node.
 */

public class AutoPopulatingContextMenu extends ContextMenu {

    private final MenuItem dummyItem = new MnemonicMenuItem("**dummy item**");

    private Node owner;

    public AutoPopulatingContextMenu() {
    }

    public AutoPopulatingContextMenu(ItemConfigurer... configurers) {
        addItems(configurers);
    }

    public final void addItem(ItemConfigurer configurer) {
        if (configurer != null) {
            getItems().add(new MnemonicMenuItem(configurer));
        }
    }

    public final void addItems(ItemConfigurer... configurers) {
        if (configurers != null) {
            for (ItemConfigurer item : configurers) {
                addItem(item);
            }
        }
    }

    public final void addItem(MenuItem subItem) {
        if (subItem != null) {
            getItems().add(subItem);
        }
    }

    @Override
    public final void show(Node owner, double anchorX, double anchorY) {
        this.owner = owner;
        Window window = owner.getScene().getWindow();
        addDummyItemIfEmpty();
        super.show(window, anchorX, anchorY);
        this.owner = null;
    }

    @Override
    public final void show(Node owner, Side side, double anchorX, double anchorY) {
        this.owner = owner;
        addDummyItemIfEmpty();
        super.show(owner, side, anchorX, anchorY);
        this.owner = null;
    }

    @Override
    public final void show(Window window, double anchorX, double anchorY) {
        owner = null;
        super.show(window, anchorX, anchorY);
    }

    @Override
    public final void show(Window window) {
        owner = null;
        super.show(window);
    }

    private void addDummyItemIfEmpty() {
        if (getItems().isEmpty()) {
            getItems().add(dummyItem);
        }
    }

    @Override
    protected final void show() {
        getItems().remove(dummyItem);
        if (canShow(owner) && !getItems().isEmpty()) {
            super.show();
        }
    }

    /**
     * Indicates if the specified node has sufficient information to be enabled on the context menu (for instance, if it
     * contains a selection).
     * <p/>
     * This method returning {@code false} simply vetoes showing of the context menu.
     *
     * @param node node to determine if can be shown
     * @return {@code true} if sufficient information exists to show a context menu
     */
    protected boolean canShow(Node node) {
        assert node == null || node != null;
        // Default is enabled
        return true;
    }
}
