package bratenia.ccma.batch.wizard;

import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.utils.fxthread.FxThreads;

import java.util.SortedSet;

/**
 * Wizard that allows a user to choose the set of files, operation, and parameters for a series of batch edit operations.
 *
 */
public final class BatchEditWizard extends Wizard {

  /** Constructs a wizard and initializes the steps for an editing of the set of source profiles.
   * 
   * @param controller App that is initiating the wizard
   * @param allCompounds Set representing all compounds available to the compound source step.
   */
  public BatchEditWizard(AppController controller, SortedSet allCompounds) {

    super(new BatchSettings(), ProfilerMessages.batchEditWizardTitle$, false, controller.getStage());

    final BatchEditWizard thisWizard = this;
    
    // Make a new edit wizard.  We are an "edit wizard" (i.e. not auto-fit)
    BatchSettings settings = (BatchSettings)getResult();
    settings.setOperation(BatchSettings.EditOperation.STAR);

    // Normal workflow
    FxThreads.runAndWaitSafely(() -> {
      addStep(new ChooseFilesStep(controller, thisWizard, false));
      addStep(new ChooseOperationStep(thisWizard));
      addStep(new ClearOperationPage(thisWizard));
      addStep(new CompoundSourceStep(controller, thisWizard, allCompounds));
      addStep(new FitOptionsStep(thisWizard));
      addStep(new SummaryStep(thisWizard));
    });
  }
}
