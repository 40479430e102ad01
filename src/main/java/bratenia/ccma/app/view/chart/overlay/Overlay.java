package bratenia.ccma.app.view.chart.overlay;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartState;
import bratenia.ccma.ui.chart.overlay.layer.OverlayBase;
import bratenia.utils.RectangleUtils;
import bratenia.utils.fxthread.FxThreads;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Bounds;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Paint;

/**
 * An overlay that follows the state of its chart: {@link #updateState()} runs once the overlay is created and
 * whenever a subtype asks for it, for example from a listener registered with the {@link ChartState}.
 */
public abstract class Overlay extends OverlayBase {

    /**
     * @param chart the chart; its chart pane must exist
     * @param topLayer true to place the overlay on the pane's top layer
     */
    protected Overlay(Chart chart, boolean topLayer) {
        super(chart, topLayer);
        // Once the subtypes are constructed.
        FxThreads.runLater(this::updateState);
    }

    /** @return the state of the chart */
    protected final ChartState getChartState() {
        return getChart().getChartState();
    }

    /**
     * Brings this overlay up to date with the chart's state. The base overlay draws nothing that depends on it;
     * subtypes that override it must call it.
     */
    protected void updateState() {
    }

    /** @return the bounds of the chart's content, in the chart pane's coordinates */
    protected final ReadOnlyObjectProperty<Bounds> boundsProperty() {
        return getChart().boundsProperty();
    }

    /**
     * @param bounds bounds in the chart pane's coordinates
     * @return the part of them within the chart's plot area, or null if none
     */
    protected final Rectangle2D clipTo(ObservableValue<Bounds> bounds) {
        final Bounds value = bounds.getValue();
        return (value == null) ? null
                : RectangleUtils.intersectAll(RectangleUtils.fromBounds(value), getChart().getVisibleBounds());
    }

    /**
     * @param event a mouse event handled on a node of the chart
     * @return the event with its coordinates in the chart pane's coordinates
     */
    protected final MouseEvent retargetToPane(MouseEvent event) {
        return getChartPane().retargetToPane(event);
    }

    /** @return the paint of crosshairs drawn by this overlay: its colour */
    protected final ObservableValue<Paint> crosshairStroke() {
        return (ObservableValue) colorProperty();
    }
}
