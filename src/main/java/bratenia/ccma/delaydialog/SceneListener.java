/*
 * Waits for the pane to reach a shown window, then focuses the cancel button and starts its
 * elapsed-time thread. With no window yet it hands off to a SceneWindowListener, and with a hidden
 * window it installs a one-shot onShown handler. With a showing window it acts at once and
 * detaches itself.
 */
package bratenia.ccma.delaydialog;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.stage.Window;

@SuppressWarnings("restriction")
class SceneListener implements ChangeListener<Object> {
    final DelayDialogPane pane;

    SceneListener (DelayDialogPane pane) {
        this.pane = pane;
    }

    public void onSceneChanged (ObservableValue<? extends Object> ov, Scene oldScene, Scene newScene) {
        if (newScene != null) {
            final Window window = newScene.getWindow();
            if (window == null) {
                // Passed as both owner and listener, so the window listener can remove this one
                // from the pane's scene property.
                newScene.windowProperty().addListener(new SceneWindowListener(this, newScene, this));
            } else if (!window.isShowing()) {
                /* Postpone start time to the last moment. */
                window.setOnShown((evt) -> {
                    pane.cancelButton.requestFocus();
                    pane.timer.start();
                    window.setOnShown(null);
                });
            } else {
                if (!window.isShowing()) {
                    throw new UnsupportedOperationException();
                }
                pane.cancelButton.requestFocus();
                pane.timer.start();
                // Detaching stops a later scene change from starting the same thread again, which
                // Thread.start would reject with IllegalThreadStateException.
                pane.sceneProperty().removeListener(this);
            }
        }
    }

    @Override
    public void changed (ObservableValue<? extends Object> value, Object oldScene, Object newScene) {
        onSceneChanged(value, (Scene) oldScene, (Scene) newScene);
    }

}
