/*
 * Handles a scene that has no window yet. On the first non-null window it installs a one-shot
 * onShown handler that focuses the cancel button and starts the timer. It then removes itself from
 * the scene and the SceneListener from the pane, so neither fires again. Null windows are ignored.
 */
package bratenia.ccma.delaydialog;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.stage.Window;

@SuppressWarnings("restriction")
class SceneWindowListener implements ChangeListener<Object> {
    final ChangeListener listener;
    final Scene scene;
    final SceneListener owner;

    SceneWindowListener (SceneListener owner,
                         final Scene scene,
                         final ChangeListener listener) {
        this.owner = owner;
        this.scene = scene;
        this.listener = listener;
    }

    public void onWindowChanged (ObservableValue<? extends Object> ov, Window oldWindow, Window newWindow) {
        if (newWindow != null) {
            newWindow.setOnShown((evt) -> {
                owner.pane.cancelButton.requestFocus();
                owner.pane.timer.start();
                newWindow.setOnShown(null);
            });
            scene.windowProperty().removeListener(this);
            owner.pane.sceneProperty().removeListener(listener);
        }
    }

    @Override
    public void changed (ObservableValue<? extends Object> value, Object oldWindow, Object newWindow) {
        onWindowChanged(value, (Window) oldWindow, (Window) newWindow);
    }

}
