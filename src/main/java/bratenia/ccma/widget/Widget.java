package bratenia.ccma.widget;

import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.BusyTracker;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;

/**
 * {@code Widget} is an extensible superclass for interactive custom controls that are laid out on
 * a surface within a {@link WidgetPane} instance. It is analogous to {@link Control} in that it
 * provides base functionality and will be subclassed for the majority of clients.
 * <p>
 * The {@code WidgetPane} for a given {@code Widget} cannot be set. Instead it is discovered by
 * searching through the {@code Widget}'s parents. (Only the nearest {@code WidgetPane} ancestor is
 * considered.) If a {@code Widget} is removed from its {@code WidgetPane}'s scene graph, its
 * {@code WidgetPane} will also be {@code null}. Therefore, it is not necessary to call code to
 * remove, i.e., nullify the {@code WidgetPane}.
 */
public class Widget extends Group {
    public static final Cursor handCursor = Cursor.HAND;
    private static final EventHandler contextMenuHandler = new ContextMenuHandler();

    private final ReadOnlyObjectWrapper<WidgetPane> pane = new ReadOnlyObjectWrapper<>();
    private ObjectProperty<ContextMenu> contextMenu = null;
    private BooleanProperty enabled = new SimpleBooleanProperty(false);
    private final FilterVisibility filterVisibility = new FilterVisibility();
    private ListChangeListener<Node> childListener;

    /**
     * Construct a {@code Widget} instance.
     */
    public Widget() {
        this(new Node[0]);
    }
    
    public Widget(Node... nodes) {
        super(nodes);
        getStyleClass().add("widget");

        // children are not auto-sized, and the parent does not lay this widget out
        setAutoSizeChildren(false);
        setManaged(false);

        setMouseTransparent(true); // by default, we'll delegate mouse events. Subclasses will enable this-Widget picking as needed.
        registerListeners();
    }
    
    public void reset() {
        setContextMenu((ContextMenu) null);
        getChildren().clear();
        unregisterListeners();
    }

    /**
     * Sets up the event-handling for this {@code Widget}.
     */
    private void registerListeners() {
        // The pane is the nearest WidgetPane ancestor, recomputed when the parent changes.
        this.pane.bind(new ObjectBinding<WidgetPane>() {
            {
                super.bind(parentProperty());
            }

            protected WidgetPane findPane() {
                Parent parent = getParent();
                while ((parent != null) && !(parent instanceof WidgetPane)) {
                    parent = parent.getParent();
                }
                return (WidgetPane) parent; // may be null
            }

            @Override
            protected WidgetPane computeValue() {
                return findPane();
            }
        });

        // Provide default styling for added nodes; widgets, panes and controls are rejected
        childListener = change -> {
            while (change.next()) {
                change.getAddedSubList().forEach((node) -> {
                    if ((node instanceof Widget) ||
                            (node instanceof WidgetPane) ||
                            (node instanceof Control)) {
                        throw new IllegalArgumentException();
                    }
                    node.getStyleClass().add("widget");
                });
                change.getRemoved().forEach((node) -> {
                    node.getStyleClass().remove("widget");
                });
            }
        };
        getChildren().addListener(childListener);

        // Show a context menu if one is set
        addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);

