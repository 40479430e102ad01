package bratenia.ccma.ui.fx.control.measure;

import javafx.scene.Scene;

/**
 * Gives a {@link MeasuringPane} a scene of its own, never shown, in which the default styles apply.
 */
public final class MeasuringPaneHelper {

    /**
     * @param pane the pane, which must not be in a scene yet.
     */
    public MeasuringPaneHelper(MeasuringPane pane) {
        new Scene(pane);
    }
}
