package bratenia.ccma.a.c.c.zoom;

import bratenia.ccma.application.prefs.PrefListener;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.ui.chart.overlay.ChartInteraction;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.ui.chart.overlay.layer.OverlayBase;
import bratenia.utils.ColorUtils;
import bratenia.utils.RectangleUtils;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.ObjectBinding;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;

/**
 * Box for indicating zooming area in a graph
 */
public final class ZoomBox extends OverlayBase {

    /////////////////////////////////////////////////////////////////////////////
    /* Private Fields */
    /////////////////////////////////////////////////////////////////////////////

    private final Rectangle box;
    /**
     * Null whenever no drag is in progress; a press sets it and a release or any range change
     * clears it. isActive reads it.
     */
    private Point2D anchor = null;

    /**
     * The handlers are kept in fields so removeHandlers can detach the exact instances that were
     * installed.
     */
    private EventHandler mouseHandler;
    private EventHandler overzoomHandler;
    private InvalidationListener viewListener;
    private PrefListener preferenceListener;

    /////////////////////////////////////////////////////////////////////////////
    /* Constructor */
    /////////////////////////////////////////////////////////////////////////////

    /** Creates the zoom box overlay for the given chart. */
    public ZoomBox(Chart chart) {
        super(chart, false);
        // isActive finds the box through this id, so the two must stay in sync.
        setId("zooming-box");
        box = new Rectangle();
        box.setStrokeWidth(1.0);
        // The 1-pixel stroke is drawn outside the geometry, which pairs with the 1-pixel inset
        // applied while dragging.
        box.setStrokeType(StrokeType.OUTSIDE);
        box.strokeProperty().bind(colorProperty());
        // The fill is the current color at 10% opacity and is recomputed whenever colorProperty
        // changes.
        box.fillProperty().bind(new ObjectBinding<Paint>() {
            {
                super.bind(colorProperty());
            }
            @Override protected Paint computeValue() {
                return computeFill();
            }
            protected Paint computeFill() {
                final float opacity = 0.1f;
                return ColorUtils.withOpacity(getColor(), opacity);
            }
        });
        getChildren().setAll(box);
        // The box is parked at (-1000, -1000) with zero size, which also sets "too-small" from the
        // start, since an area of 0 is below 25.
        setBoxAt(null); // init box off screen to apply style classes
        installHandlers();
    }

    /** Removes the installed handlers before disposing. */
    @Override public void dispose() {
        removeHandlers();
        super.dispose();
    }

    /////////////////////////////////////////////////////////////////////////////
    /* Private Methods */
    /////////////////////////////////////////////////////////////////////////////

    /** Install mouse and other handlers */
    private void installHandlers() {
        final ChartPane chartPane = getChartPane();
        final ChartInteraction interaction = getInteraction();

        // The anchor is kept while dragging; the box always spans from the anchor to the current position.
        mouseHandler = ev -> {
            MouseEvent event = (MouseEvent) ev;
            // only zoom box if no other interactions are active in this node and this is a primary button event and the shift key is not down
            if ((event.getButton() == MouseButton.PRIMARY) &&
                    !event.isShiftDown() && !interaction.isDragging()) {

                // The event is consumed before any zoom work, so other handlers on the pane do not
                // act on the same gesture.
                event.consume();
                event = toPlotEvent(event);
                Point2D pt = new Point2D(event.getX(), event.getY());

                // With no overlay bounds the point is used unclamped.
                final Rectangle2D bounds = toLocalBounds(getOverlayBounds());
                if (bounds != null) {
                    // snaps the position within the plot area
                    pt = RectangleUtils.clampPoint(pt, bounds);
                }

                // The first event of a gesture fixes the anchor, even if that event is a drag
                // rather than a press.
                if (anchor == null) {
                    anchor = pt;
                }
                if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
                    setBoxAt(anchor);
                } else if (event.getEventType() == MouseEvent.MOUSE_DRAGGED) {
                    // Each edge is moved 1 pixel inward. With the outside stroke the drawn outline
                    // then reaches the anchor and the pointer exactly. For example, an anchor x of
                    // 10 and a pointer x of 50 give left 11, right 49 and width 38, and the stroke
                    // spans 10..50.
                    double left = Math.min(pt.getX(), anchor.getX()) + 1;
                    double right = Math.max(pt.getX(), anchor.getX()) - 1;
                    double top = Math.min(pt.getY(), anchor.getY()) + 1;
                    double bottom = Math.max(pt.getY(), anchor.getY()) - 1;
                    double width = right - left;
                    double height = bottom - top;
                    setBoxBounds(left, top, width, height); // sets dimensions of rectangle following mouse position

                } else if (event.getEventType() == MouseEvent.MOUSE_RELEASED) {
                    // This must run before setBoxAt(null), because commitZoom reads the box's
                    // current size and position.
                    commitZoom();
                    setBoxAt(null); // hides Rectangle representing the zoom box
                    // Clearing the anchor makes the next press start a new box.
                    anchor = null;
                }
            }
        };
        chartPane.addEventHandler(MouseEvent.MOUSE_PRESSED, mouseHandler);
        chartPane.addEventHandler(MouseEvent.MOUSE_DRAGGED, mouseHandler);
        chartPane.addEventHandler(MouseEvent.MOUSE_RELEASED, mouseHandler);

