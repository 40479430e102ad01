package bratenia.ccma.a.c.c.zoom;

import bratenia.ccma.ui.chart.overlay.zoom.action.OverzoomAction;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.PlotBase;
import bratenia.ccma.app.fx.support.property.ObservableBounds;

import com.google.common.base.Preconditions;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Parent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

/**
 * Base class for items on a {@link Chart} that are zoomable
 */
public abstract class ZoomableNode extends PlotBase {

    /////////////////////////////////////////////////////////////////////////////
    /* Private Fields */
    /////////////////////////////////////////////////////////////////////////////

    private final Chart graph;

    /**
     * The controller is created for this node and is reset together with it in reset().
     */
    private final ZoomController zoomController;
    /**
     * This is created lazily by viewBoundsProperty(), so it stays null if that method is never
     * called.
     */
    private ReadOnlyObjectWrapper<Rectangle2D> viewBoundsWrapper;
    private ChangeListener cursorListener;
    private EventHandler scrollHandler;
    private EventHandler clickHandler;

    /////////////////////////////////////////////////////////////////////////////
    /* Constructor */
    /////////////////////////////////////////////////////////////////////////////

    public ZoomableNode(Chart graph) {
        // A null graph throws IllegalArgumentException.
        Preconditions.checkArgument(graph != null);

        this.graph = graph;
        this.zoomController = new ZoomController(graph, this);
        registerListeners();
    }

    @Override
    public void reset() {
        // Listeners are removed before the controller reset, so state changes made by that reset
        // do not reach the cursor or input handlers.
        unregisterListeners();
        zoomController.reset();
        // The null check covers a node whose view bounds were never requested.
        if (viewBoundsWrapper != null) {
            viewBoundsWrapper.unbind();
        }
        super.reset();
    }

    /** Initialize listeners */
    private void registerListeners() {
        // flip parent cursor when zoom controller changes disabled state
        cursorListener = new ChangeListener() {
            // This holds the ancestor's own cursor while the disabled state is true, so it can be
            // restored afterwards.
            private Cursor savedCursor = null;
            @Override public void changed(ObservableValue value, Object oldValue, Object newValue) {
                cursorChanged(value, (Boolean) oldValue, (Boolean) newValue);
            }
            public void cursorChanged(ObservableValue value, Boolean oldValue, Boolean newValue) {
                // Get first enabled ancestor
                Parent ancestor = getParent();
                // Disabled ancestors are skipped, and the cursor goes on the first enabled one.
                while ((ancestor != null) && ancestor.isDisabled()) {
                    ancestor = ancestor.getParent();
                }
                // If no ancestor is enabled, nothing changes and savedCursor keeps its value.
                if (ancestor != null) {
                    if (newValue) {
                        savedCursor = ancestor.getCursor(); // save current cursor
                        ancestor.setCursor(getCursor());
                    } else {
                        // If the matching true transition never reached an enabled ancestor,
                        // savedCursor is null and the ancestor's cursor is cleared.
                        ancestor.setCursor(savedCursor); // reset cursor to previously saved value.
                        savedCursor = null;
                    }
                }
            }
        };
        zoomController.disabledProperty().addListener(cursorListener);

        // handle mouse click events
        clickHandler = evt -> {
            MouseEvent event = (MouseEvent)evt;
            // middle click performs an overzoom action when the chart has a plot
            if (event.getButton() == MouseButton.MIDDLE && graph.getSpectrum() != null) {
                event.consume();
                OverzoomAction zoom = new OverzoomAction(graph, null);
                graph.performAction(zoom);
            }
        };
        addEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);

