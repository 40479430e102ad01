package bratenia.ccma.ui.control;

import bratenia.utils.fxthread.CoalescedTask;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;

/**
 * Scroll-pane that automatically fits width and height of the content to the current viewport window size.
 */
public class AutoFitScrollPane extends ScrollPane {

    private SimpleBooleanProperty fitToWidthEnabled = null;

    private SimpleBooleanProperty fitToHeightEnabled = null;

    /**
     * Field initializers run before the constructor body, so FitUpdater's remembered flags start
     * as false; both fit properties are still null at this point.
     */
    private final CoalescedTask updater = new FitUpdater();

    private InvalidationListener viewportListener;

    private WeakInvalidationListener layoutListener;

    private ChangeListener contentListener;

    private ChangeListener sceneListener;

    private ChangeListener focusListener;

    /**
     * Creates empty auto-fit scroll-pane.
     */
    public AutoFitScrollPane() {
        init();
    }

    /**
     * Creates auto-fit scroll-pane containing the specified content.
     *
     * @param content contents of the scroll-pane
     */
    public AutoFitScrollPane(Node content) {
        super(content);
        init();
    }

    private void init() {
        setPannable(false);
        viewportListener = observable -> updater.schedule();
        // The weak wrapper is what content layout bounds hold. The viewportListener field keeps
        // the listener alive exactly as long as this pane is alive.
        layoutListener = new WeakInvalidationListener(viewportListener);
        // Moves the layout-bounds listener from the outgoing content to the incoming one. It then
        // schedules an update, because the new content's preferred size may differ.
        contentListener = (observable, oldValue, newValue) -> {
            Node prevContent = (Node) oldValue;
            Node nextContent = (Node) newValue;
            if (prevContent != null) {
                prevContent.layoutBoundsProperty().removeListener(layoutListener);
            }
            if (nextContent != null) {
                nextContent.layoutBoundsProperty().addListener(layoutListener);
            }
            updater.schedule();
        };
        // Reacts only when this pane itself becomes focus owner with content present. If the
        // content fits the viewport both ways, the pane gives focus away.
        focusListener = (observable, oldValue, newValue) -> {
            Node oldFocus = (Node) oldValue;
            Node newFocus = (Node) newValue;
            if (newFocus == this && getContent() != null) {
                Bounds bounds = getContent().getLayoutBounds();
                // A strict comparison: content exactly as wide as the viewport counts as not
                // scrollable.
                boolean scrollableToWidth = bounds.getWidth() > getViewportBounds().getWidth();
                boolean scrollableToHeight = bounds.getHeight() > getViewportBounds().getHeight();
                if (!scrollableToWidth && !scrollableToHeight) {
                    // Nothing to scroll, so hand focus back to the previous owner or the scene root
                    if (oldFocus == null) {
                        getScene().getRoot().requestFocus();
                    } else {
                        oldFocus.requestFocus();
                    }
                }
            }
        };

        // Moves the focus listener from the old scene to the new one. Scenes hold only a weak
        // wrapper, so a scene cannot keep this pane reachable.
        sceneListener =
            new ChangeListener() {
                private ChangeListener weakFocusListener = null;

                @Override
                public void changed(ObservableValue observableValue, Object oldScene, Object newScene) {
                    onSceneChanged(observableValue, (javafx.scene.Scene) oldScene, (javafx.scene.Scene) newScene);
                }

                public void onSceneChanged(ObservableValue observableValue, javafx.scene.Scene oldScene, javafx.scene.Scene newScene) {
                    // The wrapper is still null until the pane has been in a scene.
                    if (oldScene != null && weakFocusListener != null) {
                        oldScene.focusOwnerProperty().removeListener(weakFocusListener);
                    }
                    if (newScene != null) {
                        // A fresh wrapper is made for each scene, and the previous one has already
                        // been removed from the old scene.
                        weakFocusListener = new WeakChangeListener(focusListener);
                        newScene.focusOwnerProperty().addListener(weakFocusListener);
                    }
                }
            };
        // Registered unconditionally, unlike the viewport and content listeners, which
        // updateListeners attaches only while a fit flag is on.
        sceneProperty().addListener(sceneListener);
    }

    /**
     * Controls if width of content within scroll-pane is automatically scaled to the scroll-pane's width.
     *
     * @return enabled for auto-fit width behavior
     */
    public final BooleanProperty fitToWidthEnabledProperty() {
        // Created lazily. Reading through isFitToWidthEnabled never allocates it.
        if (fitToWidthEnabled == null) {
            fitToWidthEnabled =
                new SimpleBooleanProperty(false) {
                    @Override
                    protected void invalidated() {
                        // Listeners are rewired before scheduling, so disabling still runs the
                        // updater once to reset fitToWidth.
                        updateListeners();
                        updater.schedule();
                    }
                };
        }
        return fitToWidthEnabled;
    }

