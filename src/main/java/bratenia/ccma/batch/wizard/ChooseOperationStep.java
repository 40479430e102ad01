/*
 * Lets the user pick one of five batch edit operations through radio buttons, with a color picker
 * and a scale field enabled only while their own option is selected. The step keeps its controls
 * and the wizard's result, a BatchSettings, in sync both ways. Control handlers write the
 * operation, color and scale into the settings, and a settings listener pushes changes back
 * through refreshFromModel. The constructor builds the layout, attaches listeners and then
 * refreshes, in that order, and dispose detaches every handler again.
 */
package bratenia.ccma.batch.wizard;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.dialogs.ui.color.ColorPicker;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.wizard.ui.Wizard;
import bratenia.ccma.wizard.ui.WizardStep;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.ui.fx.control.handler.BasicEventHandler;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.profiler.ProfilerMessages;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;

/**
 * Choose the edit operation to perform.
 *
 */
final class ChooseOperationStep extends WizardStep {

  /**
   * These five buttons are placed in one ToggleGroup in the constructor, so selecting one
   * deselects the others.
   */
  private final RadioButton starButton = new RadioButton(ProfilerMessages.batchEditWiz2starCheckbox$);
  private final RadioButton pinButton = new RadioButton(ProfilerMessages.batchEditWiz2PinCheckbox$);
  private final RadioButton colorButton = new RadioButton(ProfilerMessages.batchEditWiz2colorCheckbox$);
  private final RadioButton scaleConcButton = new RadioButton(ProfilerMessages.batchEditWiz2scaleConcCheckbox$);
  private final RadioButton clearButton = new RadioButton(ProfilerMessages.batchEditWiz2clearCheckbox$);
  private final ColorPicker colorPicker = new ColorPicker();
  private final NumberField scaleField = new NumberField(AppSettings.NUMBER_STYLE);
  /**
   * Both listeners are kept in fields so unbindListeners can remove the exact instances that were
   * registered.
   */
  private StateListener stepListener;
  private ChangeListener scaleTextListener;

  /**
   * Construct for the given wizard.
   *
   * @param wizard Parent wizard.
   */
  public ChooseOperationStep(final Wizard wizard) {
    super("chooseOperation", wizard, ProfilerMessages.batchEditWiz2Summary$);
    final ToggleGroup actionGroup = new ToggleGroup();
    actionGroup.getToggles().addAll(starButton, pinButton, colorButton, scaleConcButton,
        clearButton);

    // refreshFromModel runs last so the controls start from the current settings and completion is
    // computed once the fields hold values.
    buildLayout();
    bindListeners();
    refreshFromModel();
  }

  @Override
  protected void dispose() {
    unbindListeners();
  }

  private void buildLayout() {
    // Bindings rather than handlers keep each extra control's disabled state tied to its button
    // without further code.
    colorPicker.disableProperty().bind(Bindings.not(colorButton.selectedProperty()));
    scaleField.disableProperty().bind(Bindings.not(scaleConcButton.selectedProperty()));

    final GridPane grid = new GridPane();
    grid.setHgap(Sizes.em(3.0));
    grid.setVgap(Sizes.em(2.0));
    grid.getRowConstraints().addAll(new RowConstraints(Sizes.em(2.0)),
        new RowConstraints(Sizes.em(2.0)), new RowConstraints(Sizes.em(2.0)));

    grid.add(starButton, 0, 0);

    final HBox colorGroup = new HBox(Sizes.em(1.0), colorButton, colorPicker);
    // Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the group is capped at its
    // preferred width instead of stretching across the column.
    colorGroup.setMaxWidth(Double.NEGATIVE_INFINITY);
    colorGroup.setAlignment(Pos.CENTER_LEFT);

    grid.add(pinButton, 0, 1);
    grid.add(colorGroup, 0, 2);

    final HBox scaleGroup = new HBox(Sizes.em(1.0), scaleConcButton, scaleField);
    scaleField.setPrefColumnCount(5);
    scaleGroup.setMaxWidth(Double.NEGATIVE_INFINITY);
    // Baseline alignment lines up the radio button's label with the text in the field.
    scaleGroup.setAlignment(Pos.BASELINE_LEFT);
    grid.add(scaleGroup, 1, 0);

    grid.add(clearButton, 1, 1);

    grid.setMaxSize(Region.USE_PREF_SIZE, Region.USE_PREF_SIZE);
    grid.setPadding(new Insets(0.0, 0.0, 0.0, Sizes.em(1.0)));

    getChildren().add(grid);
  }

