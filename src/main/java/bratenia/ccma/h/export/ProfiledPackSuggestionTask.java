/*
 * Starts a compound export for the compounds of the current metaprofile. It builds an
 * ExportCompoundsTask with a fixed pack-name message and executes it through the controller, so
 * this command does no exporting itself.
 */
package bratenia.ccma.h.export;

import bratenia.ccma.tasks.ExportCompoundsTask;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.utils.command.BaseCommand;

import com.google.common.base.Preconditions;

/**
 * Starts a compound export for the compounds of the current metaprofile.
 */
public final class ProfiledPackSuggestionTask extends BaseCommand
{
   private final AppController controller;

   /**
    * Constructor.
    * @param controller The application controller.
    */
   public ProfiledPackSuggestionTask(final AppController controller)
   {
      super(false, false);

      Preconditions.checkNotNull(controller);
      this.controller = controller;
   }

   @Override
   public void run()
   {
      super.run();

      final MetaProfile metaProfile = this.controller.getProjectState().getMetaProfile();

      // Only checked when assertions are enabled; otherwise a null metaprofile fails at
      // getCompounds with a NullPointerException.
      assert metaProfile != null;

      // The export runs through the controller rather than inline, so this run returns once it has
      // been handed over.
      final ExportCompoundsTask exportCompoundsTask = new ExportCompoundsTask(
         this.controller,
         metaProfile.getCompounds(),
         ProfilerMessages.exportProfiledPackSuggPackName$);

      //Run the export task.
      this.controller.execute(exportCompoundsTask);
   }
}
