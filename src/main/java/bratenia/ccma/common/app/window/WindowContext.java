package bratenia.ccma.common.app.window;

import bratenia.ccma.app.ui.base.DialogOwner;

/**
 * A module window whose document the window tasks open, save and close: the owner of their dialogs, with the
 * document's state and the command thread that keeps the undo history.
 */
public interface WindowContext extends DialogOwner
{
}
