/*
 * Builds a WidgetPane from three widgets, one of them marked for the top layer, and checks its
 * content group. Ordinary widgets are ordered by z-index ahead of a top-layer node that holds the
 * marked widget. The filter hides the widgets it accepts, and removing a widget undoes both its
 * placement and its hiding.
 */
package bratenia.ccma.widget;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;

import java.util.Arrays;

import javafx.scene.Group;
import javafx.scene.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A widget pane stacks its widgets by layer and z-index, and its filter hides widgets. */
class WidgetPaneTest
{
    @BeforeAll
    static void start()
    {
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
            // The widgets are passed as high, then low. Low's z-index of -1, set afterwards, is
            // what puts it first.
            final WidgetPane pane = new WidgetPane(high, low, top);
            WidgetPane.setZIndex(low, -1);

            final Group content = (Group) pane.lookup("#content-group");
            assertEquals(Arrays.asList(low, high), content.getChildren().subList(0, 2));
            final Node topLayer = content.getChildren().get(2);
            assertSame(topLayer, top.getParent());
            assertSame(pane, high.getPane());

            // The filter accepts high, and the assertions show that accepted widgets are hidden,
            // not kept.
            pane.setFilter(widget -> widget == high);
            assertFalse(high.isVisible());
            assertTrue(low.isVisible());
            pane.getWidgets().remove(high);
            assertTrue(high.isVisible());
            // Removal detaches the widget from both its parent and the pane.
            assertTrue(high.getParent() == null && high.getPane() == null);
            // fx takes a lambda that returns a value, so the body returns null.
            return null;
        });
    }
}
