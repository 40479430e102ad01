/*
 * Lets the user pick files or folders, scans them in the background for CNX files, and records
 * both the chosen paths and the scan result in the wizard's BatchSettings. A pick in the chooser
 * stores the paths and starts a FileScanTask, whose onFinished writes the found files (or clears
 * both lists on cancel) back into the settings. Settings changes and wizard change events both
 * lead to refreshState, which syncs the chooser with the settings, marks the step complete and
 * sets the status line.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.state.StateListener;
import bratenia.ccma.status.FileChooserControl;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.BackgroundTask;
import bratenia.ccma.wizard.ui.ChangeHandler;
import bratenia.ccma.wizard.ui.Refreshable;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.utils.file.FileFilter;

import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Prompt for the files to be processed.
 *
 */
final class ChooseFilesStep extends WizardStep {

  private final FileChooserControl chooser;
  private final boolean autoFit;
  /**
   * Starts true so refreshState shows no status until the user has picked files at least once,
   * rather than an error for an empty selection.
   */
  private boolean launched = true;
  /**
   * Kept so unbindListeners can remove the same listener instances that bindListeners added.
   */
  private StateListener chosenListener;
  private ChangeHandler cnxListener;

  /**
   * Construct for given controller and wizard.
   *
   * @param controller Controller for the window.
   * @param wizard     Parent wizard.
   * @param autoFit    True if creating an auto-fit operation; false if editing.
   */
  public ChooseFilesStep(final AppController controller, final Wizard wizard,
                         final boolean autoFit) {
    super("chooseFilesStep", wizard, (autoFit) ? ProfilerMessages.batchAutoFitWiz1Summary$ :
        ProfilerMessages.batchEditWiz1Summary$);
    Preconditions.checkNotNull(controller);
    this.autoFit = autoFit;

    String title = (autoFit) ? ProfilerMessages.batchAutoFitWiz1SourceChooserTitleText$ :
        ProfilerMessages.batchEditWiz1SourceChooserTitleText$;
    FileChooser2 cnxChooser = new FileChooser2(controller.getWindow());
    cnxChooser.setTitle(title);
    // Only the CNX filter is offered in the dialog; the background scan filters again using the
    // CNX format's extensions.
    cnxChooser.getExtensionFilters().add(FileChooser2.CNX_FILTER);

    chooser = new FileChooserControl(title, cnxChooser, FileChooserControl.ChooserMode.MULTI_OPEN);
    addChooser();
    bindListeners();
    // Runs after the listeners are bound so the chooser shows any chosen files already held in the
    // settings.
    refreshState();
  }

  @Override
  protected void dispose() {
    unbindListeners();
  }

  private void addChooser() {
    getChildren().add(chooser);
  }

  private void bindListeners() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();

    chooser.setOnFilesChosen(event -> {
      final Path[] paths = chooser.getPaths().toArray(new Path[] { });
      settings.setChosenFiles(paths);
      // From here on refreshState reports scan results in the status line.
      launched = false;

      // The scan result reaches this step only through the settings, whose change fires
      // chosenListener and so refreshState.
      getWizard().getRunner().execute(new FileScanTask(paths));
    });

    chosenListener = event -> refreshState();
    // Listens only to the chosen-file and CNX-file properties, so other settings changes do not
    // refresh this step.
    settings.addListener(chosenListener, BatchSettings.PropertyKey.CHOSEN_FILES,
        BatchSettings.PropertyKey.CNX_FILES);

    cnxListener = new Refreshable() {
      @Override
      public void refresh() {
        refreshState();
      }
    };
    addChangeHandler(cnxListener);
  }

  private void unbindListeners() {
    chooser.setOnFilesChosen(null);
    ((BatchSettings) getWizard().getResult()).removeListener(chosenListener);
    removeChangeHandler(cnxListener);
  }

  private void refreshState() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    // True whenever at least one path was chosen, whatever the scan found; it only picks between
    // the two error messages.
    final boolean allProfiled = settings.getChosenFiles().length > 0;
    final boolean cnxFound = settings.getCnxFiles().size() > 0;
    final List<Path> chosen = Arrays.asList(settings.getChosenFiles());
    // The chooser is rewritten only when it differs from the settings: chooser [a,b] against
    // settings [b,a] is left alone, while [a] against [a,b] is cleared and refilled.
    if (chooser.getPaths().size() != chosen.size() || !chooser.getPaths().containsAll(chosen)) {
      chooser.getPaths().clear();
      chooser.getPaths().addAll(chosen);
    }
    chooser.setDisable(isBusy());

    // The wizard can move on only once the scan has found at least one CNX file.
    setComplete(cnxFound);
    if (!isBusy() && !launched) {
      if (cnxFound) {
        final int count = settings.getCnxFiles().size();
        String msg;
        // One file uses the singular text; for example, 3 files use the plural text formatted with
        // 3.
        if (count == 1) {
          msg = ProfilerMessages.singular((autoFit) ?
              ProfilerMessages.batchAutoFitWiz1SomeCNXChosenMsg$ :
              ProfilerMessages.batchEditWiz1SomeCNXChosenMsg$);
        } else {
          msg = ProfilerMessages.printf(ProfilerMessages.plural((autoFit) ?
                  ProfilerMessages.batchAutoFitWiz1SomeCNXChosenMsg$ :
                  ProfilerMessages.batchEditWiz1SomeCNXChosenMsg$), count);
        }
        showStatus(msg, IconLabel.Status.OK);
      } else {
        final String msg = (allProfiled) ? ProfilerMessages.batchEditWiz1NoCNXChosenMsg$ :
            ProfilerMessages.batchEditWiz1NoFilesChosenMsg$;
        showStatus(msg, IconLabel.Status.ERR);
      }
    } else {
      // Clears the status while a scan is running or before the first pick.
      setStatusMessage((IconLabel.StatusMessage) null);
    }
  }

  private class FileScanTask extends BackgroundTask {

    protected FileScanTask(final Path[] paths) {
      super(ChooseFilesStep.this, paths, new FileFilter(FileFormat.CNX.getExtensions()));
    }

    @Override
    protected String getDelayMessage() {
      return ProfilerMessages.batchEditWiz1ScanningDelayMsg$;
    }

    @Override
    protected void onFinished() {
      final BatchSettings settings = (BatchSettings) getStep().getWizard().getResult();
      if (!isCancelled()) {
        // Completed scan stores the CNX files found under the chosen paths.
        settings.setCnxFiles(getFoundFiles());
      } else {
        // On cancel both lists are reset, which through chosenListener also empties the chooser
        // and leaves the step incomplete.
        settings.setChosenFiles((Path[]) null);
        settings.setCnxFiles((Set<Path>) null);
      }
    }

  }

}
