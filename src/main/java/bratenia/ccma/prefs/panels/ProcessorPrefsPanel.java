/*
 * Shows and edits the Processor's preferences: a welcome check box and, for each import format, a
 * grid row with a line broadening field and two check boxes, where every control is keyed by the
 * format's preference key prefix. The constructor lays out the controls and then attaches the
 * listeners. When load is called, it fills the controls from Prefs, and refreshState compares each
 * control with its stored value and reports the combined dirty flag and the first refused line
 * broadening. Both save and onHide detach the listeners, and nothing here attaches them again.
 */
package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.ui.control.field.NumberField;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * The preferences panel of the Processor: whether its welcome message is shown, and the settings that its JEOL and
 * Mnova imports start with (line broadening, water suppression, automatic phasing). A line broadening that is not
 * a number of at least zero is reported and not saved.
 */
final class ProcessorPrefsPanel extends PrefsPanel
    {
    private static final String WELCOME_KEY = "processor.welcome.dialog";

    /* The import formats by the first part of their preference keys, as the panel lists them. */
    private static final Map<String, String> formats = ImmutableMap.of(
        "converter.import.jeolfid", processorFormatJeolFidText$,
        "converter.import.jeolprocessed", processorFormatJeolProcessedText$,
        "converter.import.mnova", processorFormatMnovaText$);

    // Components
    private final CheckBox welcomeCheck =
        new CheckBox(printf(welcomeCheckboxText$, FeatureFlags.PROCESSOR.getDisplayName()));
    /**
     * Each map is built from the keys of formats, so a lookup by any format prefix in the loops
     * below always finds its control.
     */
    private final Map<String, NumberField> lineBroadeningFields = newNumberFields();
    private final Map<String, CheckBox> waterSuppressionChecks = newChecks();
    private final Map<String, CheckBox> autoPhasingChecks = newChecks();
    /**
     * Shows the first refused line broadening as a warning, and is cleared while no field refuses.
     */
    private final IconLabel statusLabel = new IconLabel();

    // Listeners
    private final ChangeListener<String> textListener = (observable, oldText, newText) -> refreshState();


    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    ProcessorPrefsPanel(PrefsController controller)
        {
        // The layout comes before the listeners, so no listener runs while the controls are still
        // being placed.
        super(controller, PrefMode.PROCESSOR);

        buildLayout();
        bindListeners();
        }

    /** Stores the controls' values into preferences, except a line broadening the panel refuses. */
    @Override
    public void save()
        {
        // The listeners are detached first, so after a save the controls no longer update the
        // dirty state.
        unbindListeners();

        Prefs.setBoolean(WELCOME_KEY, welcomeCheck.isSelected());
        for (String format : formats.keySet())
            {
            // When the field gives no value, the stored line broadening stays as it was and only
            // the check boxes are written.
            Number lineBroadening = lineBroadeningFields.get(format).getValue();
            if (lineBroadening != null)
                Prefs.setDouble(format + ".linebroadening", lineBroadening.doubleValue());
            // Keys are the prefix plus a suffix, for example
            // converter.import.jeolfid.watersuppression.
            Prefs.setBoolean(format + ".watersuppression", waterSuppressionChecks.get(format).isSelected());
            Prefs.setBoolean(format + ".phasing.auto", autoPhasingChecks.get(format).isSelected());
            }
        }

    /** Releases listeners when preferences dialog is hidden. */
    @Override
    public void onHide()
        {
        unbindListeners();
        }

    /** Loads the controls with the preferences values. */
    @Override
    protected void load()
        {
        welcomeCheck.setSelected(Prefs.getBoolean(WELCOME_KEY));
        for (String format : formats.keySet())
            {
            // The listeners stay attached here, so loading a value may already call refreshState;
            // the call after the loop then runs once more with every control filled.
            lineBroadeningFields.get(format).setValue(Prefs.getDouble(format + ".linebroadening"));
            waterSuppressionChecks.get(format).setSelected(Prefs.getBoolean(format + ".watersuppression"));
            autoPhasingChecks.get(format).setSelected(Prefs.getBoolean(format + ".phasing.auto"));
            }

        refreshState();
        }

    /** Lays out panel components: one row per import format. */
    private void buildLayout()
        {
        GridPane importGrid = new GridPane();
        importGrid.setHgap(Sizes.em(1));
        importGrid.setVgap(Sizes.em(0.5));
        importGrid.addRow(0, new Label(), new Label(processorLineBroadeningHeaderText$),
            new Label(processorWaterSuppressionHeaderText$), new Label(processorAutoPhasingHeaderText$));
        // Row 0 holds the headers, so the formats take rows 1 to 3 in the insertion order that
        // ImmutableMap keeps.
        int row = 1;
        for (Map.Entry<String, String> format : formats.entrySet())
            {
            NumberField field = lineBroadeningFields.get(format.getKey());
            // Gives the number field a preferred width of six columns, so it does not stretch to
            // fill its grid cell.
            field.setPrefColumnCount(6);
            importGrid.addRow(row++, new Label(format.getValue()), field,
                waterSuppressionChecks.get(format.getKey()), autoPhasingChecks.get(format.getKey()));
            }

        getChildren().addAll(
            new IndentedTitledRow(welcomePanelTitle$, welcomeCheck),
            new IndentedTitledRow(processorImportPanelTitle$, new VBox(Sizes.em(0.5), importGrid, statusLabel)));
        }

    /** Reports a refused line broadening and records the panel dirty state. */
    private void refreshState()
        {
        // Starts from the welcome check box, and each format then ORs its own differences into the
        // flag.
        boolean dirty = welcomeCheck.isSelected() != Prefs.getBoolean(WELCOME_KEY);
        String refusal = null;
        for (Map.Entry<String, String> format : formats.entrySet())
            {
            String key = format.getKey();
            NumberField field = lineBroadeningFields.get(key);
            String message = field.getValidationMessage(false);
            // Only the first refusal is kept: if the JEOL FID and Mnova fields both refuse, the
            // message names JEOL FID, which comes first in formats.
            if (message != null && refusal == null)
                refusal = printf(prefsInvalidValueText$,
                    format.getValue() + " " + processorLineBroadeningHeaderText$, message);
            // A field that refuses never counts as dirty; otherwise its number is compared exactly
            // with the stored double, so a value of 0.30 against a stored 0.3 is not a change.
            dirty |= message == null && field.getValue().doubleValue() != Prefs.getDouble(key + ".linebroadening");
            dirty |= waterSuppressionChecks.get(key).isSelected() != Prefs.getBoolean(key + ".watersuppression");
            dirty |= autoPhasingChecks.get(key).isSelected() != Prefs.getBoolean(key + ".phasing.auto");
            }

        if (refusal == null)
            statusLabel.clear();
        else
            statusLabel.setMessage(refusal, IconLabel.Status.WARN);

        // The simple class name is the panel's identifier, so each call replaces this panel's
        // earlier report in PanelState.
        getController().getPanelState().setDirty(dirty, getClass().getSimpleName());
        }

    /**************************************************************************
     *
     * Listeners
     *
     **************************************************************************/

    /** Registers panel listeners. */
    private void bindListeners()
        {
        // One handler serves all the check boxes, because setOnAction(null) clears it without
        // needing it back; the text fields use the textListener field instead, so that
        // removeListener can be given the same instance.
        ControlEventHandler1 listener = __ -> refreshState();
        welcomeCheck.setOnAction(listener);
        for (String format : formats.keySet())
            {
            lineBroadeningFields.get(format).textProperty().addListener(textListener);
            waterSuppressionChecks.get(format).setOnAction(listener);
            autoPhasingChecks.get(format).setOnAction(listener);
            }
        }

    /** Unregisters panel listeners. */
    private void unbindListeners()
        {
        welcomeCheck.setOnAction(null);
        for (String format : formats.keySet())
            {
            lineBroadeningFields.get(format).textProperty().removeListener(textListener);
            waterSuppressionChecks.get(format).setOnAction(null);
            autoPhasingChecks.get(format).setOnAction(null);
            }
        }

    /** Makes one line broadening field per import format. */
    private static Map<String, NumberField> newNumberFields()
        {
        // The builder rejects duplicate keys, and the keys come straight from formats, so each
        // format gets exactly one field.
        ImmutableMap.Builder<String, NumberField> fields = ImmutableMap.builder();
        for (String format : formats.keySet())
            fields.put(format, new NumberField(AppSettings.NUMBER_STYLE));
        return fields.build();
        }

    /** Makes one check box per import format. */
    private static Map<String, CheckBox> newChecks()
        {
        ImmutableMap.Builder<String, CheckBox> checks = ImmutableMap.builder();
        for (String format : formats.keySet())
            checks.put(format, new CheckBox());
        return checks.build();
        }
    }
