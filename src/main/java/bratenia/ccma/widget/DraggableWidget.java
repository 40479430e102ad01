package bratenia.ccma.widget;

import bratenia.utils.RectangleUtils;

import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

/**
 * {@code DraggableWidget} is a widget subclass that responds to mouse dragging by calling an
 * overrideable method {@link #onDrag(Node, Point2D, Point2D, Object)}.
 */
public abstract class DraggableWidget extends Widget {
    private final boolean draggable;
    private Object dragResult = null;
    private Point2D lastPoint = null;
    private Node pressedNode = null;
    private EventHandler<MouseEvent> pressHandler;
    private EventHandler<MouseEvent> dragHandler;
    
    /**
     * Construct and configure a draggable or non-draggable widget.
     * @param draggable set to {@code true} to enable dragging behavior, or {@code false} to disable
     *        dragging.
     */
    public DraggableWidget(boolean draggable) {
        setMouseTransparent(!draggable);
        setCursor(draggable ? handCursor : null);
        this.draggable = draggable;
        registerListeners(); // must be last; after draggable member init
    }

    @Override
    public void reset() {
        unregisterListeners();
        super.reset();
    }

    /**
     * Sets up the event-handling for this {@code DraggableWidget}.
     */
    private void registerListeners() {
        // Control which targets respond to interaction with the left mouse button
        pressHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getButton() == MouseButton.PRIMARY) {
                    event.consume();
                    if (event.getEventType() == MouseEvent.MOUSE_PRESSED) {
                        beginDrag(event);
                    } else {
                        endDrag();
                    }
                }
            }
        };
        if (draggable) {
            addEventHandler(MouseEvent.MOUSE_PRESSED, pressHandler);
            addEventHandler(MouseEvent.MOUSE_RELEASED, pressHandler);
        }
        
        // Track drags with the primary button, clamped to the pane's content area.
        dragHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.isPrimaryButtonDown()) {
                    event.consume();

                    // get the latest mouse point
                    MouseEvent retargeted = retargetToContent(event);
                    Point2D point = new Point2D(retargeted.getX(), retargeted.getY());

                    // clamp the point to the pane's content area, if its bounds are available
                    Rectangle2D bounds = paneBounds(getPane());
                    if (bounds != null) {
                        point = RectangleUtils.clampPoint(point, bounds);
                    }

                    // make note of initial click on draggable item
                    if ((lastPoint == null) || (pressedNode == null)) {
                        beginDrag(retargeted);
                    }
                    dragResult = onDrag(pressedNode, lastPoint, point, dragResult);
                    lastPoint = point;
                }
            }
        };
        if (draggable) {
            addEventHandler(MouseEvent.MOUSE_DRAGGED, dragHandler);
        }
    }
    
    /**
     * Tears down the event-handling for this {@code DraggableWidget}.
     */
    private void unregisterListeners() {
        if (draggable) {
            removeEventHandler(MouseEvent.MOUSE_PRESSED, pressHandler);
            removeEventHandler(MouseEvent.MOUSE_RELEASED, pressHandler);
            removeEventHandler(MouseEvent.MOUSE_DRAGGED, dragHandler);
        }
    }

    /**
     * Start a drag event.
     * @param event the {@code MOUSE_PRESSED} event.
     */
    private final void beginDrag(MouseEvent event) {
        MouseEvent retargeted = retargetToContent(event);
        lastPoint = new Point2D(retargeted.getX(), retargeted.getY());
        Rectangle2D bounds = paneBounds(getPane());
        if (bounds != null) {
            lastPoint = RectangleUtils.clampPoint(lastPoint, bounds);
        }
        pressedNode = retargeted.getPickResult().getIntersectedNode();
        assert pressedNode != null;
    }
    
    /**
     * End a drag event and clean up temporary variables.
     */
    private final void endDrag() {
        pressedNode = null;
        lastPoint = null;
        dragResult = null;
    }
    
    /**
     * Fetches the effective bounds of the {@code WidgetPane} instance that contains this widget.
     * @param pane the {@code WidgetPane} in which this widget resides. Cannot be null.
     * @return a {@code Rectangle2D} made from the content bounds of {@code pane}, in the
     *         {@code pane}'s local coordinate system, with insets accounted for.
     */
    protected Rectangle2D paneBounds(WidgetPane pane) {
        return RectangleUtils.fromBounds(pane.getBounds());
    }
    
    /**
     * Perform a desired action in response to a dragging mouse.
     * @param pressedNode the {@code Node} that the drag originated in (received the first mouse
     *        pressed event corresponding to this drag). This might be a subnode of this
     *        {@code DraggableWidget} or this {@code DraggableWidget} itself. Not null.
     * @param prev the previous {@code Point2D} that was dragged from. Not null.
     * @param next the next {@code Point2D} that the event was dragged to. Not null.
     * @param lastResult the value returned by the last call to this method, or null if there was
     *        no previous such call.
     * @return an optional {@code Object} that can help identify or quantify some derived quantity
     *         to keep track of across a chain of drag calls. This is passed in as
     *         {@code lastResult} during the next round of an ongoing drag event. Might be null.
     */
    public Object onDrag(Node pressedNode, Point2D prev, Point2D next, Object lastResult) {
        // delegate/no-operation to implement as desired
        assert (prev != null) && (next != null) && (lastResult == null) && (pressedNode != null);
        return null;
    }
}
