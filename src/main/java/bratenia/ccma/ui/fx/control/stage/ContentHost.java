package bratenia.ccma.ui.fx.control.stage;

import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Sets;

import java.util.Set;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

/**
 * The content of a window: its scene's root, and an overlay such as a delay dialog shown above it. While the window
 * is marked active for some reason, its content beneath the overlay takes no input. All methods must be called on
 * the FX thread.
 */
public final class ContentHost
{
    private final Stage window;
    private final StackPane layers = new StackPane();
    private final Set<String> activeReasons = Sets.newHashSet();
    private Node overlay;
    private Node disabled;
    private boolean wasDisabled;

    ContentHost(Stage window)
    {
        this.window = window;
    }

    /**
     * Makes a pane the whole content of the window, creating its scene if it has none.
     *
     * @param pane the new root of the window's scene.
     */
    public void register(Pane pane)
    {
        FxThreads.assertThread(true);
        if (window.getScene() == null)
        {
            window.setScene(new Scene(pane));
        }
        else
        {
            window.getScene().setRoot(pane);
        }
    }

    /** @return the node shown above the window's content, or null if there is none. */
    public Node getOverlay()
    {
        return overlay;
    }

    /**
     * Shows a node above the window's content, in place of the one shown so far.
     *
     * @param node the node to show, or null to show the content alone.
     */
    public void setOverlay(Node node)
    {
        FxThreads.assertThread(true);
        Scene scene = window.getScene();
        if (overlay != null)
        {
            layers.getChildren().remove(overlay);
        }
        overlay = node;
        if (node != null)
        {
            if (scene == null)
            {
                window.setScene(new Scene(layers));
            }
            else if (scene.getRoot() != layers)
            {
                Parent root = scene.getRoot();
                scene.setRoot(layers);
                layers.getChildren().setAll(root);
            }
            layers.getChildren().add(node);
        }
        else if (scene != null && scene.getRoot() == layers && layers.getChildren().size() == 1)
        {
            // Give the content back its place as the root.
            Parent root = (Parent) layers.getChildren().get(0);
            layers.getChildren().clear();
            scene.setRoot(root);
        }
    }

    /**
     * Marks the window active, its content taking no input, while any reason holds.
     *
     * @param reason what keeps the window active.
     * @param active true while the reason holds, false once it no longer does.
     */
    public void markActive(String reason, boolean active)
    {
        FxThreads.assertThread(true);
        boolean wasActive = !activeReasons.isEmpty();
        if (active)
        {
            activeReasons.add(reason);
        }
        else
        {
            activeReasons.remove(reason);
        }
        if (!wasActive && !activeReasons.isEmpty())
        {
            disabled = content();
            if (disabled != null)
            {
                wasDisabled = disabled.isDisable();
                disabled.setDisable(true);
            }
        }
        else if (wasActive && activeReasons.isEmpty() && disabled != null)
        {
            disabled.setDisable(wasDisabled);
            disabled = null;
        }
    }

    /** @return the window's content beneath any overlay, or null if the window has none. */
    private Node content()
    {
        Scene scene = window.getScene();
        if (scene == null)
        {
            return null;
        }
        if (scene.getRoot() == layers)
        {
            return layers.getChildren().isEmpty() || layers.getChildren().get(0) == overlay
                ? null : layers.getChildren().get(0);
        }
        return scene.getRoot();
    }
}