        // handle some scroll wheel functionality
        // shortcut + scroll zooms on both axes
        // shift + scroll or horizontal scrolling zooms on the X axis
        // plain vertical scrolling zooms on the Y axis
        scrollHandler = evt -> {
            ScrollEvent event = (ScrollEvent)evt;
            // Every scroll event is consumed, including ones with no delta.
            event.consume();

            // shortcut and Y-axis zooming use a step of 0.2, X-axis zooming a step of 0.1
            final ZoomController controller = getZoomController();
            // Dividing by the multiplier turns pixels into notches. For example, a deltaY of -40
            // with a multiplierY of 40 gives -1.
            final double delta = (event.getDeltaY() == 0.0)
                    ? event.getDeltaX() / event.getMultiplierX() // fall back to the horizontal delta
                    : event.getDeltaY() / event.getMultiplierY();
            if (delta != 0.0) {
                // Only the sign of delta counts, so each event zooms by a fixed step. Scrolling
                // down (a negative delta) gives +1.
                final double direction = (delta < 0) ? 1: -1 ;
                if (event.isShortcutDown()) {
                    controller.zoomBoth(direction * 0.2, ZoomController.ZoomMode.SERIAL, false);
                } else if (event.isShiftDown() || (event.getDeltaX() != 0.0)) {
                    /* NOTE: user can zoom in/out on X-axis using the scroll wheel button */
                    controller.zoomX(direction * 0.1, ZoomController.ZoomMode.SERIAL, false);
                } else {
                    /* NOTE: user can zoom in/out on y-axis using the scroll wheel button */
                    controller.zoomY(direction * 0.2, ZoomController.ZoomMode.SERIAL, false);
                }
            }
        };
        addEventHandler(ScrollEvent.SCROLL, scrollHandler);
    }

    /** Remove listeners */
    private void unregisterListeners() {
        zoomController.disabledProperty().removeListener(cursorListener);
        removeEventHandler(MouseEvent.MOUSE_CLICKED, clickHandler);
        removeEventHandler(ScrollEvent.SCROLL, scrollHandler);
    }

    /////////////////////////////////////////////////////////////////////////////
    /* Protected Methods */
    /////////////////////////////////////////////////////////////////////////////

    /** Associated graph */
    protected Chart getGraph() {
        return graph;
    }

    /////////////////////////////////////////////////////////////////////////////
    /* ZoomableNode Methods */
    /////////////////////////////////////////////////////////////////////////////

    /** Controller of this node's zooming */
    public final ZoomController getZoomController() {
        return zoomController;
    }

    /** Unzoomed bounds of the visible range */
    public final ReadOnlyObjectProperty<Rectangle2D> viewBoundsProperty() {
        if (viewBoundsWrapper == null) {
            viewBoundsWrapper = new ObservableBounds();
            // The binding recomputes whenever the plot bounds or the zoom range change.
            viewBoundsWrapper.bind(
                    new ObjectBinding<Rectangle2D>() {
                        // binding depends on the plotBounds and the ZoomRange
                        {
                            final ZoomController controller = getZoomController();
                            super.bind(plotBoundsProperty(),
                                    controller.rangeProperty());
                        }
                        // calculate bounds for plot region
                        protected Rectangle2D computeBounds() {
                            // get min/max points in plot region
                            Rectangle2D plot = getPlotBounds();
                            double xMin = plot.getMinX();
                            double xMax = xMin + plot.getWidth();
                            double yMin = plot.getMinY();
                            double yMax = yMin + plot.getHeight();
                            double plotWidth = xMax - xMin;
                            double plotHeight = yMax - yMin;

                            assert xMin <= xMax;
                            assert yMin <= yMax;

                            // get min/max for content
                            final ZoomRange range = zoomController.getRange();
                            // A non-null range is required here; without assertions enabled a null
                            // range fails on the next line.
                            assert range != null;
                            // The range fractions map into the plot, with Y measured up from the
                            // bottom edge. For example, a plot at minY 0 with height 200 and a Y
                            // range of 0.25..0.75 gives yStart 150 and yEnd 50.
                            double xStart = xMin + (plotWidth * range.getXMin());
                            double xEnd = xMin + (plotWidth * range.getXMax());
                            double yStart = yMax - (plotHeight * range.getYMin());
                            double yEnd = yMax - (plotHeight * range.getYMax());

                            // buffering to ensure within plot range
                            double left = Math.min(Math.max(xStart, xMin), xMax);
                            double right = Math.min(Math.max(xEnd, xMin), xMax);
                            double top = Math.min(Math.max(yEnd, yMin), yMax);
                            double bottom = Math.min(Math.max(yStart, yMin), yMax);

                            // Rectangle2D rejects negative sizes, so this relies on each range
                            // minimum not exceeding its maximum.
                            return new Rectangle2D(left, top, right - left, bottom - top);
                        }

                        @Override protected Rectangle2D computeValue() {
                            return computeBounds();
                        }
                    });
        }
        // Callers get a read-only view, and only the internal binding sets the value.
        return viewBoundsWrapper.getReadOnlyProperty();
    }

    /** Convenience getter. */
    public final Rectangle2D getViewBounds() {
        return viewBoundsProperty().get();
    }

    /** Convert point from screen coordinates to content coordinates. */
    public final Point2D screenToDataPoint(Point2D pt) {
        return new Point2D(screenToData(pt.getX(), true), // for horizontal direction
                screenToData(pt.getY(), false)); // for vertical direction
    }

    /** Convert point from content coordinates to screen coordinates */
    public final Point2D dataToScreenPoint(Point2D pt) {
        return new Point2D(dataToScreen(pt.getX(), true), // for horizontal direction
                dataToScreen(pt.getY(), false)); // for vertical direction
    }

    /**
     * Transform a scalar value in screen coordinates to content coordinates.
     * Vertical and horizontal directions differ in sign
     * @param value value to convert
     * @param horizontal true for horizontal direction, false for vertical direction
     * @return double representing value in data coordinates
     */
    public final double screenToData(final double value, final boolean horizontal) {
        final Rectangle2D visible = getVisibleBounds();
        final Rectangle2D view = getViewBounds();
        if (horizontal) {
            // For example, a visible area at minX 0 with width 400 and a view at minX 100 with
            // width 200 map a value of 100 to 0.25 * 200 + 100 = 150.
            return ((value - visible.getMinX()) / visible.getWidth())
                    * view.getWidth() + view.getMinX();
        }
        // 1 - ... for vertical direction since screen value goes negative in the "up" direction.
        return (1 -(value - visible.getMinY()) / visible.getHeight())
                * view.getHeight() + view.getMinY();
    }

    /**
     * Transform a scalar value in data coordinates to screen coordinates.
     * Vertical and horizontal directions differ in sign
     * @param value value to convert
     * @param horizontal true for horizontal direction, false for vertical direction
     * @return double representing value in screen coordinates
     */
    public final double dataToScreen(final double value, final boolean horizontal) {
        final Rectangle2D visible = getVisibleBounds();
        final Rectangle2D view = getViewBounds();
        if (horizontal) {
            // This is the inverse of screenToData for the same visible and view bounds.
            return ((value - view.getMinX()) / view.getWidth())
                    * visible.getWidth() + visible.getMinX();
        }
        // 1 - ... for vertical direction since screen value goes negative in the "up" direction.
        return (1 -(value - view.getMinY()) / view.getHeight())
                * visible.getHeight() + visible.getMinY();
    }

    /**
     * For a given horizontal fraction, return the corresponding x-position.
     * @param fraction fraction to convert to screen coordinates
     * @param horizontal true for horizontal direction, false for vertical direction
     * @return new double representing fraction in screen coordinates
     */
    public final double fractionToPosition(final double fraction, final boolean horizontal) {
        // A fraction outside 0..1 throws IllegalArgumentException.
        Preconditions.checkArgument((fraction >= 0) && (fraction <= 1));
        final Rectangle2D bounds = getPlotBounds();
        double size = horizontal ? bounds.getWidth() : bounds.getHeight();
        double pos = horizontal ? bounds.getMinX() : bounds.getMinY();
        // The result is clamped to the plot edge, and the vertical fraction is measured from the
        // top. For example, minX 50, width 400 and fraction 0.5 give 250.
        return Math.max(Math.min(size * fraction + pos,
                horizontal ? bounds.getMaxX() : bounds.getMaxY()), pos);
    }

    /** Scaling factor between visible coordinates and data coordinates in the vertical direction */
    public final double getYScale() {
        final Rectangle2D view = getViewBounds();
        final Rectangle2D visible = getVisibleBounds();
        // This gives view units per visible unit. For example, a view height of 100 over a visible
        // height of 400 gives 0.25.
        final double scale = view.getHeight() / visible.getHeight();
        assert scale > 0;
        return scale;
    }

    /** Scaling factor between visible coordinates and data coordinates in the horizontal direction */
    public final double getXScale() {
        final Rectangle2D view = getViewBounds();
        final Rectangle2D visible = getVisibleBounds();
        final double scale = view.getWidth() / visible.getWidth();
        assert scale > 0;
        return scale;
    }

    /////////////////////////////////////////////////////////////////////////////
    /* Inner Classes */
    /////////////////////////////////////////////////////////////////////////////

    /** Custom JavaFX Event type for zooming on a graph */
    public static class OverzoomEvent extends Event {

        /**
         * ZoomBox listens for this type on the chart pane to hide its box.
         */
        public static final EventType OVERZOOM = new EventType("OVERZOOM");

        /** Constructor */
        public OverzoomEvent(Object source, EventTarget target) {
            // The event type is always OVERZOOM.
            super(source, target, OVERZOOM);
        }
    }
}
