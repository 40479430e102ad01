package bratenia.ccma.widget;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;

/**
 * A layer of a {@link WidgetPane}: a group that shows its entries in the order of their z-index (the lowest at the
 * bottom; equal z-indices in the order added), with the layer above it, if any, on top of them.
 */
public class WidgetLayer extends Group {
    private static final String Z_INDEX = "widget-layer-z-index";

    private final WidgetLayer above;
    private final ObservableList<Node> entries = FXCollections.observableArrayList();

    /**
     * @param above the layer shown above this one, or null for the top layer. A layer with a layer above it is the
     *        pane's content group ({@code "#content-group"}).
     */
    public WidgetLayer(WidgetLayer above) {
        this.above = above;
        setId((above == null) ? "overlay-group" : "content-group");
        entries.addListener((ListChangeListener<Node>) change -> restack());
        restack();
    }

    /**
     * @return the nodes of this layer, in the order they were added
     */
    public final ObservableList<Node> getEntries() {
        return entries;
    }

    /**
     * Sets the z-index of a node within its layer.
     * @param node the node
     * @param index the z-index, or null for 0
     */
    public static void setZIndex(Node node, Integer index) {
        node.getProperties().put(Z_INDEX, index);
        if (node.getParent() instanceof WidgetLayer) {
            ((WidgetLayer) node.getParent()).restack();
        }
    }

    /**
     * @param node the node
     * @return the z-index of the node, or null if none was set
     */
    public static Integer getZIndex(Node node) {
        return (Integer) node.getProperties().get(Z_INDEX);
    }

    private static int zIndexOf(Node node) {
        final Integer index = getZIndex(node);
        return (index == null) ? 0 : index;
    }

    /** Shows the entries in z-order, then the layer above. */
    private void restack() {
        final List<Node> order = Lists.newArrayList(entries);
        order.sort(Comparator.comparingInt(WidgetLayer::zIndexOf));    // stable: equal z-indices keep their order
        if (above != null) {
            order.add(above);
        }
        if (!order.equals(getChildren())) {
            getChildren().setAll(order);
        }
    }
}
