package bratenia.ccma.ui.control;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.control.menu.MenuItemActions;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;

/**
 * Button node that automatically removes underscore characters from its text.
 */
public class MnemonicButton extends Button {

    protected static final double minWidth = Sizes.em(6.0);

    /**
     * Creates button, removing underscore characters ("_") from its text.
     */
    public MnemonicButton() {
        init();
    }

    /**
     * Creates button, removing underscore characters ("_") from its text.
     *
     * @param text node text
     */
    public MnemonicButton(String text) {
        super(text);
        init();
    }

    /**
     * Creates button, removing underscore characters ("_") from its text.
     *
     * @param text    node text
     * @param graphic node
     */
    public MnemonicButton(String text, Node graphic) {
        super(text, graphic);
        init();
    }

    /**
     * Creates button, removing underscore characters ("_") from its text.
     *
     * @param configurer configures the node
     */
    public MnemonicButton(ItemConfigurer configurer) {
        configurer.configure(this);
        init();
    }

    protected void init() {
        setMinWidth(minWidth);
        textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> removeUnderscores());
        removeUnderscores();
        addEventHandler(
            MouseEvent.MOUSE_PRESSED,
            event -> {
                boolean shortcutDepressed =
                    event.isShortcutDown()
                        && !event.isMiddleButtonDown()
                        && !event.isSecondaryButtonDown()
                        && !event.isShiftDown()
                        && !event.isAltDown();
                boolean altDepressed =
                    event.isAltDown()
                        && !event.isMiddleButtonDown()
                        && !event.isSecondaryButtonDown()
                        && !event.isShiftDown()
                        && !event.isShortcutDown();
                boolean shiftDepressed =
                    event.isShiftDown()
                        && !event.isMiddleButtonDown()
                        && !event.isSecondaryButtonDown()
                        && !event.isShortcutDown()
                        && !event.isAltDown();

                // Arm when pressed together with exactly one modifier key
                if (shortcutDepressed || shiftDepressed || altDepressed) {
                    arm();
                }
            });
    }

    private void removeUnderscores() {
        if ((getText() != null) && getText().contains("_")) {
            setText(getText().replaceAll("_", ""));
        }
    }

    @Override
    public void fire() {
        MenuItemActions.onFire(this);
        super.fire();
    }
}
