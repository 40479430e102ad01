package bratenia.ccma.compound3;

import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.app.overlay.AddOverlayCommand;
import bratenia.ccma.common.importing.compound.CompoundImporter;
import bratenia.ccma.common.importing.compound.SelectIndexTask;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.common.io.xss.XssImporter;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.util.ExpressionUtils;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.customizer.prompts.PickFileTask;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;

import javafx.stage.FileChooser;

/**
 * Shows a file dialog for the user to select the file to import a compound into the customizer.
 */
public final class ImportCompoundFileTask extends OpenCompoundFileTask {

   /**
    * Allocates a task for importing compound files with the given window as the parent to place
    * modal dialogs over.
    *
    * @param _window the window.
    * @param _options the options; must not hold a compound model.
    */
   public ImportCompoundFileTask(final Document _window, final CompoundOptions _options) {
      super(_window, _options);
      // An options object that already holds a compound model is rejected with
      // IllegalArgumentException.
      Preconditions.checkArgument(_options.hasNoCompoundModel());
   }

   @Override
   protected FileChooser2 createFileChooser() {
      FileChooser2 fileChooser = new FileChooser2(getWindow().getStage());
      fileChooser.setTitle(UiStrings.importCompoundFileFileChooserTitle$);
      final FileChooser.ExtensionFilter containerFilter = FileChooser2.createFilter(UiStrings.importCompoundFileFileDialogChooserFilterText$, FileFormat.XSS.getExtension(), FileFormat.CCA.getExtension());
      fileChooser.getExtensionFilters().add(containerFilter);
      fileChooser.setSelectedFilter(containerFilter);
      return fileChooser;
   }

   @Override
   protected void beforeOpen(final Path _path) {
      Preconditions.checkNotNull(_path);
      final DocumentState state = getWindow().getState();
      // The modified flag is raised inside a loading bracket, and loading is false again
      // afterwards; keep these three calls in this order.
      state.setLoading(true);
      state.setModified(true);
      state.setLoading(false);
      // In silent mode no scale is asked for, so openModel finds scale null and imports nothing.
      if (!isSilent()) {
         // Ask for the spectrum that sets the scale.
         this.scale = pickScale();
      }
   }

   @Override
   protected boolean processPath(final Path _path) {
      boolean loaded = super.processPath(_path);
      
      // Overlay the spectrum chosen for the scale.
      if (importedPath != null && loaded) {
         final Document window = getWindow();
         window.execute(new AddOverlayCommand(window, importedPath));
      }      
      
      // Only an interactive, successful import sets save-needed; SaveCompoundFileTask checks this
      // flag to offer computing details.
      if (!isSilent() && loaded) {
         getWindow().getState().setSaveNeeded(true);
      }
      
      return loaded;
   }
   
   @Override
   protected String getDelayDialogText() {
      return UiStrings.importCompoundFileSimulatingText$;
   }
   
   @Override
   protected Compound openModel(final Path _path) {
      Preconditions.checkNotNull(_path);
      // scale is also null after a cancelled file pick or in silent mode.
      if (scale == null) {
         // The chosen spectrum couldn't be read, so there is nothing to import.
         return null;
      }
      Compound model = null;
      // Any other file type is logged and yields null.
      if (FileFormat.CCA.matches(_path)) {
         model = importCcaFile(_path, scale);
      } else if (FileFormat.XSS.matches(_path)) {
         model = importXssFile(_path, scale);
      } else {
         Log.logObject("Unrecognized import file type: " + FileUtils.fileName(_path));
      }      

      // Expressions are regenerated from the chosen scale only in interactive mode.
      if (model != null && !isSilent()) {
         // Regenerate expressions.
         ExpressionUtils.regenerateExpressions(scale, model);
      }
      
      return model;
   }
   
   /**
    @return the scale of the chosen spectrum, a default scale if none was chosen,
    or null if cancelled or the spectrum couldn't be read.
    **/
   private PeakList pickScale() {
      PeakList result = null;
      // Get file to import. This can be null in silent mode.
      final Path path = askForImportPath();
      if (!isSilent()) {
         // No file chosen without cancelling falls back to a default scale; a cancel has already
         // set silent, so result stays null.
         if (path == null) {
            result = PeakList.createDefault(800.0);
         } else {
            result = loadScale(path);
            if (result != null) {
               // Unreadable spectra leave importedPath unset, so processPath adds no overlay for
               // them.
               importedPath = path;
            }
         }
      }
      return result;
   }