  private void bindListeners() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();
    // One handler serves all five buttons; it ignores the event source and reads which button is
    // selected, falling back to CLEAR when none of the first four is.
    final BasicEventHandler opHandler = actionEvent2 -> {
      BatchSettings.EditOperation operation;
      if (starButton.isSelected()) {
        operation = BatchSettings.EditOperation.STAR;
      } else if (pinButton.isSelected()) {
        operation = BatchSettings.EditOperation.PIN;
      } else if (colorButton.isSelected()) {
        operation = BatchSettings.EditOperation.COLOR;
      } else if (scaleConcButton.isSelected()) {
        operation = BatchSettings.EditOperation.SCALE_CONC;
      } else {
        operation = BatchSettings.EditOperation.CLEAR;
      }

      settings.setOperation(operation);
    };

    starButton.setOnAction(opHandler);
    pinButton.setOnAction(opHandler);
    colorButton.setOnAction(opHandler);
    scaleConcButton.setOnAction(opHandler);
    clearButton.setOnAction(opHandler);

    colorPicker.getModel().setOnColorChanged(
        event -> settings.setColor(colorPicker.getModel().getColor()));

    // Validation runs on every text change so the status line and completion update while typing,
    // but the amount only reaches the settings through the action handler below.
    scaleTextListener = new ChangeListener() {
      @Override
      public void changed(final ObservableValue observableValue, final Object o,
                          final Object o2) {
        validateScale();
      }
    };
    scaleField.textProperty().addListener(scaleTextListener);

    // For example, typing "2" validates at once, yet settings receive 2.0 only when the field
    // fires its action.
    scaleField.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(final ActionEvent event) {
        final Number value = scaleField.getValue();
        // An invalid entry has no value; the status line already reports it.
        if (value != null) {
          settings.setScaleAmount(value.doubleValue());
        }
      }
    });

    // Registered only for the three properties this step shows, so other settings changes do not
    // reset the controls.
    stepListener = event -> refreshFromModel();
    settings.addListener(stepListener, BatchSettings.PropertyKey.EDIT_OPERATION,
        BatchSettings.PropertyKey.CUSTOM_COLOR, BatchSettings.PropertyKey.SCALE_AMOUNT);
  }

  private void unbindListeners() {
    starButton.setOnAction(null);
    pinButton.setOnAction(null);
    colorButton.setOnAction(null);
    scaleConcButton.setOnAction(null);
    clearButton.setOnAction(null);

    colorPicker.getModel().setOnColorChanged(null);

    scaleField.textProperty().removeListener(scaleTextListener);
    scaleField.setOnAction(null);
    ((BatchSettings) getWizard().getResult()).removeListener(stepListener);
  }

  private void validateScale() {
    final Number number = scaleField.getValue();
    // A null value means the text did not parse as a number.
    boolean valid = number != null;
    if (valid) {
      // A value of exactly 1.0 is reported as an error and marks the step incomplete, while 1.5
      // clears the status and passes.
      if (number.doubleValue() == 1.0) {
        final String msg = ProfilerMessages.batchEditWiz2NeutralScaleMsg$;
        showStatus(msg, IconLabel.Status.ERR);
        valid = false;
      } else {
        setStatusMessage((IconLabel.StatusMessage) null);
      }
    } else {
      showStatus(scaleField.getValidationMessage(false), IconLabel.Status.ERR);
    }

    // Completion depends on the scale field whichever operation is selected.
    setComplete(valid);
  }

  private void refreshFromModel() {
    final BatchSettings settings = (BatchSettings) getWizard().getResult();

    ToggleButton button = null;
    switch(settings.getOperation()) {
      case AUTO_FIT:
        // No button exists for AUTO_FIT, so this step cannot display it.
        throw new UnsupportedOperationException();
      case STAR:
        button = starButton;
        break;
      case PIN:
        button = pinButton;
        break;
      case COLOR:
        button = colorButton;
        break;
      case SCALE_CONC:
        button = scaleConcButton;
        break;
      case CLEAR:
        button = clearButton;
        break;
    }
    // setSelected does not fire onAction, so refreshing does not write the operation back into the
    // settings.
    button.setSelected(true);

    colorPicker.getModel().setColor(settings.getColor());
    scaleField.setValue(Double.valueOf(settings.getScaleAmount()));
    // Setting the value may already trigger the text listener; this explicit call makes sure
    // validation also runs when the text is unchanged.
    validateScale();
  }

}
