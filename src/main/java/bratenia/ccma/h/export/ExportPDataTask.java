/*
 * Runs a profiled-data export as a command. After the license checks it shows the export dialog
 * and runs the export under a cancellable delay dialog. For a combined export it also writes a CSV
 * metadata file that lists the sources next to the output, then reports the outcome in a dialog
 * and the status bar. run drives the whole sequence, and it calls writeMetadata and showResult
 * only while the delay dialog's cancel action is unset. The project state is bracketed by
 * beginOperation and endOperation under the class name, and the delay dialog is closed in finally
 * on every path.
 */
package bratenia.ccma.h.export;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.dialog.export.ExportProgressDialogs;
import bratenia.ccma.profiler.dialog.export.pdata.PDataExporter;
import bratenia.ccma.profiler.dialog.export.pdata.PDataResult;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;
import bratenia.utils.persist.RecordWriter;
import bratenia.utils.persist.RecordWriter.Format;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import javafx.scene.text.Font;

/**
 * Exports the profiled data, optionally together with a metadata file for the combined export.
 */
public final class ExportPDataTask extends BaseCommand
{
   private final AppController controller;
   /**
    * Set only by the constructor. When true, the combined-export license is also required, the
    * metadata file is written and showResult uses the plural output message that names only the
    * folder.
    */
   private boolean combined;

   /**
    * Constructor.
    * @param controller The application controller.
    * @param combineAll True indicates that the data should also get combined.
    */
   public ExportPDataTask(final AppController controller, final boolean combineAll)
   {
      super(false, false);

      if (controller == null) throw new IllegalArgumentException("received null parameter");

      this.controller = controller;
      this.combined = combineAll;
   }

   @Override
   public void run()
   {
      FxThreads.assertThread(false);

      super.run();

      // Starts as NO_OP so the finally block can call close unconditionally, even when no export
      // dialog result was obtained.
      DelayDialog delayDialog = DelayDialog.NO_OP;

      try
      {
         // Paired with endOperation in the finally block under the same key, so the operation is
         // ended whether the export completes, is cancelled or throws.
         this.controller.getProjectState().beginOperation(this.getClass().getName());

         //Check the license first.
         if (!Activation.getInstance().canSaveProfiler() ||
               this.combined && !Activation.getInstance().canExportDm())
         {
            // Marking the command silent makes the next step skip the export dialog, so result
            // stays null and the cancelled status message is shown.
            UnlicensedFeatureDialogs.showUnlicensedFeature(this.controller.getParentWindow());
            setSilent(true);
         }

         // Null when silenced by the license check or when the export dialog returns no result;
         // both cases end in the else branch.
         final PDataResult result = this.isSilent() ? null : new PDataExporter(this.controller, this.combined).showDialog();

         if (result != null)
         {
            final ImmutableSet<Path> dmPaths;

            // Created only once there is something to export; its cancel action is checked
            // afterwards to suppress the metadata and the result report.
            delayDialog = DelayDialog.create(ProfilerMessages.singular(ProfilerMessages.exportPDataDelayDialogText$),
                  this.controller.getParentWindow(),
                  DelayDialog.ButtonKind.CANCEL,
                  true);
            // The returned set is the failed paths (the failedItems of showResult); null means the
            // export as a whole failed.
            dmPaths = ExportProgressDialogs.runExport(result, delayDialog);

            // A cancelled export writes no metadata, even though part of the data may already be
            // on disk.
            if (this.combined && !delayDialog.getCancelAction().isSet())
            {
               this.writeMetadata(result);
            }

            if (!delayDialog.getCancelAction().isSet())
            {
               // Closed before the result dialog is shown; finally closes it again, so close runs
               // twice on this path.
               delayDialog.close();

               final boolean success = dmPaths != null;
               // Example: 5 source paths with 2 failed paths gives 3; a null set gives success
               // false and a count of 0.
               final int successCount = !success ? 0 : result.getSourcePaths().length - dmPaths.size();

               showResult(
                  this.controller,
                  success,
                  successCount,
                  dmPaths,
                  result.getOutputPath());
            }
         }
         else
         {
            // Reached both for a license refusal and for a dismissed export dialog, so the status
            // bar reads as cancelled in either case.
            this.controller.getStatusBar().setMessage(ProfilerMessages.exportPDataCancelledStatusBarText$);
         }
      }
      finally
      {
         delayDialog.close();
         this.controller.getProjectState().endOperation(this.getClass().getName());
      }
   }

