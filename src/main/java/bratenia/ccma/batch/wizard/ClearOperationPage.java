/*
 * Wizard step that edits the clear options in the shared BatchSettings result and is included only
 * when the operation is CLEAR. An "all" radio selects every option and, through bindings, disables
 * the four checkboxes; an "only" radio enables them, and their states form the set. One handler on
 * all six controls writes the set to the settings and resyncs. A listener on CLEAR_OPERATIONS and
 * EDIT_OPERATION resyncs after outside changes. syncFromSettings drives inclusion, checkbox
 * states, the error message and completion, and dispose removes both the handlers and the
 * listener.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.fx.control.handler.BasicEventHandler;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;

import java.util.EnumSet;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

/**
 * Wizard page to allow the user to choose which of several operations to clear.
 *
 */

final class ClearOperationPage extends WizardStep {
  private final RadioButton clearAllRadio = new RadioButton(ProfilerMessages.batchEditWiz2aClearAllChoice$);
  private final RadioButton clearOnlyRadio = new RadioButton(ProfilerMessages.batchEditWiz2aClearOnlyChoice$);
  private final CheckBox fitCheck = new CheckBox(ProfilerMessages.batchEditWiz2aClearFitCheckbox$);
  private final CheckBox starsCheck = new CheckBox(ProfilerMessages.batchEditWiz2aClearStarsCheckbox$);
  private final CheckBox pinsCheck = new CheckBox(ProfilerMessages.batchEditWiz2aClearPinsCheckbox$);
  private final CheckBox colorsCheck = new CheckBox(ProfilerMessages.batchEditWiz2aClearColorsCheckbox$);
  /**
   * Kept so dispose can remove the same listener instance that attachListeners registered.
   */
  private StateListener refresher;

  /** Constructs a new wizard step to specify different clearing operations to perform.
   * @param wizard The wizard that owns this step
   */
  public ClearOperationPage(Wizard wizard) {

    super("chooseClearOperation", wizard, ProfilerMessages.batchEditWiz2aSummary$);
    
    // Listeners must be attached before the fire() below, or the initial selection would not reach
    // the settings.
    bindControls();
    attachListeners();
    syncFromSettings();
    
    ToggleGroup group = new ToggleGroup();
    group.getToggles().addAll(clearAllRadio, clearOnlyRadio);
    // fire() selects the radio and raises its action event, so the handler stores all four options
    // and "clear all" becomes the starting state.
    clearAllRadio.fire();
  }

  /** {@inheritDoc} */
  @Override
  protected void dispose() {
    detachListeners();
  }

  /**
   * Lays out the four checkboxes in a two-column tile grid beside the "only" radio; while "all" is
   * selected they are disabled but keep their checked state.
   */
  private void bindControls() {

    // Configure dependent properties
    fitCheck.disableProperty().bind(clearAllRadio.selectedProperty());
    starsCheck.disableProperty().bind(clearAllRadio.selectedProperty());
    pinsCheck.disableProperty().bind(clearAllRadio.selectedProperty());
    colorsCheck.disableProperty().bind(clearAllRadio.selectedProperty());

    // checkboxes exist in a subordinate panel
    TilePane clearOptions = new TilePane(Sizes.em(2.0), Sizes.em(1.0), fitCheck, starsCheck, pinsCheck, colorsCheck);
    clearOptions.setTileAlignment(Pos.BASELINE_LEFT);
    clearOptions.setPrefColumns(2);

    VBox contents = new VBox(Sizes.em(3.0), clearAllRadio,
        new HBox(Sizes.em(2.0), clearOnlyRadio, clearOptions));
    contents.setAlignment(Pos.BASELINE_LEFT);
    // NEGATIVE_INFINITY is JavaFX's Region.USE_PREF_SIZE, so the box stays at its preferred size
    // instead of stretching.
    contents.setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);

