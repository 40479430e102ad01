package bratenia.ccma.spin.actions.command;

import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.utils.command.BaseCommand;

import com.google.common.base.Preconditions;

/**
 * Resolves a proton count that the simulation cannot take: the count is left as it was, and the user is told why.
 */
public final class ProtonConflictCommand extends BaseCommand {

   private final Document document;

   /** @param document the document whose proton count was refused */
   public ProtonConflictCommand(Document document) {
      super(false, false);
      this.document = Preconditions.checkNotNull(document);
   }

   @Override
   public void run() {
      super.run();
      Dialogs.showMessage(document.getWindow(), Messages.protonConflictDialogText$,
            Messages.protonConflictDialogTitle$, Dialogs.WARNING, false);
   }
}
