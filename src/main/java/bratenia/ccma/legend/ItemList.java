package bratenia.ccma.legend;

import bratenia.ccma.core.ui.layout.Sizes;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * The items a {@link LegendEntry} lists under its target, one below the other.
 */
public class ItemList extends VBox {

    public ItemList() {
        super(Sizes.em(0.1667));
        getStyleClass().add("legend-item-list");
    }

    /** @return the items shown */
    public final ObservableList<Node> getItems() {
        return getChildren();
    }
}
