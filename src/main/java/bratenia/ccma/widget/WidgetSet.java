package bratenia.ccma.widget;

import java.util.LinkedHashSet;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.Node;

/**
 * The set of the {@link Widget}s of a {@link WidgetPane}. A widget added to the set is placed on the content layer,
 * or on the top layer if its properties hold {@link #TOP_LAYER} = true; a widget removed from the set leaves its
 * layer.
 */
public final class WidgetSet {
    /** The key of a widget's property that places it on the top layer. */
    public static final String TOP_LAYER = "widget-top-layer";

    private final ObservableSet<Widget> widgets = FXCollections.observableSet(new LinkedHashSet<>());

    /**
     * @param content the entries of the content layer
     * @param top the entries of the top layer
     */
    public WidgetSet(ObservableList<Node> content, ObservableList<Node> top) {
        widgets.addListener((SetChangeListener<Widget>) change -> {
            if (change.wasRemoved()) {
                content.remove(change.getElementRemoved());
                top.remove(change.getElementRemoved());
            }
            if (change.wasAdded()) {
                final Widget widget = change.getElementAdded();
                (Boolean.TRUE.equals(widget.getProperties().get(TOP_LAYER)) ? top : content).add(widget);
            }
        });
    }

    /** @return the widgets, in the order they were added */
    public ObservableSet<Widget> get() {
        return widgets;
    }
}
