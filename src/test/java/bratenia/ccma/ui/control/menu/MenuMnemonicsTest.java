package bratenia.ccma.ui.control.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.JavaFX;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;

import org.junit.jupiter.api.Test;

/** The menus of a menu bar are siblings, so they get distinct mnemonics. */
class MenuMnemonicsTest {
    @Test
    void menusOfABarGetDistinctMnemonics() {
        JavaFX.initialize();
        Menu file = new Menu("File");
        Menu format = new Menu("Format");

        // File takes F, so Format falls to its next free letter, o.
        MenuMnemonics.mnemonicizeMenuBar(new MenuBar(file, format));

        assertEquals("_File", file.getText());
        assertEquals("F_ormat", format.getText());
    }
}
