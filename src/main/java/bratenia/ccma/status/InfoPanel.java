package bratenia.ccma.status;

import bratenia.ccma.core.ui.layout.Sizes;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A framed panel that sets a body apart, such as an explanation or a group of settings, under an optional title.
 */
public class InfoPanel extends VBox {

    private final StackPane content = new StackPane();

    /** @param body what the panel holds. */
    public InfoPanel(Node body) {
        this(null, body);
    }

    /**
     * @param title the text shown above the frame, or null for none.
     * @param body what the panel holds.
     */
    public InfoPanel(String title, Node body) {
        super(Sizes.em(0.25));
        if (title != null) {
            Label titleLabel = new Label(title);
            titleLabel.setStyle("-fx-font-weight: bold;");
            getChildren().add(titleLabel);
        }
        content.getChildren().add(body);
        content.setAlignment(Pos.CENTER_LEFT);
        content.setPadding(new Insets(Sizes.em(0.5)));
        content.setStyle("-fx-border-color: derive(-fx-base, -20%); -fx-border-radius: 3; "
            + "-fx-background-color: derive(-fx-base, 10%); -fx-background-radius: 3;");
        getChildren().add(content);
    }

    /** @return the space between the frame and the body. */
    public Insets getContentPadding() {
        return content.getPadding();
    }

    /** @param padding the space between the frame and the body. */
    public void setContentPadding(Insets padding) {
        content.setPadding(padding);
    }
}
