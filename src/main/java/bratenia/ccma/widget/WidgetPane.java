package bratenia.ccma.widget;

import bratenia.ccma.ui.control.handler.ControlEventHandler4;
import bratenia.ccma.app.fx.support.property.ColorValueProperty;
import bratenia.ccma.app.fx.support.property.ObservableBounds;

import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.function.Predicate;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.shape.Rectangle;

/**
 * Holds and lays out a set of {@link Widget} instances.
 * 
 * @see Widget
 */
public class WidgetPane extends Region {
    private static final EventHandler contextMenuHandler = new ContextMenuHandler();
    
    private final ReadOnlyObjectWrapper<Bounds> boundsWrapper = new ObservableBounds();
    private ObjectProperty<ContextMenu> contextMenu = null;
    private final SimpleObjectProperty<Predicate<Widget>> filter = new ColorValueProperty();
    private final WidgetLayer overlay = new WidgetLayer(null);
    private final WidgetLayer contentLayer = new WidgetLayer(overlay);
    private final WidgetSet widgetSet = new WidgetSet(contentLayer.getEntries(), overlay.getEntries());
    private ControlEventHandler4<MouseEvent> pressFilter;
    private SetChangeListener widgetListener;
    private ChangeListener filterListener;

    /**
     * Construct a {@code WidgetPane}, initializing a new, empty set of {@code Widget}s.
     */
    public WidgetPane() {
        this((Widget[]) null);
    }
    
    /**
     * Construct a {@code WidgetPane} instance for a contained list of {@code Widget}s.
     * @param widgets the {@code Widget}s to include in the {@code WidgetPane}.
     */
    public WidgetPane(Widget... widgets) {
        super();
        getChildren().setAll(contentLayer);

        overlay.setCache(true);
        
        registerListeners();
        getStyleClass().add("widget-pane");
        if ((widgets != null) && (widgets.length > 0)) {
            getWidgets().addAll(Arrays.asList(widgets));
        }
    }
    
    public void reset() {
        getWidgets().clear();
        setContextMenu((ContextMenu) null);
        unregisterListeners();
    }

    /**
     * Set up bindings, animators and listeners as needed.
     */
    private void registerListeners() {
        boundsWrapper.bind(new ObjectBinding<Bounds>() {
            {
                super.bind(insetsProperty(), widthProperty(), heightProperty());
            }

            protected Bounds computeBounds() {
                Insets insets = getInsets();
                double width = getWidth() - insets.getLeft() - insets.getRight();
                double height = getHeight() - insets.getTop() - insets.getBottom();
                return new BoundingBox(0, 0, width, height);
            }

            @Override
            protected Bounds computeValue() {
                return computeBounds();
            }
        });

        // Ensure that clicking/pressing this pane gives it keyboard focus (if focus-traversable).
        pressFilter = event -> {
            if (!(isFocused())) {
                if (isFocusTraversable()) {
                    requestFocus();
                }
            }
        };
        addEventFilter(MouseEvent.MOUSE_PRESSED, pressFilter);

        // handle widget additions/removals.
        widgetListener = (SetChangeListener.Change change) ->
                applyFilter(MoreObjects.firstNonNull(
                        (Widget) change.getElementAdded(),
                        (Widget) change.getElementRemoved()));
        getWidgets().addListener(widgetListener);

        // re-apply the filter to every widget whenever the filter changes
        this.filterListener = (ObservableValue observableValue, Object oldValue, Object newValue) -> {
            for (Object widget : getWidgets()) {
                applyFilter((Widget) widget);
            }            
        };
        filterProperty().addListener(filterListener);

        // show a context menu if one is set
        addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
    }
    
    /**
     * Tear down shared listeners, animators and bindings.
     */
    private void unregisterListeners() {
        boundsWrapper.unbind();
        removeEventFilter(MouseEvent.MOUSE_PRESSED, pressFilter);
        getWidgets().removeListener(widgetListener);
        filterProperty().removeListener(filterListener);
        removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        // positionInArea children within our content box
        Insets insets = getInsets();
        contentLayer.setLayoutX(insets.getLeft());
        contentLayer.setLayoutY(insets.getTop());
        overlay.setLayoutX(insets.getLeft());
        overlay.setLayoutY(insets.getTop());
        
        // clipping ensures that no child can get out of our Region
        Bounds bounds = this.getBounds();
        contentLayer.setClip(new Rectangle(bounds.getWidth(), bounds.getHeight()));
        overlay.setClip(new Rectangle(bounds.getWidth(), bounds.getHeight()));
    }
    
