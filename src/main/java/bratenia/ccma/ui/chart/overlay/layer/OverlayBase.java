package bratenia.ccma.ui.chart.overlay.layer;

import bratenia.ccma.app.fx.support.property.ColorValueProperty;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.ui.chart.overlay.ChartInteraction;
import bratenia.ccma.widget.Widget;
import bratenia.ccma.widget.WidgetSet;
import bratenia.utils.RectangleUtils;

import com.google.common.base.Preconditions;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.BoundingBox;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

/**
 * A widget drawn over a chart's plot, such as the zoom box. It adds itself to the chart's {@link ChartPane} when
 * created and removes itself in {@link #dispose()}. Must be used on the FX thread.
 */
public abstract class OverlayBase extends Widget {

    private final Chart chart;
    private final ObjectProperty<Color> color = new ColorValueProperty<>(Color.BLACK);

    /**
     * @param chart the chart; its chart pane must exist
     * @param topLayer true to place the overlay on the pane's top layer, above every other widget
     */
    protected OverlayBase(Chart chart, boolean topLayer) {
        Preconditions.checkArgument(chart != null && chart.getChartPane() != null);
        this.chart = chart;
        getStyleClass().add("chart-overlay");
        if (topLayer) {
            getProperties().put(WidgetSet.TOP_LAYER, Boolean.TRUE);
        }
        getChartPane().getWidgets().add(this);
    }

    /** Removes this overlay from its chart for good. Subtypes that override it must call it. */
    public void dispose() {
        getChartPane().getWidgets().remove(this);
        reset();
    }

    /** @return the chart */
    public final Chart getChart() {
        return chart;
    }

    /** @return the chart pane this overlay is drawn on */
    public final ChartPane getChartPane() {
        return chart.getChartPane();
    }

    /** @return the chart's pointer interactions in progress */
    protected final ChartInteraction getInteraction() {
        return getChartPane().getInteraction();
    }

    /** @return the colour this overlay draws in; black by default */
    public final ObjectProperty<Color> colorProperty() {
        return color;
    }

    public final Color getColor() {
        return color.get();
    }

    public final void setColor(Color value) {
        color.set(value);
    }

    /**
     * @param event a mouse event handled on the chart pane or one of its nodes
     * @return the event with its coordinates in this overlay's coordinates
     */
    protected final MouseEvent toPlotEvent(MouseEvent event) {
        return event.copyFor(this, event.getTarget());
    }

    /** @return the plot area of the chart, which the overlay may draw in, in the chart pane's coordinates */
    protected final Rectangle2D getOverlayBounds() {
        return getChartPane().getVisibleBounds();
    }

    /**
     * @param bounds a rectangle in the chart pane's coordinates, or null
     * @return the rectangle in this overlay's coordinates, or null for null
     */
    protected final Rectangle2D toLocalBounds(Rectangle2D bounds) {
        if (bounds == null) {
            return null;
        }
        final ChartPane pane = getChartPane();
        return RectangleUtils.fromBounds(sceneToLocal(pane.localToScene(
                new BoundingBox(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight()))));
    }

    /**
     * @param on true to add the style class, false to remove it
     * @param styleClass the style class
     */
    protected final void toggleStyleClass(boolean on, String styleClass) {
        if (!on) {
            getStyleClass().removeAll(styleClass);
        } else if (!getStyleClass().contains(styleClass)) {
            getStyleClass().add(styleClass);
        }
    }
}
