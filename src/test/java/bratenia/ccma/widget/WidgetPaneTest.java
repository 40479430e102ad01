/*
 * Checks two WidgetPane behaviours on the JavaFX thread: how widgets are ordered in the pane's
 * content group and hidden by its filter, and how a point maps to the widget laid out under it.
 * Each test body runs through fx after the toolkit is started once for the class.
 */
package bratenia.ccma.widget;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;

import java.util.Arrays;

import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A widget pane stacks its widgets by layer and z-index, and its filter hides widgets. */
class WidgetPaneTest
{
    @BeforeAll
    static void start()
    {
        // Runs once, before any test builds nodes inside fx.
        JavaFX.initialize();
    }

    @Test
    void widgetsAreStackedByZIndexUnderTheTopLayerAndHiddenByTheFilter()
    {
        fx(() -> {
            final Widget low = new Widget();
            final Widget high = new Widget();
            final Widget top = new Widget();
            top.getProperties().put(WidgetSet.TOP_LAYER, true);
            final WidgetPane pane = new WidgetPane(high, low, top);
            // The z-index is set after construction yet low still ends up ahead of high, so the
            // pane reorders on z-index changes, not only when widgets are added.
            WidgetPane.setZIndex(low, -1);

            final Group content = (Group) pane.lookup("#content-group");
            assertEquals(Arrays.asList(low, high), content.getChildren().subList(0, 2));
            // The third child is the top-layer container, and top sits inside it rather than
            // directly in the content group.
            final Node topLayer = content.getChildren().get(2);
            assertSame(topLayer, top.getParent());
            assertSame(pane, high.getPane());

            // A widget for which the filter returns true is hidden, so high becomes invisible
            // while low stays visible.
            pane.setFilter(widget -> widget == high);
            assertFalse(high.isVisible());
            assertTrue(low.isVisible());
            // Removal restores visibility and detaches the widget from both its parent node and
            // the pane.
            pane.getWidgets().remove(high);
            assertTrue(high.isVisible());
            assertTrue(high.getParent() == null && high.getPane() == null);
            return null;
        });
    }

    @Test
    void aWidgetIsPickedWhereItIsLaidOutInThePane()
    {
        fx(() -> {
            final Widget widget = new Widget(new Rectangle(10, 10));
            widget.relocate(100, 50);
            final WidgetPane pane = new WidgetPane(widget);
            // After relocation the 10 by 10 rectangle spans 100 to 110 by 50 to 60, so (105, 55)
            // hits it and (5, 5) does not.
            assertSame(widget, pane.widgetAt(new Point2D(105, 55), false));
            assertNull(pane.widgetAt(new Point2D(5, 5), false));
            return null;
        });
    }
}
