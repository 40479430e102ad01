/*
 * Shows and edits the feature set of the licence held by a LicenseManagerContext. The constructor
 * builds a radio pair, a group combo box and one check box per LicenseFeature, wires their
 * listeners, subscribes to the licence state and then refreshes. User changes become
 * FeatureGroupCommand or LicenseFeaturesCommand objects run through the context. refresh writes
 * the state back into the controls with the refreshing flag set, so the listeners fired by those
 * writes run no command. dispose must be called to stop listening to the state.
 */
package bratenia.ccma.licman.pane;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.licman.FeatureGroup;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.undo2.FeatureGroupCommand;
import bratenia.ccma.undo2.LicenseFeaturesCommand;
import bratenia.utils.command.Command;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.EnumSet;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * The features of a licence: either a predefined feature group of its key version, or a custom choice of the
 * features that version supports. Each change the user makes is an undoable command; the pane follows every change
 * of the licence.
 */
public final class LicenseCenterPane extends VBox
{
    /**
     * Looked up once per feature in initLayout to give each check box its tooltip.
     */
    private static final Map<LicenseFeature, String> TOOLTIPS = ImmutableMap.<LicenseFeature, String>builder()
        .put(LicenseFeature.DEBUG_ALLOWED, Messages.licensePaneFeatureDebugTooltip$)
        .put(LicenseFeature.PROFILER_SAVE, Messages.licensePaneFeatureProfilerSaveTooltip$)
        .put(LicenseFeature.CUSTOMIZER_SAVE, Messages.licensePaneFeatureCustomizerTooltip$)
        .put(LicenseFeature.SIMULATOR_SAVE, Messages.licensePaneFeatureSimulatorSaveTooltip$)
        .put(LicenseFeature.PROCESSOR_SAVE, Messages.licensePaneFeatureProcessorSaveTooltip$)
        .put(LicenseFeature.LICMAN, Messages.licensePaneFeatureLicmanTooltip$)
        .put(LicenseFeature.CMX_AUTHORING, Messages.licensePaneFeatureCMXAuthoringTooltip$)
        .put(LicenseFeature.INTERNAL_UPDATER, Messages.licensePaneFeatureInternalUpdaterTooltip$)
        .put(LicenseFeature.PROCESSOR_BATCH_IMPORT, Messages.licensePaneFeatureProcBatchImportTooltip$)
        .put(LicenseFeature.PROCESSOR_BATCH_PROCESS, Messages.licensePaneFeatureProcBatchProcessTooltip$)
        .put(LicenseFeature.PROFILER_SPECTRAL_BINNING, Messages.licensePaneFeatureProfSpecBinningTooltip$)
        .put(LicenseFeature.PROFILER_BATCH_EDIT, Messages.licensePaneFeatureProfBatchEditTooltip$)
        .put(LicenseFeature.PROFILER_EVAL_FITTING, Messages.licensePaneFeatureProfEvalFittingTooltip$)
        .put(LicenseFeature.PROFILER_DM_EXPORT, Messages.licensePaneFeatureProfDMExportTooltip$)
        .build();

    private final LicenseManagerContext context;
    private final ToggleGroup configGroup = new ToggleGroup();
    private final RadioButton predefinedRadio = new RadioButton();
    private final ComboBox<FeatureGroup> groupBox = new ComboBox<>();
    private final RadioButton customRadio = new RadioButton(Messages.licensePaneCustomConfigRadioText$);
    private final Map<LicenseFeature, CheckBox> featureBoxes = Maps.newEnumMap(LicenseFeature.class);
    private final StateListener stateListener = key -> refresh();
    /**
     * True only inside refresh's try block; edit reads it to drop commands fired by refresh's own
     * writes to the controls.
     */
    private boolean refreshing = false;

    /** @param context the module whose licence the pane shows. */
    public LicenseCenterPane(LicenseManagerContext context)
    {
        // Fails at once on null, since every listener and refresh reach the licence through
        // context.
        if (context == null) { throw new IllegalArgumentException(); }

        this.context = context;
        initLayout();
        initHandlers();
        // Only the three fields that refresh reads trigger it: edition string, key version and
        // features.
        context.getLicenseState().addListener(stateListener, LicenseState.Field.EDITION_STRING,
            LicenseState.Field.LICENSE_KEY, LicenseState.Field.LICENSE_FEATURES);
        // Brings the controls in line with the current licence before the user sees them.
        refresh();
    }

    /** Stops following the licence. */
    public void dispose()
    {
        context.getLicenseState().removeListener(stateListener);
    }

