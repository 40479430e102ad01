/*
 * Builds the export wizard for a chart, backed by a fresh GraphExportSettings seeded from that
 * chart. The pages are added on the FX thread, and the constructor blocks until they exist.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.utils.fxthread.FxThreads;

class ExportGraphWizard extends Wizard
{

//======================================================================================================================
// Constructors

   public ExportGraphWizard(final Chart chart)
   {
      super(new GraphExportSettings(chart), UiStrings.exportGraphWizardTitle$, true, chart.getWindow());

      // The order of the addStep calls fixes the page order: format, options, size, then target
      // file.
      FxThreads.runAndWaitSafely(() -> {
         addStep(new ExportGraphFormatPage(this));
         addStep(new ExportGraphOptionsPage(chart, this));
         addStep(new ExportGraphSizePage(chart, this));
         addStep(new ExportGraphFilePage(chart, this));
      });
   }

}
