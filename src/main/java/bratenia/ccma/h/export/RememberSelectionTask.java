/*
 * Writes the project's current selection to the remembered-selection path with CompoundsFormat and
 * then calls RestoreSelectionTask.loadSelection. Finally it posts a status-bar message with the
 * compound count to the FX thread.
 */
package bratenia.ccma.h.export;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.compounds.CompoundsFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.Set;

/**
 * Remembers the compounds of the current data selection.
 */
public final class RememberSelectionTask extends BaseCommand
{
   private final AppController controller;

   /**
    * Constructor.
    * @param controller The application controller.
    */
   public RememberSelectionTask(final AppController controller)
   {
      super(false, false);

      Preconditions.checkNotNull(controller);
      this.controller = controller;
   }

   @Override
   public void run()
   {
      super.run();

      // A raw Set; its elements are passed to CompoundsFormat.write unchecked.
      final Set compounds = this.controller.getProjectState().getSelection();

      // An empty selection throws IllegalArgumentException before anything is written, so the
      // remembered file is never overwritten with nothing.
      Preconditions.checkArgument(!compounds.isEmpty());
      new CompoundsFormat().write(compounds, AppPaths.getRememberedSelectionPath());

      // Called only after the file has been written.
      RestoreSelectionTask.loadSelection();

      FxThreads.runLater(() ->
         {
            final int compoundSize = compounds.size();
            // Plural unless exactly one compound was saved. Example: 1 gives the singular text and
            // 4 the plural; 0 cannot occur because of the check above.
            final String statusLabelString = ProfilerMessages.pluralize(
               ProfilerMessages.rememberSelectionStatusText$, compoundSize != 1);

            this.controller.getStatusBar().setMessage(
               ProfilerMessages.printf(statusLabelString, compoundSize));
         });
   }
}
