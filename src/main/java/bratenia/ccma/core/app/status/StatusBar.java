package bratenia.ccma.core.app.status;

import bratenia.utils.fxthread.FxThreads;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * The bar at the bottom of a module's window, which shows the result of the last command.
 */
public class StatusBar extends HBox
{
    private final Label message = new Label();

    public StatusBar()
    {
        getStyleClass().add("status-bar");
        getChildren().add(message);
    }

    /**
     * Shows a message in place of the last one. May be called on any thread.
     *
     * @param text the message, or null for none
     */
    public void setMessage(String text)
    {
        FxThreads.runLater(() -> message.setText(text == null ? "" : text));
    }

}