    // Widget methods -------------
    
    /**
     * Fetches the observable set of {@code Widget}s.
     * @return the {@code Widget}s included in the {@code WidgetPane}. Will not be null.
     */
    public final ObservableSet getWidgets() {
        return widgetSet.get();
    }

    /**
     * Property indicating the content bounds of this {@code WidgetPane}. Insets are taken into
     * account.
     * @return a {@code ReadOnlyObjectProperty} containing the resulting {@code Bounds} for this
     *         pane.
     */
    public final ReadOnlyObjectProperty<Bounds> boundsProperty() {
        return boundsWrapper.getReadOnlyProperty();
    }

    /**
     * Bounds for this {@code WidgetPane}. Insets are taken into account.
     * @return the {@code Bounds} for this pane.
     */
    public final Bounds getBounds() {
        return boundsWrapper.getValue();
    }
    
    /**
     * Fetches a property representing the filter used to choose a visibility state on each
     * {@code Widget} added to this {@code WidgetPane} instance:
     * @return the property for which the internal {@code Predicate} determines the hiding state for
     *         each {@code Widget}; a widget is hidden when the predicate returns true. When a new
     *         {@code Predicate} is set on this property, it is applied to every {@code Widget} of
     *         this {@code WidgetPane} instance.
     */
    public final ObjectProperty<Predicate<Widget>> filterProperty() {
        return filter;
    }
    
    /**
     * Fetches the internal value of the corresponding {@code filterProperty()}.
     * @return the {@code filterProperty()} property's value, which might be <code>null</code>.
     */
    public final Predicate<Widget> getFilter() {
        return filter.getValue();
    }
    
    /**
     * Set a new internal value on the {@code filterProperty()}.
     * @param predicate the {@code Predicate} to assign to the {@code filterProperty()}. A
     *        <code>null</code> value hides no widget.
     */
    public final void setFilter(Predicate<Widget> predicate) {
        filter.set(predicate);
    }

    /**
     * Override the default visibility state of a wrapped visual using filter functionality.
     * @param widget the wrapped visual for which an override with the current active filter might
     *        take place. Should not be null.
     */
    private void applyFilter(Widget widget) {
        final String tag = "widget-filter-" + hashCode();
        if ((widget.getPane() == this) && (getFilter() != null)) {
            widget.setHiddenBy(getFilter().test(widget), tag);
        } else {
            widget.setHiddenBy(false, tag);
        }
    }
    
    /**
     * Fetches the context menu property for this {@code WidgetPane} instance so that it can be
     * changed. A context menu allows the user to accomplish certain actions related to this
     * {@code WidgetPane} using the right mouse button. A new context menu can be set dynamically,
     * or set to null, in which case no context menu is shown for this {@code WidgetPane}; see
     * {@code setContextMenu(ContextMenu menu)}.
     * <p>
     * Subclasses do not need to manage their context menu directly: this {@code WidgetPane}
     * instance shows it upon a context menu request.
     * @return the {@code WidgetPane}'s context menu property, created on first access. Its value
     *         is null until a context menu is assigned.
     */
    public final ObjectProperty<ContextMenu> contextMenuProperty() {
        if (contextMenu == null) {
            contextMenu = new SimpleObjectProperty();
        }
        return contextMenu;
    }
    
    /**
     * Set a new context menu on this pane.
     * @param menu the desired context menu, or null to set no context menu for this pane.
     */
    public final void setContextMenu(ContextMenu menu) {
        contextMenuProperty().setValue(menu);
    }
    
    /**
     * Get this {@code WidgetPane} instance's context menu, or null if no such menu is set.
     * @return the {@code ContextMenu}, if any, that is set for this pane.
     */
    public final ContextMenu getContextMenu() {
        return (contextMenu == null) ? null : contextMenuProperty().getValue();
    }
    
    /**
     * Scans the widget surface for the first visible widget that contains the specified point.
     * @param point the point to search, in this pane's local coordinates.
     * @param ignoreTransparent {@code true} to skip {@code Widget}s that are mouse transparent, or
     *        {@code false} to return the first visible {@code Widget} {@code w} such that
     *        {@code w.contains(point)}.
     * @return a {@code Widget} that is currently picked at the supplied <code>point</code>, or
     *         <code>null</code> if there is no such widget.
     * @see #retargetToPane
     */
    public final Widget widgetAt(Point2D point, boolean ignoreTransparent) {
        // linear scan; the first match wins
        for (Object item : getWidgets()) {
            Widget widget = (Widget) item;
            if (ignoreTransparent && widget.isMouseTransparent()) {
                continue;
            }
            if (widget.isVisible() && widget.contains(widget.sceneToLocal(localToScene(point)))) {
                return widget;
            }
        }
        return null;
    }
    
