package bratenia.ccma.profiler.dialog;

import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;
import bratenia.ccma.core.ui.control.field.FieldOptions;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.core.ui.control.field.NumericField;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.application.AppSettings;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.status.InfoPanel;
import bratenia.utils.ObjectUtils;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

import com.google.common.base.Preconditions;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextFlow;

/**
 * Dialog that allows the user to make a custom selection of compounds to display.
 *
 */
public final class FilterCompoundsDialog extends ChooserDialog {
  // Control references
  private final AppController host;
  private RadioButton singleRadio;
  private RadioButton multiRadio;
  private NumberField singleField;
  private NumericField multiField;

  // Field Values
  // Value parsed from the current filter text when the dialog opens, if any
  private Object initialValue = null;

  /** Constructs a new dialog.
   * @param controller App that's initiating this dialog.
   */
  public FilterCompoundsDialog(AppController controller) {
    super(controller.getStage(), ProfilerMessages.filterCompoundsDialogTitle$, null, true, true);
    Preconditions.checkNotNull(controller);
    host = controller;
  }

  @Override
  protected void dispose() {
    // The handlers added in createContent are detached before the base class disposes the dialog.
    removeListeners();
    super.dispose();
  }

  private void addListeners() {
    // Bind mode radio buttons
    ControlEventHandler1 modeHandler = p1 -> {
      // The enable state is refreshed first, and focus then moves to the field of the newly chosen
      // mode.
      updateState();
      if (multiRadio.isSelected()) {
        multiField.requestFocus();
      } else {
        singleField.requestFocus();
      }
    };
    singleRadio.setOnAction(modeHandler);
    multiRadio.setOnAction(modeHandler);

    // Field changes that update dialog state
    inputListener = (p1, p2, p3) -> updateState();
    // Every edit re-evaluates the OK button and the status message.
    singleField.textProperty().addListener(inputListener);
    multiField.textProperty().addListener(inputListener);
  }

  private void removeListeners() {
    // Bind mode radio buttons
    singleRadio.setOnAction(null);
    multiRadio.setOnAction(null);

    // Field changes that update dialog state
    singleField.textProperty().removeListener(inputListener);
    multiField.textProperty().removeListener(inputListener);
  }

  private ChangeListener inputListener;

  @Override
  protected Region createContent() {
    // Create and layout all the controls
    singleRadio = new RadioButton(ProfilerMessages.filterCompoundsDialogSingleLabel$);
    multiRadio = new RadioButton(ProfilerMessages.filterCompoundsDialogMultiLabel$);
    singleField = new NumberField(AppSettings.numberDisplay);
    multiField = new NumericField(AppSettings.numberDisplay, .01);

    singleRadio.setToggleGroup(new ToggleGroup());
    // Both buttons share one group, so selecting one clears the other and the two disable bindings
    // below never hold together.
    multiRadio.setToggleGroup(singleRadio.getToggleGroup());

    // Multi-peak
    multiField.disableProperty().bind(singleRadio.selectedProperty());
    multiField.optionalProperty().set(true);
    multiField.setRange((Range) null);
    multiField.setOptions(FieldOptions.RANGE);

    // Single Peak
    singleField.disableProperty().bind(multiRadio.selectedProperty());
    singleField.optionalProperty().set(true);
    singleField.setValue(null);
    // NEGATIVE_INFINITY is the JavaFX "use preferred size" marker, which keeps the field from
    // stretching to fill the grid cell.
    singleField.setMaxWidth(Double.NEGATIVE_INFINITY);

    // Assemble the options grid and intro
    GridPane optionsGrid = new GridPane();
    optionsGrid.setHgap(Sizes.em(0.5));
    optionsGrid.setVgap(Sizes.em(1.0));

    // Combine as higher-level grid
    optionsGrid.add(multiRadio, 0, 0);
    optionsGrid.add(multiField, 1, 0);
    optionsGrid.add(new Label(ProfilerMessages.filterCompoundsDialogPpmLabel$), 2, 0);

    optionsGrid.add(singleRadio, 0, 1);

    // put the value and unit labels in an HBox, so the ppm doesn't show up when it's disabled
    HBox singlePeakStuff = new HBox(optionsGrid.getHgap(), singleField, new Label(ProfilerMessages.filterCompoundsDialogPpmLabel$));
    singlePeakStuff.setAlignment(Pos.BASELINE_LEFT);
    optionsGrid.add(singlePeakStuff, 1, 1, 2, 1);
    optionsGrid.setMaxWidth(Double.NEGATIVE_INFINITY);

    // Intro text
    TextFlow mainInfo = Labels.createTextFlow(ProfilerMessages.filterCompoundsDialogText1$);
    mainInfo.setMaxWidth(Sizes.em(33.0));

    Label optionsLabel = new Label(ProfilerMessages.filterCompoundsDialogText2$);
    //noinspection SuspiciousNameCombination
    VBox.setMargin(optionsLabel, new Insets(Sizes.em(1.0), 0, Sizes.em(0.5), Sizes.em(1.0)));
    optionsLabel.setMaxWidth(Double.MAX_VALUE);

    // Indent the grid and pad below it
    //noinspection SuspiciousNameCombination
    VBox.setMargin(optionsGrid, new Insets(0, 0, Sizes.em(1.0), Sizes.em(2.0)));

    // Lay everything out in a column
    //noinspection SuspiciousNameCombination
    VBox content = new VBox(Sizes.em(1.0), optionsLabel, optionsGrid, new InfoPanel(mainInfo));
    content.setAlignment(Pos.CENTER);

    // Set intial values
    initialValue = findInitialValue();

    if (initialValue instanceof Number) {
      singleRadio.setSelected(true);
      singleField.setValue((Number) initialValue);
      // A parsed value that fails the field's validation is dropped rather than shown as an error
      // when the dialog opens.
      if (singleField.getValidationMessage(true) != null) {
        singleField.setValue(null);
      }
    } else if (initialValue instanceof DoubleRange) {
      multiRadio.setSelected(true);
      multiField.setRange((DoubleRange) initialValue);
      // An invalid parsed range is cleared in the same way.
      if (!multiField.isValid()) {
        multiField.setRange((Range) null);
      }
    } else {
      // With no usable initial value, multi mode is the default.
      multiRadio.setSelected(true);
    }

    // Now that we have all the controls in place, we can add listeners
    addListeners();

    // Set the initial state of the buttons based on starting state
    updateState();

    // Set initial focus
    (singleRadio.isSelected() ? singleField : multiField).requestFocus();

    return content;
  }

