/*
 * A menu item whose content is a label bound to the item's text and graphic. On each text change,
 * an unbound copy of the label is laid out off-screen, and the label's preferred width is capped
 * at 30 em when the text is at least that wide. A click handler follows the label to whichever
 * node parents it. While the item is enabled and its menu or popup is showing, the handler fires
 * the item; with hide-on-click, it also hides each ancestor menu and then the top popup. fire
 * notifies MenuItemActions before the normal action.
 */
package bratenia.ccma.ui.control.menu;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.control.measure.MeasuringPane;
import bratenia.ccma.ui.fx.control.measure.MeasuringPaneHelper;
import bratenia.ccma.ui.fx.control.handler.MouseEventHandler;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.event.WeakEventHandler;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseEvent;

/**
 * Menu-item that shows its text in a label of limited preferred width. Clicking the label fires the item and, if it
 * hides on click, hides its menus.
 */
public final class LabelMenuItem extends CustomMenuItem {

    private static final double maxLabelWidth = Sizes.em(30.0);

    private Label label = new Label();

    // Kept here: the label's parent holds it only weakly
    private MouseEventHandler clickHandler;

    public LabelMenuItem() {
        init();
    }

    public LabelMenuItem(ItemConfigurer configurer) {
        init();
        configurer.configure(this);
    }

    private void init() {
        // With mnemonic parsing off, underscores in the text are shown literally.
        setMnemonicParsing(false);
        setContent(label);
        label.textProperty().bind(textProperty());
        label.textProperty().addListener((InvalidationListener) observable -> updateLabelWidth());
        label.graphicProperty().bind(graphicProperty());

        clickHandler =
            event -> {
                boolean parentIsShowing =
                    (getParentMenu() != null && getParentMenu().isShowing()) || (getParentPopup() != null && getParentPopup().isShowing());
                if (!isDisable() && parentIsShowing) {
                    fire();
                    if (isHideOnClick()) {
                        MenuItem childMenu = this;
                        Menu parentMenu;
                        // Walks up the menu chain, hiding each menu. childMenu ends as the topmost
                        // menu, and its popup is then hidden.
                        while ((parentMenu = childMenu.getParentMenu()) != null) {
                            childMenu = parentMenu;
                            parentMenu.hide();
                        }
                        if (childMenu.getParentPopup() != null) {
                            childMenu.getParentPopup().hide();
                        }
                    }
                    // The event is consumed only when the item acted, so other clicks keep
                    // propagating.
                    event.consume();
                }
            };

        // One wrapper is reused, so removeEventHandler on the old parent matches the instance that
        // was added.
        WeakEventHandler handler = new WeakEventHandler(clickHandler);

        // Handle clicks on the label's current parent
        label.parentProperty().addListener((ChangeListener) (observable, oldValue, parent) -> {
            // The handler moves with the label when it is reparented: it is removed from the
            // previous parent and added to the new one.
            if (oldValue != null) {
                ((Parent) oldValue).removeEventHandler(MouseEvent.MOUSE_CLICKED, handler);
            }
            if (parent != null) {
                ((Parent) parent).addEventHandler(MouseEvent.MOUSE_CLICKED, handler);
            }
        });
        updateLabelWidth();
    }

    private void updateLabelWidth() {
        // **** Start calculation of on-screen text-width ****

        // Separate copy of the label, used to measure the text width
        Label labelRendered = new Label(label.getText());
        // Resetting to the computed width keeps a shorter new text from staying at the old cap.
        label.setPrefWidth(-1);
        MeasuringPane measuringPane = new MeasuringPane();
        MeasuringPaneHelper helper = new MeasuringPaneHelper(measuringPane);
        // Inside a Group, the copy is sized to its own preferred width, unaffected by the real
        // label's width.
        measuringPane.setContent(new Group(labelRendered));
        measuringPane.applyCss();
        measuringPane.layout();
        // Cap preferred label width for wide text
        if (labelRendered.getWidth() >= maxLabelWidth) {
            label.setPrefWidth(maxLabelWidth);
        }
    }

    @Override
    public void fire() {
        // Notifies MenuItemActions before the item's action event is dispatched.
        MenuItemActions.onFire(this);
        super.fire();
    }
}
