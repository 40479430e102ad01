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
     * @return one text node for each line of the text, each but the last ending with its line break.
     */
    public static List<Text> toTextNodes(String text) {
        List<Text> nodes = Lists.newArrayList();
        String[] lines = text.split("\r\n|\r|\n", -1);
        for (int i = 0; i < lines.length; i++) {
            nodes.add(new Text(i < lines.length - 1 ? lines[i] + "\n" : lines[i]));
        }
        return nodes;
    }
}