  // Parse the current filter text to init the fields (if appropriate)
  private Object findInitialValue() {
    Object retVal = null; // return either Number or DoubleRange
    FilterContext filterContext = host.getFilterContext();
    if (filterContext != null) {
      String text = filterContext.getText();
      if (text != null) {
        text = text.trim();
        if (text.startsWith("@")) {
          // text of the form "@value" or "@from to"
          text = text.replaceAll("@", "").trim().replaceAll("\\s+", " ");
          // now we need to look for one or two numbers separated by a space
          int firstSep = text.indexOf(' ');
          int lastSep = text.lastIndexOf(' ');
          // Without a space the index search returns -1 for both, so the text is one token and is
          // parsed as a single value, e.g. "@ 4.2" gives 4.2.
          if (firstSep == -1 || lastSep == -1) {
            try {
              Double singleValue = Double.valueOf(text);
              // Any text that fails to parse leaves the result null, and the dialog then starts
              // empty in multi mode.
              retVal = singleValue;
            } catch (Throwable ignored) {
              // leave retVal null
            }
          } else {
            try {
              // Only the first and last tokens are read, so "1 2 3" becomes the range 1 to 3 and
              // the middle token is ignored.
              String firstNum = text.substring(0, firstSep);
              String secondNum = text.substring(lastSep + 1);
              DoubleRange range = new DoubleRange(Double.valueOf(firstNum), Double.valueOf(secondNum));
              // Equal bounds such as "@3 3" collapse to the single value 3.0, so the dialog opens
              // in single-value mode.
              if (range.width() == 0) {
                retVal = range.lowerBound();
              } else {
                retVal = range;
              }
            } catch (Throwable ignored) {
              // leave retVal null
            }
          }
        }
      }
    }
    return retVal;
  }

  @Override
  protected void onButtonPressed(ButtonBase select) {
    if (select == getOkButton()) {
      // Determine type of new expression
      DoubleRange range;
      if (multiRadio.isSelected()) {
        range = multiField.getRange();
      } else {
        // Safe to unbox because updateState keeps OK disabled while the selected field's value is
        // null.
        double value = singleField.getValue().doubleValue();
        // A single value is returned as a zero-width range, which findInitialValue reads back as a
        // Number on the next opening.
        range = new DoubleRange(value, value);
      }

      assert range != null;
      setResult(range);
      close(false);

    } else {
      setResult(null);
      close(true);
    }
  }

  /** Updates whether the OK button is enabled, and renders feedback. */
  private void updateState() {
    Boolean multiEnabled = multiRadio.isSelected();

    // Enable the button only for a value that differs from the initial one
    Object value = multiEnabled ? multiField.getRange() : singleField.getValue();
    // OK stays disabled while the entry still equals the value parsed from the filter, so
    // re-submitting the same filter is not offered.
    boolean enableFindButton = value != null && !ObjectUtils.areEqual(initialValue, value);

    getOkButton().setDisable(!enableFindButton);

    IconLabel feedback = getStatusLabel();
    if (multiEnabled) {
      if (multiField.isValid()) {
        feedback.clear();
      } else {
        feedback.setMessage(multiField.getMessage(false), IconLabel.Status.ERR);
      }
    } else {
      if (singleField.isValid()) {
        feedback.clear();
      } else {
        feedback.setMessage(singleField.getValidationMessage(false), IconLabel.Status.ERR);
      }
    }
  }


}
