package bratenia.ccma.core.app.session;

import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.ui.fx.control.stage.AppWindows;

/**
 * A module window in which a task runs: the owner of the task's dialogs, and the event bus that the task tells when
 * it waits for the user. {@link bratenia.ccma.app.binding.CommandHost} provides every member.
 */
public interface AppSession
{
    /** @return the event bus of the window, which tracks the user actions in progress. */
    EventBus getEventBus();

    /** @return the window, the owner of the module's dialogs. */
    ParentWindow getParentWindow();

    /** @return the window. */
    AppWindows getWindow();
}
