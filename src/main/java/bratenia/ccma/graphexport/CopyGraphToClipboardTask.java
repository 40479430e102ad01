/*
 * Copies a chart's rendered image to the system clipboard as a command. run first checks the
 * licence through GraphExportTask.isLicensed; if the chart is unlicensed, it shows a dialog and
 * marks the command silent, so no copy is attempted. Rendering and clipboard access run on the FX
 * thread through runAndWaitSafely, and this thread waits for them. A shared success flag carries
 * the outcome back, and the finally block reports it in the status bar and, on failure, in an
 * error dialog.
 */
package bratenia.ccma.graphexport;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public final class CopyGraphToClipboardTask extends BaseCommand
{

//======================================================================================================================
// Fields

   private final Chart graph;


//======================================================================================================================
// Constructors

   public CopyGraphToClipboardTask(Chart graph)
   {
      super(false, false);
      if (graph == null) {
         throw new IllegalArgumentException();
      }

      this.graph = graph;
   }


//======================================================================================================================
// Overrides

   @Override
   public void run() {
      super.run();
      // A one-element array lets the FX-thread lambda record failure, since a captured local must
      // be effectively final.
      final boolean[] success = new boolean[]{ true };

      try {
         if (!GraphExportTask.isLicensed(graph)) {
            UnlicensedFeatureDialogs.showUnlicensedFeature(graph.getWindow());
            // Marking the command silent skips the copy and the success message, while success
            // stays true, so no error is reported either.
            setSilent(true);
         }


         if (!isSilent()) {
            FxThreads.runAndWaitSafely(() -> {
               final Image image = GraphExportTask.renderImage(graph, null, true);
               final Clipboard clipboard = Clipboard.getSystemClipboard();
               // With no clipboard the lambda logs, records failure and returns before any content
               // is built.
               if (clipboard == null) {
                  Log.logObject("ERROR: couldn't access clipboard");
                  success[0] = false;
                  return;
               }

               final ClipboardContent content = new ClipboardContent();
               content.putImage(image);

               clipboard.setContent(content);
            });
         }
      }
      catch (Throwable t) {
         // Any throwable from the licence check or the FX block ends up here and is treated as a
         // failed copy.
         Log.logWithThrowable("Unexpected error during export to clipboard:", t);
         success[0] = false;
      }
      finally {
         final StatusBar statusBar = graph.getStatusBar();
         // There are three outcomes: success while not silent shows the success text; a silent
         // success shows nothing; any failure shows the failure text plus a modal error dialog,
         // even when silent.
         if (success[0] && !isSilent()) {
            statusBar.setMessage(UiStrings.copyGraphToClipboardSucceededStatusBarText$);
         }
         else if (!success[0]) {
            statusBar.setMessage(UiStrings.copyGraphToClipboardFailedStatusBarText$);
            Dialogs.showMessage(graph.getWindow(), UiStrings.copyGraphToClipboardErrorDialogText$,
                  UiStrings.copyGraphToClipboardErrorDialogTitle$, Dialogs.ERROR, true);
         }
      }
   }
}