   /**
    @param _path path of the cca to open.
    @param _scale the scale.
    @return the compound derived from the cca file, or null if none chosen (silent or not).
    **/
   private Compound importCcaFile(final Path _path, final PeakList _scale) {
      Preconditions.checkNotNull(_scale);
      Preconditions.checkNotNull(_path);
      final ParentWindow host = getWindow().getParentWindow();
      List<Integer> indices = CompoundImporter.readIndices(_path);
      // A null index list means there is nothing to import.
      if (indices == null) {
         return null;
      }

      Integer selectedIndex = null;

      // With one index it is used directly, with several the user picks one, and an empty list
      // passes -1 to loadCompound.
      final boolean singleCompound = indices.size() == 1;
      final boolean multipleCompounds = indices.size() > 1;
      if (singleCompound) {
         selectedIndex = indices.get(0);
      } else if (multipleCompounds) {
         // Multiple compounds, so let the user pick one; the delay dialog is closed meanwhile.
         final DelayDialog delayDialog = createDelayDialog(null); 
         delayDialog.close();

         // A null return value means the user cancelled the select dialog.
         selectedIndex = new SelectIndexTask(getWindow(), indices).getDialog().getResult();
         // Cancelling the pick sets silent, so this returns null and processPath skips the overlay
         // and the save-needed flag.
         if (selectedIndex == null) {
            setSilent(true);
         }
      } else {
         selectedIndex = -1;
      }

      Compound compound = null;
      if (selectedIndex != null) {
         // Add the peaks based on the selected compound index.
         // Here, we only show the delay dialog if the user picked a multi-compound.
         DelayDialog delayDialog = DelayDialog.NO_OP;
         // The single and empty cases keep NO_OP, so the close below can run on every path.
         if (multipleCompounds) {
            delayDialog = DelayDialog.create(getDelayDialogText(), host);
         }
         // The compound is built with the scale's magnet frequency.
         compound = CompoundImporter.loadCompound(_path, selectedIndex, _scale.getMagnetFreq());
         delayDialog.close();
      }
      return compound;
   }
   
   /**
    @param _path the file in question. Must end in .xss, .XSS
    @param _scale the scale.
    @return the Compound, or null if none.
    */
   private final Compound importXssFile(final Path _path, final PeakList _scale) {

      Preconditions.checkNotNull(_path);
      Preconditions.checkNotNull(_scale);
      final double magnetFreq = _scale.getMagnetFreq();

      // Creates a new Compound object from the imported XSS file.
      final XssImporter reader = new XssImporter();
      final Compound model = reader.loadCompound(_path, _scale);

      if (model != null) {
         // Set the name using the name of the XSS.
         model.setName(FileUtils.replaceExtension(
               FileUtils.fileName(_path).toString(), null, FileFormat.XSS.getExtension()));
         // The default author is stored in the comment, which the save task checks before asking
         // for an author name.
         model.setComment(defaultAuthor());
         // The importer must keep the scale's magnet frequency; this is checked only when
         // assertions are enabled.
         assert model.getMagnetFreq() == magnetFreq;
      }

      return model;
   }

   /** @param _path the spectrum file.
    * @return PeakList, null if none. */
   private final PeakList loadScale(final Path _path) {
      Preconditions.checkNotNull(_path);

      // Load the path as a spectrum (CNX file format) and parse it.
      final ParentWindow host = getWindow().getParentWindow();
      final DelayDialog delayDialog = DelayDialog.create(UiStrings.toggleOverlayDelayDialogText$, host);
      PeakList result = null;
      // Any RuntimeException from reading or parsing gives a null scale instead of propagating.
      try {
         result = new PeakList(CnxFile.readSpectrum(_path));
      } catch (final RuntimeException _e) { 
         // Wrong kind or corrupt spectrum files give no scale.
         result = null;
      } finally {
         // The delay dialog is closed on every path, including failures.
         delayDialog.close();
      }
      return result;
   }

   /**
    Gets the path of the spectrum to use as a scale.
    @return the chosen file, or null if none chosen or cancelled.
    */
   private final Path askForImportPath() {
      final PickFileTask pick = new PickFileTask(getWindow());
      if (pick.getDialog().isCancelled()) {
         // A cancel turns the task silent, which makes this return null whatever the dialog holds.
         setSilent(true);
      }
      return isSilent() ? null : (Path) pick.getResult();
   }

   private Path importedPath = null;
   private PeakList scale = null;
   
}
