/*
 * Wizard step that fixes which compounds a batch edit touches, offering only the choice of every
 * compound profiled in each file. The constructor copies the given set, builds the view, wires the
 * radio button and a listener on the shared BatchSettings, then fires the button so the settings
 * hold ALL_PROFILED and the compounds before the first refreshState. Later changes to the
 * operation or the compound source re-run refreshState, which updates the summary label and marks
 * the step complete only while all profiled compounds are chosen; dispose removes both hooks.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Set;
import java.util.SortedSet;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * Choose the compounds the operation applies to: in each file, the compounds profiled in it.
 */
final class CompoundSourceStep extends WizardStep {

  private final Label operationLabel = new Label();
  private final RadioButton allProfiledButton = new RadioButton(ProfilerMessages.batchEditWiz3allProfiledChoice$);
  private final Set<CompoundKey> profiled;
  private StateListener listener;

  /**
   * Construct for the given controller and wizard.
   *
   * @param controller Controller for the window.
   * @param wizard     Parent wizard.
   * @param sourceSet  The profiled compounds.
   */
  public CompoundSourceStep(final AppController controller, final Wizard wizard, final SortedSet sourceSet) {
    super("compoundSourceStep", wizard, ProfilerMessages.batchEditWiz3Summary$);
    Preconditions.checkNotNull(controller);
    // The raw set is cast unchecked to CompoundKey and copied, so later changes to the caller's
    // set do not reach the settings.
    profiled = ImmutableSortedSet.copyOf((SortedSet<CompoundKey>) sourceSet);

    // Inside a ToggleGroup, firing a radio button that is already selected leaves it selected
    // instead of clearing it.
    new ToggleGroup().getToggles().add(allProfiledButton);
    final VBox contents = new VBox(Sizes.em(1.5), operationLabel, allProfiledButton);
    contents.setAlignment(Pos.CENTER_LEFT);
    contents.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
    getChildren().add(contents);

    bindListeners();
    // Must come after bindListeners: firing runs the action handler, which writes the source and
    // the compounds into the settings.
    allProfiledButton.fire();
    refreshState();
  }

  @Override
  protected void dispose() {
    // Clearing the handler and removing the listener stops the shared settings from calling
    // refreshState on this step once it is disposed.
    allProfiledButton.setOnAction(null);
    ((BatchSettings) getWizard().getResult()).removeListener(listener);
  }

  private void bindListeners() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();

    allProfiledButton.setOnAction(event -> {
      settings.setCompoundSource(BatchSettings.ALL_PROFILED);
      settings.setCompounds(profiled);
    });

    listener = event -> refreshState();
    settings.addListener(listener, BatchSettings.PropertyKey.EDIT_OPERATION,
        BatchSettings.PropertyKey.COMPOUND_SRC);
  }

  private void refreshState() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();

    // An operation with no case here leaves the label's previous text.
    switch (settings.getOperation()) {
      case AUTO_FIT:
        operationLabel.setText(ProfilerMessages.batchEditWiz3FitSummaryString$);
        break;
      case STAR:
        operationLabel.setText(ProfilerMessages.batchEditWiz3StarSummaryString$);
        break;
      case PIN:
        operationLabel.setText(ProfilerMessages.batchEditWiz3PinSummaryString$);
        break;
      case COLOR:
        operationLabel.setText(ProfilerMessages.batchEditWiz3ColorSummaryString$);
        break;
      case SCALE_CONC:
        operationLabel.setText(ProfilerMessages.batchEditWiz3ScaleSummaryString$);
        break;
      case CLEAR:
        operationLabel.setText(ProfilerMessages.batchEditWiz3ClearSummaryString$);
        break;
    }

    allProfiledButton.setSelected(settings.isAllProfiled());
    setComplete(settings.isAllProfiled());
  }

}
