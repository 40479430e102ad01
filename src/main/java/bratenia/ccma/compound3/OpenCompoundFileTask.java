/*
 * Opens a compound into the document window, either by reading it from a chosen file or by taking
 * a ready-made Compound from the options under "compound.model". hasNoCompoundModel decides which
 * path is used, and the delay text, the initial path, the pre-open step and processPath all
 * consult it. Unless the task is silent, processPath puts the compound into the DocumentState and
 * marks new compounds as needing a save. The overridden context getters return the one Document
 * window and the option getters the one CompoundOptions, so the base class sees consistent
 * objects.
 */
package bratenia.ccma.compound3;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.OverlayOptions;
import bratenia.ccma.application.options.PreserveZoomOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.common.app.overlay.FileOpenTask;
import bratenia.ccma.app.overlay.OverlayAppContext;
import bratenia.ccma.common.app.window.WindowContext;
import bratenia.ccma.common.io.customizer.CustomizerReader;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.PeakCollection;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.Command;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;

/**
 * Opens a compound file into the customizer window.
 **/
public class OpenCompoundFileTask extends FileOpenTask {

   /**
    * Allocates a task for opening compound files with the given window as the parent to place
    * modal dialogs over. 
    * 
    * @param _window the window.
    * @param _options the options.
    */
   public OpenCompoundFileTask(final Document _window, final CompoundOptions _options) {
      super(_window, _options);
   }
   
   /**
    * Builds a task that skips the file read: its options carry a fresh Compound commented with the
    * default author and flagged as new, so processPath marks the document as needing a save.
    */
   public static OpenCompoundFileTask createForNewCompound(final Document _window) {
      
      // Start with an empty compound.
      final Compound compound = new Compound();
      compound.setComment(defaultAuthor());

      return new OpenCompoundFileTask(_window,
            new CompoundOptions(ImmutableMap.of(
                  "compound.model", compound,
                  "compound.new", Boolean.TRUE)));
      
   }
   
   protected Document getWindow() {
      return (Document) super.getAppContext();
   }
   
   protected CompoundOptions getOptions() {
      return (CompoundOptions) super.getOverlayOptions();
   }
   
   @Override
   protected String getDelayDialogText() {
      // Delay text is given only when a file will be read; with a supplied model the text is null.
      return getOptions().hasNoCompoundModel() ? UiStrings.openCompoundFileDelayDialogText$ : null;
   }
   
   @Override
   protected Path getInitialPath() {
      // With a supplied model the constant UNOPENED_PATH is returned instead of the base class's
      // initial path.
      return getOptions().hasNoCompoundModel() ? super.getInitialPath() : UNOPENED_PATH;
   }
   
   @Override
   protected Command createSaveCommand() {
      return new SaveCompoundFileTask(this.getWindow(), false);
   }

   @Override
   protected Command createWindowCommand() {
      return new CompoundWindowTask(getWindow(), false);
   }
   
   @Override
   protected FileChooser2 createFileChooser() {
      FileChooser2 fileChooser = new FileChooser2(getWindow().getStage());
      fileChooser.setTitle(UiStrings.openCompoundFileFileChooserTitle$);
      fileChooser.getExtensionFilters().add(FileChooser2.ALL_FILES);
      fileChooser.setSelectedFilter(FileChooser2.ALL_FILES);
      return fileChooser;
   }
      
   @Override
   protected boolean processPath(final Path _path) {
      Preconditions.checkNotNull(_path);
      boolean ok = false;

      // Without a compound model option the compound is read from the file.
      final CompoundOptions options = getOptions();
      final Compound compound = options.hasNoCompoundModel() ? openModel(_path) : options.getCompoundModel();
      // A silent run counts as success even when the read yields null; otherwise success needs a
      // compound.
      if (compound != null || isSilent()) {
         ok = true;
      }
      
      // The document state changes only on a non-silent success, so a silent run never touches it.
      if (!isSilent() && ok) {
         final DocumentState state = getWindow().getState();
         state.setCompound(compound);

         // New compounds need saving.
         if (options.isCompoundNew()) {
            state.setSaveNeeded(true);
         }
      }

      return ok;
   }

   /**
    * Reads the file with CustomizerReader and returns the result only if it is a Compound; any
    * other PeakCollection is logged and turned into null, which processPath treats as failure
    * unless the run is silent.
    */
   protected Compound openModel(final Path _path) {
      Preconditions.checkNotNull(_path);
      PeakCollection model = (PeakCollection) new CustomizerReader().read(_path);
      if (!(model instanceof Compound)) {
         Log.logObject("ERROR: customizer can't open that kind of  " + PeakCollection.class.getSimpleName());
         model = null;
      }
      return (Compound) model;
   }
   
   @Override
   protected void beforeOpen(final Path _path) {
      
      // Only a file-based open runs the base class's pre-open step; with a supplied model the
      // modified flag is cleared while the state is marked as loading.
      if (getOptions().hasNoCompoundModel()) {
         super.beforeOpen(_path);
      } else {
         final DocumentState state = getWindow().getState();
         state.setLoading(true);
         state.setModified(false);
         state.setLoading(false);
      }
      
   }
   
   @Override
   protected OverlayAppContext getAppContext() {
      return getWindow();
   }

   @Override
   protected OverlayOptions getOverlayOptions() {
      return getOptions();
   }

   @Override
   protected PreserveZoomOptions getZoomOptions() {
      return getOptions();
   }

   @Override
   protected WindowContext getContext() {
      return getWindow();
   }

   @Override
   protected DocumentOptions getDocumentOptions() {
      return getOptions();
   }

   /** Returns the default compound file author. */
   protected final static String defaultAuthor() {
      // The preference is returned as it is unless it equals the marker string. In that case the
      // author becomes the built-in name when authoring is activated, otherwise the user.name
      // system property, and an empty string if that property is absent.
      String author = Prefs.getString("customizer.compound.author");
      
      final String hardcodedDefault = "** use hardcoded default **";
      if (hardcodedDefault.equals(author)) {
         // Without a preference, use the built-in author name or the user's login name.
         if (Activation.getInstance().canAuthor()) {
            author = UiStrings.compoundDefaultBrateniaAuthorName$;
         } else {
            final String os = System.getProperty("user.name");
            if (os != null) {
               author = os;
            } else {
               author = "";
            }
         }
         assert !hardcodedDefault.equals(author);
      }
      
      return author;
   }
   
}