    /**
     * Indicates if width of content within scroll-pane is automatically scaled to the scroll-pane's width.
     *
     * @return {@code true} if auto-fit width behavior is enabled
     */
    public final boolean isFitToWidthEnabled() {
        return fitToWidthEnabled == null ? false : fitToWidthEnabledProperty().get();
    }

    /**
     * Controls if width of content within scroll-pane is automatically scaled to the scroll-pane's width.
     *
     * @param width {@code true} to enable auto-fit width behavior
     */
    public final void setFitToWidthEnabled(boolean width) {
        fitToWidthEnabledProperty().set(width);
    }

    /**
     * Controls if height of content within scroll-pane is automatically scaled to the scroll-pane's height.
     *
     * @return enabled for auto-fit height behavior
     */
    public final BooleanProperty fitToHeightEnabledProperty() {
        if (fitToHeightEnabled == null) {
            fitToHeightEnabled =
                new SimpleBooleanProperty(false) {
                    @Override
                    protected void invalidated() {
                        updateListeners();
                        updater.schedule();
                    }
                };
        }
        return fitToHeightEnabled;
    }

    /**
     * Indicates if height of content within scroll-pane is automatically scaled to the scroll-pane's height.
     *
     * @return {@code true} if auto-fit height behavior is enabled
     */
    public final boolean isFitToHeightEnabled() {
        return fitToHeightEnabled == null ? false : fitToHeightEnabledProperty().get();
    }

    /**
     * Controls if height of content within scroll-pane is automatically scaled to the scroll-pane's height.
     *
     * @param height {@code true} to enable auto-fit height behavior
     */
    public final void setFitToHeightEnabled(boolean height) {
        fitToHeightEnabledProperty().set(height);
    }

    /**
     * Removes everything first and then re-adds, so repeated calls never register a listener
     * twice. Listeners stay attached only while at least one fit flag is enabled.
     */
    private final void updateListeners() {
        boolean enabled = isFitToHeightEnabled() || isFitToWidthEnabled();
        viewportBoundsProperty().removeListener(viewportListener);
        contentProperty().removeListener(contentListener);
        if (getContent() != null) {
            getContent().layoutBoundsProperty().removeListener(layoutListener);
        }
        if (enabled) {
            viewportBoundsProperty().addListener(viewportListener);
            contentProperty().addListener(contentListener);
            if (getContent() != null) {
                getContent().layoutBoundsProperty().addListener(layoutListener);
            }
        }
    }

    private class FitUpdater extends CoalescedTask {

        /**
         * Lets execute clear fitToWidth only after auto-fit was enabled. A fitToWidth set directly
         * by a caller with auto-fit never enabled stays untouched.
         */
        private boolean wasFitToWidthEnabled = isFitToWidthEnabled();

        private boolean wasFitToHeightEnabled = isFitToHeightEnabled();

        @Override
        public void execute() {
            // Fit only while the content's preferred size is smaller than the viewport
            if (isFitToWidthEnabled() && getContent() != null) {
                // For example, pref width 300 in a 400-wide viewport means the content is
                // stretched. Pref width 500 means it keeps its width and scrolls.
                boolean fitToWidth = getContent().prefWidth(-1) < viewportBoundsProperty().get().getWidth();
                boolean prevFittedToWidth = isFitToWidth();
                setFitToWidth(fitToWidth);
                // Relayout only when the fit state actually flipped.
                if (prevFittedToWidth != fitToWidth) {
                    layoutChildren();
                }
            } else if (isFitToWidth() && wasFitToWidthEnabled) {
                setFitToWidth(false);
            }

            if (isFitToHeightEnabled() && getContent() != null) {
                boolean fitToHeight = getContent().prefHeight(-1) < viewportBoundsProperty().get().getHeight();
                boolean prevFittedToHeight = isFitToHeight();
                setFitToHeight(fitToHeight);
                if (prevFittedToHeight != fitToHeight) {
                    layoutChildren();
                }
            } else if (isFitToHeight() && wasFitToHeightEnabled) {
                setFitToHeight(false);
            }

            wasFitToWidthEnabled = isFitToWidthEnabled();
            wasFitToHeightEnabled = isFitToHeightEnabled();
        }
    }
}