   /**
    * Generates and writes the metadata file for the passed-in data export result.
    * @param result The results data representation returned by the export dialog.
    */
   private void writeMetadata(final PDataResult result)
   {
      // Throws NullPointerException for a null result before any file is touched.
      Preconditions.checkNotNull(result);

      boolean success = false;
      boolean fileCreated = false;

      Path target = result.getOutputPath();
      RecordWriter.Format outputFormat = Format.CSV;
      // The metadata file goes into the parent directory of the export output, under the
      // exporter's fixed file name, replacing any file already there.
      Path metadataPath = target.getParent().resolve(PDataExporter.METADATA_FILE_NAME);

      try
      {
         // Whether a byte order mark is written comes from the tabular-output preference.
         try (final OutputStream stream = Files.newOutputStream(metadataPath);
               final RecordWriter writer = RecordWriter.create(
                     stream,
                     outputFormat,
                     Prefs.getBoolean("platform.output.tabular.writebom")))
         {
            // Set as soon as the stream is open, so the finally block knows a file exists that may
            // need removing.
            fileCreated = true;

            //Metadata type.
            writer.writeField(ProfilerMessages.exportPDataMetadataTypeOutput$);
            // Layout: a type record, a date record, a three-column header, then one row per
            // source.
            writer.endRecord();

            //Generation date.
            writer.writeField(ProfilerMessages.exportPDataDateOutput$);
            // Uses Date.toString, so the format follows the JVM default time zone rather than a
            // fixed pattern.
            writer.writeField(new Date().toString());
            writer.endRecord();

            //Header for the data oriented metadata.
            writer.writeField(ProfilerMessages.exportPDataSampleCol$);
            writer.writeField(ProfilerMessages.exportPDataDmMetaClassCol$);
            writer.writeField(ProfilerMessages.exportPDataDmMetaCorFactorCol$);
            writer.endRecord();

            // Sort the paths so the rows come out in a stable order.
            final SortedSet<Path> sorted = new TreeSet<>((path1, path2) ->
               StringUtils2.compareVersions(path1.toString(), path2.toString()));

            sorted.addAll(Arrays.asList(result.getSourcePaths()));

            //Data rows.
            boolean absLibPaths = !FileUtils.shareDirectory(sorted);

            // When all sources share a directory (per FileUtils.shareDirectory), only bare file
            // names are written; otherwise every row holds an absolute path.
            for (final Path source : sorted)
            {
               writer.writeField(absLibPaths ? source.toAbsolutePath().toString() : FileUtils.fileName(source).toString());
               writer.writeField(""); //Class is left blank.
               // Every row gets the same correction factor of 1.0 and an empty class column for
               // later editing.
               writer.writeField("1.0"); //Correction factor.
               writer.endRecord();
            }

            // Set before the resources close. An IOException thrown while closing still reaches
            // the catch below and resets it.
            success = true;
         }
      }
      catch (final IOException ex)
      {
         // Also reached when only the close fails after all rows were written. The failure is
         // logged and not rethrown, so the export result reported by run is unaffected.
         success = false;
         Log.logWithThrowable("ERROR: unexpected problem exporting " + metadataPath, ex);
      }
      finally
      {
         // Deletes a partial file only if this method opened it; if opening failed, nothing is
         // deleted.
         if (!success && fileCreated)
         {
            FileUtils.delete(metadataPath);
         }
      }
   }

