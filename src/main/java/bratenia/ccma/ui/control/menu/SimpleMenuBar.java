/*
 * A plain MenuBar subclass that adds no behaviour of its own.
 */
package bratenia.ccma.ui.control.menu;

import javafx.scene.control.MenuBar;

public class SimpleMenuBar extends MenuBar {
}
