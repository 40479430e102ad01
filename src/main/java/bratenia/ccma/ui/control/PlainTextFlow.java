package bratenia.ccma.ui.control;

import javafx.scene.Node;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Flow container of plain text controls, ones with typical styling applied.
 */
public class PlainTextFlow extends TextFlow {

    /**
     * Creates empty text flow.
     */
    public PlainTextFlow() {
        init();
    }

    /**
     * Constructs a new {@code PlainTextFlow} with the given children list.
     *
     * @param children the children of this newly created {@code TextFlow}
     */
    public PlainTextFlow(Node... children) {
        super(children);
        init();
    }

    private void init() {
        getStyleClass().add("text-flow");
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Node node : getChildrenUnmodifiable()) {
            if (node instanceof Text) {
                buffer.append(((Text) node).getText());
            }
        }
        return buffer.toString();
    }
}
