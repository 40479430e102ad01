package bratenia.ccma.batch.wizard;

import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.fxthread.FxThreads;

import java.util.SortedSet;

/**
 * A wizard for a user to choose options for an auto-fit operation.
 *
 */
public class AutoFitWizard extends Wizard {

  /**  Constructs a wizard for auto-fit of a set of files
   * @param controller App controller that creates this wizard
   * @param sourceSet All currently profiled compounds available to fit with
   */
  public AutoFitWizard(AppController controller, SortedSet sourceSet) {
    super(new BatchSettings(), ProfilerMessages.batchAutoFitWizardTitle$, false, controller.getStage());

    final AutoFitWizard thisWizard = this;
    
    BatchSettings settings = (BatchSettings)getResult();
    settings.setOperation(BatchSettings.EditOperation.AUTO_FIT);

    // Add the steps on the FX thread
    FxThreads.runAndWaitSafely(() -> {
      addStep(new ChooseFilesStep(controller, thisWizard, true));
      addStep(new CompoundSourceStep(controller, thisWizard, sourceSet));
      addStep(new FitOptionsStep(thisWizard));
      addStep(new SummaryStep(thisWizard));

      BatchSettings beSettings = (BatchSettings)getResult();
      beSettings.setOperation(BatchSettings.EditOperation.AUTO_FIT);
    });
  }

  /** Gets the resulting settings, which must be for auto-fit (may be {@code null}). */
  public BatchSettings getSettings() {
    BatchSettings settings = (BatchSettings)super.showAndGetResult();

    if ((settings != null) && (settings.getOperation() != BatchSettings.EditOperation.AUTO_FIT)) {
      throw new IllegalStateException();
    }

    return settings;
  }
  
  @Override
  public WizardOutcome showAndGetResult() {
    return getSettings();
  }
  

}
