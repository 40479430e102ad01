package bratenia.ccma.ui.control.menu;

import bratenia.utils.log.Log;

import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;

/**
 * Records each button and menu item that the user fires, so that the application log shows what led to an error.
 */
public final class MenuItemActions {

    private MenuItemActions() {
        throw new UnsupportedOperationException();
    }

    /**
     * Logs that a control was fired.
     *
     * @param control a button or a menu item
     */
    public static void onFire(Object control) {
        String text = control instanceof Labeled ? ((Labeled) control).getText()
            : control instanceof MenuItem ? ((MenuItem) control).getText() : String.valueOf(control);
        Log.logObject("User action: " + text);
    }
}