   /**
    * Dispatches the dialog up to the associated parent window and shows a message to the status bar.
    * @param controller The application controller associated with the parent window.
    * @param success True if operation did not fail.
    * @param successCount The count of dm files which got saved.
    * @param failedItems The dm files which could not be saved.
    * @param dmFolderPath The output path of the export.
    */
   private void showResult(final AppController controller,
                           final boolean success,
                           final int successCount,
                           final ImmutableSet<Path> failedItems,
                           final Path dmFolderPath)
   {
      // Posts the status bar update to the FX thread, while the dialogs below are shown from the
      // calling thread.
      FxThreads.runLater(() ->
      {
         final StatusBar statusBar = this.controller.getStatusBar();

         if (success)
         {
            statusBar.setMessage(ProfilerMessages.exportPDataSucceededStatusBarText$);
         }
         else
         {
            statusBar.setMessage(ProfilerMessages.exportPDataFailedStatusBarText$);
         }
      });

      if (success)
      {
         final String msgText;
         final int failedCount = failedItems.size();

         // Build out the original part of the message, pluralize if necessary.
         msgText = ProfilerMessages.pluralize(ProfilerMessages.exportPDataSuccessDialogText$, (successCount + failedCount) > 1);
         // Example: 3 saved and 2 failed formats the message with 3 and 5.
         String message= StringUtils2.format(msgText, successCount,successCount + failedCount);

         // Display a sub-list of files that failed to get exported.
         if (failedCount > 0)
         {
            message += "\n\n" + ProfilerMessages.exportPDataSuccessDialogSomeFailedText$;

            //Add a few of the entries
            int count = 0;
            for (final Path failedPath : failedItems)
            {
               count++;
               // Each path is elided to fit a width of 350.0 measured with the default font size.
               message += ("\n   " + FileUtils.elide(failedPath.toString(), 350.0, Font.font(Sizes.DEFAULT_FONT_SIZE)) + "   ");
               if ((count >= 2) &&
                    (failedItems.size() != 3))
               {
                  //List two entries, or all three when exactly three failed.
                  break;
               }
            }

            // Example: with 4 failed, the loop stops after 2, and this adds a line reporting 2
            // more. With exactly 3 failed, all 3 are listed and no extra line is added.
            if (failedItems.size() > count)
            {
               message += ("\n   " +
                     ProfilerMessages.printf(ProfilerMessages.exportPDataSuccessDialogMoreFailedText$,
                           failedItems.size() - count));
            }
         }

         // The combined message gives only the output folder as a URI; the single message also
         // names the output file.
         if (this.combined)
         {
            message += "\n\n" +
                  ProfilerMessages.printf(
                        ProfilerMessages.plural(ProfilerMessages.exportPDataSuccessDialogOutputText$),
                        dmFolderPath.getParent()
                              .toAbsolutePath()
                              .toUri()
                              .toString());
         }
         else
         {
            message += "\n\n" +
                  ProfilerMessages.printf(
                        ProfilerMessages.singular(ProfilerMessages.exportPDataSuccessDialogOutputText$),
                        FileUtils.fileName(dmFolderPath),
                        dmFolderPath.getParent()
                              .toAbsolutePath()
                              .toUri()
                              .toString());
         }

         // A warning icon is shown when any file failed, even though the overall export counts as
         // a success.
         Dialogs.showMessage(
            controller.getParentWindow(),
            message,
            ProfilerMessages.exportPDataSuccessDialogTitle$,
            failedCount > 0 ? Dialogs.WARNING : Dialogs.INFORMATION,
            true);
      }
      else
      {
         // Reached when runExport returned null; no file list or output location is shown.
         Dialogs.showMessage(
            controller.getParentWindow(),
            ProfilerMessages.exportPDataErrorDialogText$,
            ProfilerMessages.exportPDataErrorDialogTitle$,
            Dialogs.WARNING,
            true);
      }
   }
}