        // hide when zoom range changes
        viewListener = observable -> { setBoxAt(null); anchor = null; };
        // Any range change hides the box, including the one commitZoom itself causes.
        chartPane.getZoomController().rangeProperty().addListener(viewListener);
        // hide on overzoom event
        overzoomHandler = ev -> { setBoxAt(null); anchor = null; };
        chartPane.addEventHandler(ZoomableNode.OverzoomEvent.OVERZOOM, overzoomHandler);
        // bind color to preference
        preferenceListener = s -> {
            // Only the zoom box color key updates the color.
            if ("platform.graphs.color.zoombox".equals(s)) {
                setColor(Prefs.getColor("platform.graphs.color.zoombox"));
            }
        };
        Prefs.addListener(preferenceListener, "platform.graphs.color.zoombox");
        // Running the listener once applies the stored color now instead of waiting for the first
        // change.
        preferenceListener.preferenceChanged("platform.graphs.color.zoombox");
    }

    private void removeHandlers() {
        final ChartPane chartPane = getChartPane();
        chartPane.removeEventHandler(MouseEvent.MOUSE_PRESSED, mouseHandler);
        chartPane.removeEventHandler(MouseEvent.MOUSE_DRAGGED, mouseHandler);
        chartPane.removeEventHandler(MouseEvent.MOUSE_RELEASED, mouseHandler);
        chartPane.getZoomController().rangeProperty().removeListener(viewListener);
        chartPane.removeEventHandler(ZoomableNode.OverzoomEvent.OVERZOOM, overzoomHandler);
        Prefs.removeListener(preferenceListener);
    }

    /**
     * Places an empty box at the given point, or off screen if the point is null
     * @param pt position of box to set (specified in local coordinates)
     */
    private void setBoxAt(final Point2D pt) {
        // A null point parks a zero-size box off screen at -1000.
        final double x = pt == null ? -1000 : pt.getX();
        final double y = pt == null ? -1000 : pt.getY();
        final double width = 0;
        final double height = 0;

        setBoxBounds(x, y, width, height);
    }

    /**
     * Sets the location and size of the box and applies the 'too-small' style class if necessary
     * @param x min X coordinate of box to set (specified in local coordinates)
     * @param y min Y coordinate of box to set (specified in local coordinates)
     * @param width desired width of the box when drawn
     * @param height desired height of the box when drawn
     */
    private void setBoxBounds(final double x, final double y, final double width, final double height) {
        box.setX(x);
        box.setY(y);
        box.setWidth(width);
        box.setHeight(height);
        // The style class is re-evaluated on every size change, so it follows the box as it grows
        // or shrinks.
        toggleStyleClass(isTooSmall(), "too-small");
    }

    /** Commit the range indicated by the box. */
    private void commitZoom() { // method called when Zoom Box is released
        final ZoomController controller = getChartPane().getZoomController();
        final ZoomRange range = controller.getRange();
        // Bounds in parent include the outside stroke, so they span from the anchor to the release
        // point.
        final Rectangle2D bounds = RectangleUtils.fromBounds(box.getBoundsInParent());
        // A too-small box zooms nothing, but the caller still hides it.
        if (!isTooSmall()) {
            final Rectangle2D display = getChartPane().getVisibleBounds();
            // The bounds become fractions of the visible area, with Y measured from the top. For
            // example, a display at minX 0 with width 400 and a box at minX 100 with width 100
            // give offsetX 0.25 and maxX 0.5.
            double offsetX = (bounds.getMinX() - display.getMinX()) / display.getWidth();
            double offsetY = (bounds.getMinY() - display.getMinY()) / display.getHeight();
            double maxX = offsetX + (bounds.getWidth() / display.getWidth());
            double maxY = offsetY + (bounds.getHeight() / display.getHeight());

            // Without a current range a new one is built; otherwise the existing range gets the
            // new bounds.
            if (range == null) {
                controller.zoomTo(new ZoomRange(offsetX, maxX, offsetY, maxY), ZoomController.ZoomMode.SINGLE, true);
            } else {
                controller.zoomTo(range.withBounds(offsetX, maxX, offsetY, maxY), ZoomController.ZoomMode.SINGLE, true);
            }
        }
    }

    /** Is the box too small to trigger a zoom? */
    private boolean isTooSmall() {
        // The threshold is 25 square pixels. A 5x5 box zooms, and a 4x6 box (24) does not.
        return box.getHeight() * box.getWidth() < 25;
    }

    /////////////////////////////////////////////////////////////////////////////
    /* ZoomBox Methods */
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Is zoom box currently active, i.e. anchored?  Returns false if box does not exist.
     */
    public static boolean isActive(final ChartPane chartPane) {
        // Find the box if it exists
        final Node node = chartPane == null ? null : chartPane.lookup("#zooming-box");
        // If box does not exist, not active
        if (node == null) {
            return false;
        }
        // Else return whether anchored.
        return ((ZoomBox)node).anchor != null;
    }
}
