package bratenia.ccma.app.ui.base;

import bratenia.ccma.app.binding.ParentWindow;
import bratenia.utils.command.CommandInvoker;

/**
 * A module whose document the dialogs and file choosers of this package work on.
 */
public interface DialogOwner
{
    /** @return the state of the module's document. */
    LicenseStateBase getLicenseState();

    /** @return the module's window, the owner of its dialogs. */
    ParentWindow getStage();

    /** @return the module's command thread, which keeps its undo history. */
    CommandInvoker getInvoker();
}