    private void initLayout()
    {
        setSpacing(Sizes.em(0.5));
        setPadding(new Insets(0.0, Sizes.em(1.0), Sizes.em(1.0), Sizes.em(1.0)));

        predefinedRadio.setToggleGroup(configGroup);
        customRadio.setToggleGroup(configGroup);
        groupBox.setTooltip(new Tooltip(Messages.licensePanePredefinedConfigTooltip$));
        customRadio.setTooltip(new Tooltip(Messages.licensePaneCustomConfigTooltip$));
        // Shows a group by its name and a null value as empty text, so the box looks blank when no
        // group matches; fromString is reached only when the box is editable, which it is not set
        // to be here.
        groupBox.setConverter(new StringConverter<FeatureGroup>()
        {
            @Override
            public String toString(FeatureGroup group)
            {
                return group == null ? "" : group.getName();
            }

            @Override
            public FeatureGroup fromString(String text)
            {
                throw new UnsupportedOperationException();
            }
        });

        FlowPane features = new FlowPane(Sizes.em(1.0), Sizes.em(0.5));
        features.setPrefWrapLength(Sizes.em(40.0));
        features.setPadding(new Insets(0.0, 0.0, 0.0, Sizes.em(1.5)));
        // One box per enum constant, in declaration order; the EnumMap keeps that order for the
        // later forEach calls.
        for (LicenseFeature feature : LicenseFeature.values())
        {
            CheckBox box = new CheckBox(feature.getDescription());
            box.setTooltip(new Tooltip(TOOLTIPS.get(feature)));
            featureBoxes.put(feature, box);
            features.getChildren().add(box);
        }
        getChildren().addAll(new HBox(Sizes.em(0.5), predefinedRadio, groupBox), customRadio, features);
    }

    private void initHandlers()
    {
        groupBox.valueProperty().addListener((observable, oldGroup, newGroup) -> {
            // A null value comes from refresh finding no match, and must not run a command.
            if (newGroup != null)
            {
                predefinedRadio.setSelected(true);
                edit(new FeatureGroupCommand(context, newGroup));
            }
        });
        configGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            // Choosing the predefined radio with no group picks the first one, whose value
            // listener then runs a FeatureGroupCommand; for example, with items [A, B] and no
            // value, A is chosen and its features are applied.
            if (newToggle == predefinedRadio && groupBox.getValue() == null && !groupBox.getItems().isEmpty())
            {
                groupBox.setValue(groupBox.getItems().get(0));
            }
            // Runs on every toggle change, so the boxes become usable only once the custom radio
            // is selected.
            updateFeatureBoxes();
        });
        featureBoxes.forEach((feature, box) -> box.selectedProperty().addListener((observable, was, is) -> {
            // The whole feature set, with this box's feature added or removed, goes into the
            // command.
            EnumSet features = context.getLicenseState().getFeatures();
            if (is) { features.add(feature); }
            else { features.remove(feature); }
            edit(new LicenseFeaturesCommand(context, features));
        }));
    }

    /** Runs a command the user started, but none while the pane follows the licence. */
    private void edit(Command command)
    {
        if (!refreshing) { context.execute(command); }
    }

    private void refresh()
    {
        LicenseState state = context.getLicenseState();
        KeyVersion version = state.getLicenseKey();
        // Looks for a group of this key version whose edition string and features both equal the
        // licence's; when several match, the last one in the EnumSet's order wins, and with none
        // the pane shows the custom choice.
        EnumSet<FeatureGroup> groups = FeatureGroup.forKeyVersion(version);
        FeatureGroup match = null;
        for (FeatureGroup group : groups)
        {
            if (group.getEditionString().equals(state.getEditionString()) && group.getFeatures().equals(state.getFeatures()))
            {
                match = group;
            }
        }

        refreshing = true;
        // The try block restores refreshing to false even if a control update throws, so later
        // user edits are not silently dropped.
        try
        {
            groupBox.getItems().setAll(groups);
            groupBox.setValue(match);
            configGroup.selectToggle(match != null ? predefinedRadio : customRadio);
            featureBoxes.forEach((feature, box) -> box.setSelected(state.getFeatures().contains(feature)));
            updateFeatureBoxes();
        }
        finally
        {
            refreshing = false;
        }
    }

    /** Features can be chosen one by one in a custom configuration, among those the key version supports. */
    private void updateFeatureBoxes()
    {
        EnumSet<LicenseFeature> supported = LicenseFeature.supportedBy(context.getLicenseState().getLicenseKey());
        // A box is disabled unless the custom radio is selected and the key version supports its
        // feature; under a predefined group every box only shows the group's features.
        featureBoxes.forEach((feature, box) -> box.setDisable(!customRadio.isSelected() || !supported.contains(feature)));
    }
}