    /**
     * (Convenience method)
     * @param event the {@code MouseEvent} in the canvas/pane pick to identify a {@code Widget}.
     * @param ignoreTransparent {@code true} to skip {@code Widget}s that are mouse transparent, or
     *        {@code false} to return the first visible {@code Widget} {@code w} such that
     *        {@code w.contains(point)}.
     * @return a {@code Widget} that is currently picked at the point of the supplied
     *         {@code event}, or <code>null</code> if there is no such widget.
     */
    public final Widget widgetAt(MouseEvent event, boolean ignoreTransparent) {
        MouseEvent retargeted = retargetToPane(event);
        return widgetAt(new Point2D(retargeted.getX(), retargeted.getY()), ignoreTransparent);
    }
    
    /**
     * Retarget a mouse event from its current target to this {@code WidgetPane} instance. Events
     * already targeted at this pane or one of its layers are returned unchanged.
     * @param event the source event.
     * @return a {@code MouseEvent} whose coordinates are in the local coordinates of this
     *         {@code WidgetPane} (or of one of its layers, if it was already targeted there).
     */
    public final MouseEvent retargetToPane(MouseEvent event) {
        MouseEvent pEvent;
        if ((event.getTarget() == this) ||
                (event.getTarget() == contentLayer) ||
                (event.getTarget() == overlay)) {
            pEvent = event;
        } else {
            pEvent = event.copyFor(event.getSource(), this);
        }
        return pEvent;
    }
    
    /**
     * Final so that subclasses cannot replace the pane's children.
     * @return this {@code WidgetPane}'s children.
     */
    @Override
    protected final ObservableList getChildren() {
        return super.getChildren();
    }
    
    /**
     * Final so that subclasses cannot replace the pane's children.
     * @return this {@code WidgetPane}'s unmodifiable children.
     */
    @Override
    public final ObservableList getChildrenUnmodifiable() {
        return super.getChildrenUnmodifiable();
    }
    
    /**
     * Sets the z-index (z-order) of a {@code Widget} within its layer.
     * @param node the {@code Widget} whose z-index is set.
     * @param index the z-index to assign.
     */
    public static final void setZIndex(Widget node, Integer index) {
        WidgetLayer.setZIndex(node, index);
    }
    
    /**
     * Fetches the z-index (z-order) of a {@code Widget} within its layer.
     * @param node the {@code Widget} instance whose z-index is sought.
     * @return the z-index of the supplied {@code node}.
     */
    public static final Integer getZIndex(Widget node) {
        return WidgetLayer.getZIndex(node);
    }

    /**
     * Looks up the {@code Widget} instance that a {@code Node} belongs to.
     * @param node the {@code Node} whose ancestry to look through.
     * @return the first {@code Widget} found by searching up from {@code node} (inclusive)
     *         through its parents, stopping at a {@code WidgetPane}; null if there is none.
     */
    public static final Widget widgetOf(Node node) {
        Widget widget = null;
        while ((node != null) && (widget == null)) {
            if (node instanceof Widget) {
                widget = (Widget) node;
                continue;
            } else if (node instanceof WidgetPane) {
                break;
            }
            node = node.getParent();
        }
        return widget;
    }
    
    /**
     * Context menu display handler.
     */
    private static final class ContextMenuHandler implements EventHandler<ContextMenuEvent> {
        /**
         * Show this {@code WidgetPane} instance's context menu upon receiving a suitable event.
         * @param event the {@code Event} triggering the context menu request.
         */
        public void showContextMenu(ContextMenuEvent event) {
            Object source = event.getSource();
            if ((source instanceof WidgetPane)) {
                WidgetPane pane = (WidgetPane) source;
                if (pane.getContextMenu() != null) {
                    pane.getContextMenu().show(pane, event.getScreenX(), event.getScreenY());
                    event.consume();
                }
            }
        }
        
        @Override
        public void handle(ContextMenuEvent event) {
            showContextMenu(event);
        }
    }
}
