/*
 * A tooltip that wraps its text at a maximum width of 40 em and caps its preferred height at half
 * the primary screen's height. It recomputes that cap whenever the text changes. It also stays
 * hidden when its owner window lacks focus.
 */
package bratenia.ccma.ui.control;

import bratenia.ccma.core.ui.layout.Sizes;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Tooltip;
import javafx.stage.Screen;
import javafx.stage.Window;

/**
 * Tool-tip that wraps text, and is constrained so height does not exceed half the primary screen.
 */
public class ScreenBoundTooltip extends Tooltip {

    public ScreenBoundTooltip() {
        init();
    }

    public ScreenBoundTooltip(String text) {
        super(text);
        init();
    }

    private void init() {
        setMaxWidth(Sizes.em(40.0));
        setWrapText(true);
        // This limit is read once, at construction, so later changes to the screen do not update
        // it.
        double availableHeight = Screen.getPrimary().getBounds().getHeight() * 0.5;
        ChangeListener listener =
            (observable, oldValue, newValue) -> {
                // Resetting to the computed size first makes prefHeight report the natural wrapped
                // height, not the earlier cap.
                setPrefHeight(-1);
                if (prefHeight(getMaxWidth()) > availableHeight) {
                    setPrefHeight(availableHeight);
                }
            };
        // Applies the cap to the initial text, since the listener only fires on later changes.
        listener.changed(textProperty(), "", getText());
        textProperty().addListener(listener);
    }

    @Override
    public void show(Window owner, double anchorX, double anchorY) {
        // Only show for focused owner windows
        if (owner.isFocused()) {
            super.show(owner, anchorX, anchorY);
        }
    }
}