    getChildren().add(contents);
  }

  private void attachListeners() {
    // Requires the wizard's result to be a BatchSettings; any other type throws ClassCastException
    // here.
    final BatchSettings settings = (BatchSettings)getWizard().getResult();

    // push control changes into the settings
    BasicEventHandler optionHandler = event -> {
      EnumSet<BatchSettings.ClearOption> tmpSet = EnumSet.noneOf(BatchSettings.ClearOption.class);
      // Only a selected "all" radio yields every option. Any other source, including the "only"
      // radio, builds the set from the checkboxes, e.g. fit and pins checked give {FIT, PIN} and
      // none checked give an empty set.
      if (((ActionEvent)event).getSource() == clearAllRadio && clearAllRadio.isSelected()) {
        tmpSet.addAll(EnumSet.allOf(BatchSettings.ClearOption.class));
      } else {
        // since all the logic to decide what you can click is in the binds,
        // we can just grab the state of all the controls
        if (fitCheck.isSelected()) { tmpSet.add(BatchSettings.ClearOption.FIT); }
        if (starsCheck.isSelected()) { tmpSet.add(BatchSettings.ClearOption.STAR); }
        if (pinsCheck.isSelected()) { tmpSet.add(BatchSettings.ClearOption.PIN); }
        if (colorsCheck.isSelected()) { tmpSet.add(BatchSettings.ClearOption.COLOR); }
      }
      settings.setClearOperations(tmpSet);
      // Called directly because setClearOperations fires no event when the set is unchanged, yet
      // the status still needs refreshing.
      syncFromSettings();
    };

    // radio buttons
    clearAllRadio.setOnAction(optionHandler);
    clearOnlyRadio.setOnAction(optionHandler);
    
    // checkboxes
    fitCheck.setOnAction(optionHandler);
    starsCheck.setOnAction(optionHandler);
    pinsCheck.setOnAction(optionHandler);
    colorsCheck.setOnAction(optionHandler);
    
    refresher = state -> syncFromSettings();
    // EDIT_OPERATION is included so the step's inclusion follows changes to the chosen operation.
    settings.addListener(refresher, BatchSettings.PropertyKey.CLEAR_OPERATIONS, BatchSettings.PropertyKey.EDIT_OPERATION);
  }

  private void detachListeners() {
    clearAllRadio.setOnAction(null);
    clearOnlyRadio.setOnAction(null);

    fitCheck.setOnAction(null);
    starsCheck.setOnAction(null);
    pinsCheck.setOnAction(null);
    colorsCheck.setOnAction(null);

    BatchSettings settings = (BatchSettings)getWizard().getResult();
    settings.removeListener(refresher);
  }


  private void syncFromSettings() {
    BatchSettings settings = (BatchSettings)getWizard().getResult();

    // this step only applies to the clear operation
    setIncluded(settings.getOperation() == BatchSettings.EditOperation.CLEAR );

    EnumSet<BatchSettings.ClearOption> selectedOps = settings.getClearOperations();

    // Checkboxes mirror the model only in "only" mode; under "all" they keep their old states, so
    // switching back to "only" reapplies the earlier picks.
    if (clearOnlyRadio.isSelected()) {
      // make my checkboxes reflect what's in the model
      fitCheck.setSelected(selectedOps.contains(BatchSettings.ClearOption.FIT));
      starsCheck.setSelected(selectedOps.contains(BatchSettings.ClearOption.STAR));
      pinsCheck.setSelected(selectedOps.contains(BatchSettings.ClearOption.PIN));
      colorsCheck.setSelected(selectedOps.contains(BatchSettings.ClearOption.COLOR));
    }
    IconLabel.StatusMessage msg = null;
    // An empty set shows an error and setComplete(false) marks the step incomplete.
    if (selectedOps.isEmpty()) {
      msg = new IconLabel.StatusMessage(ProfilerMessages.batchEditWiz2aNoClearOpsMsg$, IconLabel.Status.ERR);
    }
    setStatusMessage(msg);
    setComplete(!selectedOps.isEmpty());
  }
}
