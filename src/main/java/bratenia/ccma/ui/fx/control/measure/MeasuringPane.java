package bratenia.ccma.ui.fx.control.measure;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * A pane that lays out a node apart from the shown scenes, to measure it. Give it a scene with a
 * {@link MeasuringPaneHelper}, so that styles apply and controls get their skins, then apply its CSS and lay it out.
 */
public class MeasuringPane extends Pane {

    /**
     * @param content the node to measure, which takes its preferred size.
     */
    public void setContent(Node content) {
        getChildren().setAll(content);
    }
}
