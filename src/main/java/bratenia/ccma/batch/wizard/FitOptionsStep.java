/*
 * Wizard step holding the one auto-fit option, whether compounds already fitted are fitted again,
 * which it writes into the shared BatchSettings when the box is clicked. A settings listener
 * re-runs refreshState on changes to the operation or to that flag, so the step is included only
 * for AUTO_FIT and the box follows the stored value.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import javafx.scene.control.CheckBox;

/**
 * Options of the auto-fit: whether the compounds already fitted are fitted again. Other operations skip this step.
 */
final class FitOptionsStep extends WizardStep {

  private final CheckBox ignoreFitCheck = new CheckBox(ProfilerMessages.batchEditWiz4IgnoreFitCheckbox$);
  private StateListener listener;

  /**
   * Construct for the given wizard.
   *
   * @param wizard Parent wizard.
   */
  public FitOptionsStep(final Wizard wizard) {
    super("fitOptionsStep", wizard, ProfilerMessages.batchEditWiz4Summary$);
    getChildren().add(ignoreFitCheck);
    bindListeners();
    refreshState();
    // Always complete: the box has no invalid state.
    setComplete(true);
  }

  @Override
  protected void dispose() {
    ignoreFitCheck.setOnAction(null);
    ((BatchSettings) getWizard().getResult()).removeListener(listener);
  }

  private void bindListeners() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    ignoreFitCheck.setOnAction(event -> settings.setIgnoreFit(ignoreFitCheck.isSelected()));

    listener = event -> refreshState();
    settings.addListener(listener, BatchSettings.PropertyKey.EDIT_OPERATION,
        BatchSettings.PropertyKey.AUTO_FIT_IGNORE_FIT);
  }

  private void refreshState() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    // Excluded for every other operation, so the wizard passes over it.
    setIncluded(settings.getOperation() == BatchSettings.EditOperation.AUTO_FIT);
    ignoreFitCheck.setSelected(settings.isIgnoreFit());
  }

}
