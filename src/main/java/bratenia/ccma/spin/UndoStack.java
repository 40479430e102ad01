package bratenia.ccma.spin;

import bratenia.utils.command.Command;
import bratenia.utils.command.CommandInvoker;

import com.google.common.base.Preconditions;

/**
 * The undo history of a Spin Simulator document, which the window's command invoker keeps.
 */
public final class UndoStack {

   private final CommandInvoker invoker;

   /** @param invoker the window's command invoker */
   public UndoStack(CommandInvoker invoker) {
      this.invoker = Preconditions.checkNotNull(invoker);
   }

   /**
    * Runs a command after the one running now; a command that is tracked in the history is recorded there.
    *
    * @param command the command
    */
   public void push(Command command) {
      invoker.execute(command);
   }

   /** @return the key of this history, by which {@link bratenia.ccma.app.ui.actions.HistoryGuard} brackets changes */
   public Object getToken() {
      return invoker.getUndoHistory();
   }
}
