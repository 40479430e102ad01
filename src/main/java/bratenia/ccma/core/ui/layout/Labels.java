package bratenia.ccma.core.ui.layout;

import java.util.List;

import com.google.common.collect.Lists;

import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * Wrapping texts of dialogs and headers.
 */
public final class Labels {

    private Labels() {
    }

    /**
     * @param text the text, whose lines are kept.
     * @return a text flow that wraps the text to its width.
     */
    public static TextFlow createTextFlow(String text) {
        TextFlow flow = new TextFlow();
        flow.getStyleClass().add("text-flow");
        flow.getChildren().setAll(toTextNodes(text));
        return flow;
    }

    /**
     * @param text the text, whose lines are kept.
     * @return one text node that holds all the lines: where a text flow's nodes of single lines were replaced, its
     *     later lines kept showing the text that they replaced.
     */
    public static List<Text> toTextNodes(String text) {
        return Lists.newArrayList(new Text(text));
    }
}
