package bratenia.ccma.compound3;

import bratenia.ccma.common.app.window.SaveFileTask;
import bratenia.ccma.common.app.window.WindowContext;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.peak.commands.ComputeDetailsCommand;
import bratenia.ccma.customizer.prompts.AuthorNamePrompt;
import bratenia.ccma.customizer.state.CompoundSaveTask;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;

import javafx.scene.control.ButtonType;

/**
  * Saves the customizer's compound to a file.
  *
  * <p> If the compound needs saving, the user is first offered to compute its details,
  * and asked for an author name if the compound has no valid one.
  **/
public final class SaveCompoundFileTask extends SaveFileTask {

   /**
    Allocates a file-save task.
    
    @param _window the document.
    @param _saveAs true to do a save as or false for a simple save.
    **/
   public SaveCompoundFileTask(final Document _window, final boolean _saveAs) {
      super(_window, _saveAs);
   }
   
   @Override
   protected String getDelayDialogText() {
      return UiStrings.saveCompoundFileDelayDialogText$;
   }
   
   @Override
   protected Path chooseSavePath() {
      final Document window = getWindow();
      final DocumentState state = window.getState();

      // Save-needed is set by an interactive compound import.
      if (state.isSaveNeeded()) {

         // Offer to compute the details.
         final String yes = ButtonType.YES.getText();
         // askChoice returns the text of the chosen button; No is listed first.
         if (yes.equals(Dialogs.askChoice(
                     getWindow().getParentWindow(), UiStrings.saveCompoundFileAskDetailsDialogText$, UiStrings.saveCompoundFileAskDetailsDialogTitle$,
                     Dialogs.QUESTION_ICON, true, ButtonType.NO.getText(), yes))) {
            final ComputeDetailsCommand cmd = new ComputeDetailsCommand(window, false);
            window.pushCommand(cmd);
            // The command's silent state is carried over, so cancelling the details computation
            // also cancels the save.
            this.setSilent(cmd.isSilent());
         } 
         // The flag is cleared only when not cancelled, so the next save asks again.
         if (!isSilent()) {
            state.setSaveNeeded(false);
         }
      }
      
      if (!isSilent()) {
         promptAuthorName();
      }
      
      // A null path means the save was cancelled.
      return isSilent() ? null : super.chooseSavePath();
   }
   
   @Override
   protected FileChooser2 createFileChooser(final Path _initialPath) {
      FileChooser2 fileChooser = new FileChooser2(getWindow().getStage());
      fileChooser.setInitialPath(_initialPath);
      fileChooser.setTitle(UiStrings.saveCompoundFileFileChooserTitle$);
      fileChooser.getExtensionFilters().add(FileChooser2.ALL_FILES);
      fileChooser.setSelectedFilter(FileChooser2.ALL_FILES);
      return fileChooser;
   }
   
   @Override
   protected Path withExtension(final Path _selectedPath) {
      return FileUtils.replaceExtension(_selectedPath, FileFormat.XCPD.getExtension(), FileFormat.CCA.getExtension());
   }
   
   @Override
   protected boolean saveTo(final Path _path) {
      FxThreads.assertThread(false);
      // Latch the saving time.
      final DocumentState state = getWindow().getState();
      // The timestamp is set before saveFile and stays set even if the save fails.
      state.getCompound().setTimestamp(System.currentTimeMillis());
      return new CompoundSaveTask(getWindow()).saveFile(_path);
   }
   
   protected Document getWindow() {
      // Calls super.getContext, not the override below, which returns this method's result;
      // calling getContext here would recurse without end.
      return (Document) super.getContext();
   }   
   
   @Override
   protected LicenseFeature getFeature() {
      return LicenseFeature.CUSTOMIZER_SAVE;
   }

   /**
    * Asks for an author name if the compound has no valid one, and replaces the compound
    * with a copy that carries the name.
    */
   private final void promptAuthorName() {
      final Document window = getWindow();
      final DocumentState state = window.getState();
      final Compound model = state.getCompound();
      
      if (!AuthorNamePrompt.isValidAuthor(model.getComment())) {
         
         final String authorName = new AuthorNamePrompt(window).getDialog().getResult();
         // A null result is a cancel; silent then skips the file chooser.
         setSilent(authorName == null);
         if (!isSilent()) {
            // The dialog must return a valid name; anything else is treated as a broken state.
            if (!AuthorNamePrompt.isValidAuthor(authorName)) {
               throw new IllegalStateException();
            }
            // The stored compound is not edited in place; a copy with the name is applied through
            // a pushed command.
            final Compound newModel = new Compound(model);
            newModel.setComment(authorName);
            
            final ComputeDetailsCommand cmd = new ComputeDetailsCommand(window, newModel);
            window.pushCommand(cmd);
            state.setModified(true);
         }
      }
   }
   
   @Override
   protected WindowContext getContext() {
      return this.getWindow();
   }

}
