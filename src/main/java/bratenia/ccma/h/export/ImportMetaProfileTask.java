/*
 * Imports a metaprofile from a CNX file chosen by the user and copies it into the project's
 * current metaprofile. run requires a loaded spectrum and brackets its work with beginOperation
 * and endOperation under sigil. It calls chooseInputPath, readMetaProfile and applyMetaProfile in
 * turn, and the silent flag skips the later steps once the license check fails or the chooser is
 * cancelled. The finally block uses the loaded and changed flags to pick the success, neutral or
 * error dialog.
 */
package bratenia.ccma.h.export;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.CommandInvoker;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import java.nio.file.Path;

/**
 * Lets the user pick a metaprofile file and copies it into the current metaprofile.
 */
public final class ImportMetaProfileTask extends BaseCommand
{
   private final AppController controller;
   /**
    * Used both as the project operation key and as the flag name set on the current metaprofile
    * while it is being overwritten.
    */
   private final String sigil = this.getClass().getName();

   /**
    * Constructor.
    * @param controller The application controller.
    */
   public ImportMetaProfileTask(final AppController controller)
   {
      super(false, true);

      if (controller == null) throw new IllegalArgumentException("received null parameter");

      this.controller = controller;
   }

   @Override
   public void run()
   {
      super.run();

      FxThreads.assertThread(false);

      final ParentWindow parent = this.controller.getParentWindow();
      final StatusBar statusBar = this.controller.getStatusBar();
      final ProjectState project = this.controller.getProjectState();

      // Thrown before the try block, so no operation is begun and endOperation is not needed.
      if (project.getSpectrum() == null)
      {
         throw new IllegalStateException("Can't import an metaprofile with no spectrum loaded!");
      }

      // loaded becomes true only after the metaprofile was applied; changed records whether it
      // differed from the current one.
      boolean loaded = false;
      boolean changed = false;
      DelayDialog delayDialog = DelayDialog.NO_OP;

      try
      {
         project.beginOperation(this.sigil);

         if (Activation.getInstance().isUnlicensed())
         {
            UnlicensedFeatureDialogs.showUnlicensedFeature(this.controller.getParentWindow());
            this.setSilent(true);
         }

         Path input = null;

         if (!this.isSilent())
         {
            input = this.chooseInputPath();
         }

         // Input is null either when the command was silenced by the license check or when the
         // user cancelled the chooser.
         if (input == null)
         {
            this.setSilent(true);
         }
         else
         {
            if (!this.isSilent())
            {
               // The delay dialog covers only the file read and is closed before the copy.
               delayDialog = DelayDialog.create(ProfilerMessages.importMetaProfileDelayDialogText$, parent);
            }

            MetaProfile metaProfile = null;

            if (!this.isSilent())
            {
               metaProfile = this.readMetaProfile(input);
            }

            if (!this.isSilent())
            {
               // A null result is only logged; loaded stays false, so the finally block shows the
               // error dialog.
               if (metaProfile == null)
               {
                  Log.logObject("couldn't extract metaprofile");
               }
               else
               {
                  delayDialog.close();
                  changed = this.applyMetaProfile(metaProfile);
                  loaded = true;
               }
            }
         }
      }
      catch (final Exception ex)
      {
         // Any exception, including one thrown by applyMetaProfile, ends as the error dialog and
         // failure status message.
         Log.logWithThrowable("Unexpected exception: ", ex);
         loaded = false;
      }
      finally
      {
         delayDialog.close();

         // Silent runs show no dialog here; a cancelled chooser has already set its own status
         // message.
         if (!this.isSilent())
         {
            if (loaded)
            {
               if (changed)
               {
                  Dialogs.showMessage(
                     parent,
                     ProfilerMessages.importMetaProfileSuccessDialogText$,
                     ProfilerMessages.importMetaProfileSuccessDialogTitle$,
                     Dialogs.INFORMATION, true);
                  statusBar.setMessage(ProfilerMessages.importMetaProfileSucceededStatusBarText$);
               }
               else
               {
                  // Shown when the file matched the current metaprofile; the status bar is left
                  // unchanged.
                  Dialogs.showMessage(
                     parent,
                     ProfilerMessages.importMetaProfileNeutralDialogText$,
                     ProfilerMessages.importMetaProfileNeutralDialogTitle$,
                     Dialogs.INFORMATION, true);
               }
            }
            else
            {
               Dialogs.showMessage(
                  parent,
                  ProfilerMessages.importMetaProfileErrorDialogText$,
                  ProfilerMessages.importMetaProfileErrorDialogTitle$,
                  Dialogs.WARNING,
                  true);
               statusBar.setMessage(ProfilerMessages.importMetaProfileFailedStatusBarText$);
               this.setSilent(true);
            }
         }

         project.endOperation(this.sigil);
      }
   }

   /**
    * Prompts the user for the metaprofile file to import.
    * @return The chosen path; Null if the user cancelled the prompt.
    */
   private Path chooseInputPath()
   {
      final CommandInvoker invoker = this.controller.getInvoker();
      final StatusBar statusBar = this.controller.getStatusBar();

      // Only checked when assertions are enabled.
      assert invoker.isOnCommandThread() : "run me with CommandInvoker!";

      FxThreads.assertThread(false);

      final FileChooser2 fileChooser = new FileChooser2(this.controller.getWindow());

      fileChooser.setTitle(ProfilerMessages.importMetaProfileFileChooserTitle$);
      // The chooser offers only the CNX filter; readMetaProfile still checks the format, because
      // the filter does not guarantee it.
      fileChooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);

      final Path chosen = fileChooser.showOpenDialog(this.controller.getParentWindow());

      if (chosen == null)
      {
         // Cancelling silences the command, so run shows no dialog afterwards.
         this.setSilent(true);
         statusBar.setMessage(ProfilerMessages.importMetaProfileCancelledStatusBarText$);
      }

      return chosen;
   }

   /**
    * Reads the metaprofile stored in the given file.
    * @param path The file to read.
    * @return The metaprofile; Null if the path is null or not a CNX file.
    */
   private final MetaProfile readMetaProfile(final Path path)
   {
      MetaProfile metaProfile = null;

      // A null path or a file that FileFormat.CNX does not match yields null without reading
      // anything.
      if (path != null && FileFormat.CNX.matches(path))
      {
         metaProfile = CnxFile.readMetaprofile(path);
         if (metaProfile != null)
         {
            // Called before the metaprofile is returned, so run never copies an uninitialized one.
            metaProfile.initialize();
         }
      }

      return metaProfile;
   }

   /**
    * Copies the imported metaprofile into the project's current metaprofile.
    * @param imported The metaprofile read from the file.
    * @return True if the imported metaprofile differed from the current one.
    */
   private final boolean applyMetaProfile(final MetaProfile imported)
   {
      if (imported == null)
      {
         throw new IllegalArgumentException();
      }

      final ProjectState project = this.controller.getProjectState();
      final MetaProfile current = project.getMetaProfile();

      if (current == null)
      {
         throw new IllegalStateException();
      }

      // Computed before copyFrom, by comparing the imported metaprofile with the current state.
      final boolean changed = !imported.equals(current);

      try
      {
         // The sigil flag is cleared in finally even if copyFrom throws. The project is still
         // marked modified when the profiles differed, even if the copy was partial.
         current.setFlag(this.sigil, true);
         current.copyFrom(imported);
      }
      finally
      {
         if (changed)
         {
            project.setModified(true);
         }

         current.setFlag(this.sigil, false);
      }

      return changed;
   }
}
