package bratenia.ccma.ui.frame.binding;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.undo.UndoRedoActions;
import bratenia.ccma.undo.UndoRedoHost;

import com.google.common.base.Preconditions;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;

/**
 * The menu bar of a module window. It starts with the Edit menu, which holds the module's Undo and Redo; subclasses
 * add their menus in {@link #initializeMenuBar()}, which the window calls once the menu bar is made.
 */
public class BaseMenuBar extends MenuBar
{
    private final UndoRedoHost owner;

    /** @param owner the module whose actions the menus hold. */
    public BaseMenuBar(UndoRedoHost owner)
    {
        Preconditions.checkNotNull(owner);
        this.owner = owner;
    }

    /** Fills the menu bar. Must be called once, on the FX thread. */
    public void initializeMenuBar()
    {
        UndoRedoActions actions = owner.getActions();
        Menu edit = new DisablePropagatingMenu(UiStrings.editMenuBarMenuName$);
        edit.getItems().addAll(new MnemonicMenuItem(actions.undoAction), new MnemonicMenuItem(actions.redoAction));
        getMenus().add(edit);
    }
}