        // Bind the Widget's visibility via an aggregation of other visibilities that are invoked
        // using the public API
        visibleProperty().bind(filterVisibility.not());
    }
    
    /**
     * Tears down the event-handling for this {@code Widget}.
     */
    private void unregisterListeners() {
        pane.unbind();
        getChildren().removeListener(childListener);
        removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuHandler);
        visibleProperty().unbind();
    }
    
    /**
     * Fetches a read-only property holding the {@code WidgetPane} that this {@code Widget}
     * instance resides in.
     * @return the property, never null. Its value is null while this {@code Widget} is detached
     *         from any {@code WidgetPane}.
     */
    public final ReadOnlyProperty<WidgetPane> paneProperty() {
        return pane.getReadOnlyProperty();
    }
    
    /**
     * Fetches the internal value of the corresponding {@link #paneProperty}.
     * @return the {@code WidgetPane} property's value, which may not be the widget's parent.
     */
    public final WidgetPane getPane() {
        return pane.get();
    }
    
    /**
     * Fetches the context menu property for this {@code Widget} instance so that it can be
     * changed. A context menu allows the user to accomplish certain actions related to this
     * {@code Widget} using the right mouse button. A new context menu can be set dynamically, or
     * set to null, in which case no context menu is shown for this {@code Widget}; see
     * {@code setContextMenu(ContextMenu menu)}.
     * <p>
     * Subclasses do not need to manage their context menu directly: the {@code Widget} shows it
     * upon a context menu request.
     * @return the {@code Widget}'s context menu property, created on first access. Its value is
     *         null until a context menu is assigned.
     */
    public final ObjectProperty<ContextMenu> contextMenuProperty() {
        if (contextMenu == null) {
            contextMenu = new SimpleObjectProperty();
        }
        return contextMenu;
    }
    
    /**
     * Set a new context menu on this widget.
     * @param menu the desired context menu, or null to set no context menu for this widget.
     */
    public final void setContextMenu(ContextMenu menu) {
        contextMenuProperty().setValue(menu);
    }
    
    /**
     * Get the widget's context menu, or null if no such menu is set.
     * @return the {@code ContextMenu}, if any, that is set for this widget.
     */
    public final ContextMenu getContextMenu() {
        return (contextMenu == null) ? null : contextMenuProperty().getValue();
    }

    /**
     * Returns the <code>BooleanProperty</code> that stores the enabled state of this
     * {@code Widget} instance. In the default behavior of {@code Widget} this property has no
     * effect, nor is it used in any existing methods.
     * @return the <code>BooleanProperty</code> that stores the value of the enabled state of this
     *         {@code Widget}.
     */
    public final BooleanProperty enabledProperty() {
        return enabled;
    }
    
    /**
     * Returns the value of the {@code enabledProperty()}.
     * @return the value of the {@code enabledProperty()} of this {@code Widget} instance.
     */
    public final boolean isEnabled() {
        return enabledProperty().get();
    }

    /**
     * Set the state of the {@code enabledProperty()} to the given value.
     * @param enabled the value that should be set for the {@code enabled} property.
     */
    public final void setEnabled(boolean enabled) {
        enabledProperty().set(enabled);
    }

    /**
     * Retarget a mouse event to the content group ({@code "#content-group"}) of this
     * {@code Widget}'s hosting {@code WidgetPane} instance.
     * @param event the source event.
     * @return a copy of {@code event} targeted at the pane's content group, with coordinates
     *         converted to that group's local coordinates. If this {@code Widget} has no pane, the
     *         copy is made with a null target.
     */
    public final MouseEvent retargetToContent(MouseEvent event) {
        Node node = getPane();
        Group group = (node == null) ? null : ((Group) node.lookup("#content-group"));
        return event.copyFor(event.getSource(), group);
    }
    
    /**
     * Hide or show this {@code Widget} instance for a given tag. The {@code Widget} is visible
     * only while no tag hides it.
     * @param hidden <code>true</code> to hide this {@code Widget} for {@code tag}, or
     *        <code>false</code> to lift the hiding applied for {@code tag}.
     * @param tag a non-blank <code>String</code> identifier corresponding to the source reason,
     *        action, or otherwise type of hidden-visibility to apply onto the {@code Widget}
     *        instance.
     */
    public final void setHiddenBy(boolean hidden, String tag) {
        Preconditions.checkArgument(!StringUtils2.isBlank(tag));
        filterVisibility.setTagHidden(tag, hidden);
    }
    
    
    /**
     * Based on implementation, there may be nested {@code Widget}s. This can be a list of said
     * {@code Widget}s.
     * @return a {@link List} that contains the inner {@code Widget}s associated with this
     *         {@code Widget} instance.
     */
    public List getInnerWidgets() {
        return ImmutableList.of();
    }
    
    /**
     * Describes the {@link Widget} instance by its class name.
     * @return the class name of the {@link Widget} instance, wrapped in brackets.
     */
    @Override
    public String toString() {
        final String klassName = getClass().getSimpleName();
        return "[Widget: " + (StringUtils2.isBlank(klassName) ? "<Anonymous Class>" : klassName) + "]";
    }
    
    /**
     * Context menu display handler.
     */
    private static final class ContextMenuHandler implements EventHandler<ContextMenuEvent> {
        /**
         * Show this {@code Widget}'s context menu upon receiving a suitable event.
         * @param event the {@code Event} triggering the context menu request.
         */
        public void showContextMenu(ContextMenuEvent event) {
            Object source = event.getSource();
            if ((source instanceof Widget)) {
                Widget widget = (Widget) source;
                if (widget.getContextMenu() != null) {
                    widget.getContextMenu().show(widget, event.getScreenX(), event.getScreenY());
                }
                event.consume();
            }
        }
        
        @Override
        public void handle(ContextMenuEvent event) {
            showContextMenu(event);
        }
    }
    
    /**
     * Holds true while any tag hides the {@code Widget}.
     */
    private static final class FilterVisibility extends SimpleBooleanProperty {
        private final BusyTracker controller = new BusyTracker() {
            @Override
            public void onActiveChanged(boolean isActive) {
                FilterVisibility.this.setValue(isActive);
            }
        };
        
        private FilterVisibility() {
            setValue(controller.isActive());
        }
        
        public final void setTagHidden(String tag, boolean hidden) {
            if (hidden) {
                controller.addToken(tag);
            } else {
                controller.removeToken(tag);
            }
        }
    }
}
