/*
 * Shows and stores general settings: zoom-box color, animated zoom, automatic update checks,
 * hardware acceleration, and a button that re-enables the welcome dialogs and introductions. The
 * constructor builds the layout and attaches the handlers. load copies stored preferences into the
 * controls. After that, every control action or change to a welcome key re-runs refreshState,
 * which compares the controls with stored values and reports dirty and restart-required state to
 * the controller's panel state. save detaches the handlers before writing the values back, and
 * onHide detaches them too.
 */
package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.PrefListener;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.ui.color.ColorPicker;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.prefs.state.PanelState;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * The preferences panel for general platform settings like application updates.
 */
final class GeneralPrefsPanel extends PrefsPanel
    {
    /* Preference keys of the welcome dialogs and introductions, managed together by the welcome button. */
    @SuppressWarnings("unchecked")
    private static final Set welcomeDialogKeys = ImmutableSet.of(
        "profiler.welcome.dialog", "processor.welcome.dialog",
        "customizer.welcome.dialog", "libman.welcome.dialog",
        "simulator.welcome.dialog", "refeditor.welcome.dialog",
        "profiler.introduce.colors", "profiler.introduce.stars", "profiler.introduce.maxconc",
        "profiler.introduce.pins", "profiler.introduce.areas",
        "customizer.introduce.addmode", "simulator.introduce.addmode", "refeditor.introduce.savefolder");


    // Components
    private final ColorPicker colorPicker = new ColorPickerField();
    /**
     * Its visibility is set once in buildLayout from the activation licence state, while
     * refreshState recomputes whether it is enabled.
     */
    private final Button welcomeButton = new MnemonicButton(generalWelcomeButtonText$);
    private final CheckBox animatedZoomCheck = new CheckBox(generalPrefsPanelAnimatedZoomLabelText$);

    private final CheckBox autoUpdateCheck = new CheckBox(generalUpdatesAutoButtonText$);
    private final CheckBox hwAccelCheck = new CheckBox(generalAllowHwAccelCheckboxText$);
    /**
     * Assigned in the constructor rather than here because its text comes from the controller's
     * update action.
     */
    private final Button dirButton;

    // State
    private boolean welcomeRequested = false;
    /**
     * Kept in a field so unbindListeners can remove the same instance that bindListeners
     * registered for each welcome key.
     */
    private PrefListener keyListener;


    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    GeneralPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.GENERAL);

        dirButton = new MnemonicButton(controller.getUpdateAction().text);

        buildLayout();
        bindListeners();
        }

    /** Saves current preferences and unregisters panel listeners. */
    @Override
    public void save()
        {
        // Detaching first means the writes to welcome keys below no longer reach keyListener, so
        // refreshState is not re-entered during the save.
        unbindListeners();

        Prefs.setColor("platform.graphs.color.zoombox", colorPicker.getModel().getColor());
        Prefs.setBoolean("platform.graphs.animation.enabled", animatedZoomCheck.isSelected());
        Prefs.setBoolean("platform.updater.check.automatically", autoUpdateCheck.isSelected());

        // Only store the hardware acceleration preference while its control is enabled
        if (!hwAccelCheck.isDisable())
            Prefs.setBoolean("platform.javafx.hwaccel.allow", hwAccelCheck.isSelected());

        // Only the welcome button sets welcomeRequested, so the welcome keys are touched only if
        // that button was pressed while the panel was open.
        if (welcomeRequested)
            {
            // Toggle every welcome key that is not at its default value
            for (String key : (Set<String>)welcomeDialogKeys)
                {
                if (!Prefs.isDefault(key))
                    Prefs.setBoolean(key, !Prefs.getBoolean(key));
                }
            }
        }

    /** Unregisters panel listeners when preferences dialog is hidden */
    @Override
    public void onHide()
        {
        unbindListeners();
        }

    /** Loads panel from current preferences. */
    @Override
    protected void load()
        {
        colorPicker.getModel().setColor(Prefs.getColor("platform.graphs.color.zoombox"));

        animatedZoomCheck.setSelected(Prefs.getBoolean("platform.graphs.animation.enabled"));
        autoUpdateCheck.setSelected(Prefs.getBoolean("platform.updater.check.automatically"));
        hwAccelCheck.setSelected(Prefs.getBoolean("platform.javafx.hwaccel.allow"));

        // Runs after the controls are filled, so every comparison in refreshState matches and the
        // panel reads as clean unless a welcome request is pending.
        refreshState();
        }

    /** Lays out panel components. */
    private void buildLayout()
        {
        /* Update buttons */

        GridPane autoUpdateRow = new GridPane();
        // Two columns of 50% each place the check box and the update button side by side at equal
        // widths.
        autoUpdateRow.getColumnConstraints().addAll(new ColumnConstraints(), new ColumnConstraints());
        autoUpdateRow.getColumnConstraints().get(0).setPercentWidth(50);
        autoUpdateRow.getColumnConstraints().get(1).setPercentWidth(50);

        autoUpdateRow.add(autoUpdateCheck, 0, 0);
        autoUpdateRow.add(dirButton, 1, 0);

        /* Display options */

        GridPane optionsRow = new GridPane();
        optionsRow.setVgap(Sizes.em(2.25));
        optionsRow.setAlignment(Pos.BASELINE_LEFT);
        optionsRow.getColumnConstraints().addAll(new ColumnConstraints(), new ColumnConstraints());
        optionsRow.getColumnConstraints().get(0).setPercentWidth(50);
        optionsRow.getColumnConstraints().get(1).setPercentWidth(50);

        HBox colorRow = new HBox(Sizes.em(0.75), new Label(generalZoomboxColorLabelText$), colorPicker);
        colorRow.setAlignment(Pos.CENTER_LEFT);
        optionsRow.add(colorRow, 0, 0);
        optionsRow.add(animatedZoomCheck, 1, 0);

        optionsRow.add(welcomeButton, 0, 1);
        // A hidden button still keeps its grid cell, so the check box beside it stays in the same
        // place either way.
        welcomeButton.setVisible(!Activation.getInstance().isUnlicensed());
        optionsRow.add(hwAccelCheck, 1, 1);

        optionsRow.setPadding(new Insets(Sizes.em(0.25), 0, Sizes.em(0.5), 0));

        /* Panel */

        getChildren().addAll(
            new IndentedTitledRow(generalUpdatesPanelTitle$, autoUpdateRow),
            new IndentedTitledRow(null, optionsRow));
        }

    /** Enable/disable buttons and record panel dirty state depending on whether preferences have changed */
    private void refreshState()
        {
        PanelState state = getController().getPanelState();

        // Starts true and is ANDed with every welcome key, so it stays true only when each key
        // reads true; a single false key makes it false.
        boolean welcomeDialogChange = true;
        for (String key : (Set<String>)welcomeDialogKeys)
            welcomeDialogChange &= Prefs.getBoolean(key);

        // Disable welcome button if all the welcome dialogs have been suppressed or button pressed
        boolean welcomeDialogPersistentlyDisabled =
            welcomeDialogChange &
                Prefs.getBoolean("profiler.introduce.colors") &
                Prefs.getBoolean("profiler.introduce.stars") &
                Prefs.getBoolean("profiler.introduce.pins") &
                Prefs.getBoolean("profiler.introduce.areas") &
                Prefs.getBoolean("customizer.introduce.addmode") &
                Prefs.getBoolean("simulator.introduce.addmode");
        welcomeButton.setDisable(welcomeDialogPersistentlyDisabled || welcomeRequested);

        // Despite its name, this flag is true when every control matches its stored preference and
        // no welcome request is pending; the non-short-circuit & evaluates every comparison.
        boolean dirty =
                    autoUpdateCheck.isSelected() == Prefs.getBoolean("platform.updater.check.automatically") &
                    colorPicker.getModel().getColor().equals(Prefs.getColor("platform.graphs.color.zoombox")) &
                    animatedZoomCheck.isSelected() == Prefs.getBoolean("platform.graphs.animation.enabled") &
                    hwAccelCheck.isSelected() == Prefs.getBoolean("platform.javafx.hwaccel.allow") &
                    !welcomeRequested;

        // Negated, so the panel is marked dirty as soon as any one comparison differs or the
        // welcome button was pressed.
        state.setDirty(!(dirty), getClass().getSimpleName());

        // Only a difference in the hardware acceleration check flags a restart; the other settings
        // never do.
        state.setRestartRequired(hwAccelCheck.isSelected() !=
                Prefs.getBoolean("platform.javafx.hwaccel.allow"),
                getClass().getSimpleName());
        }

    /**************************************************************************
     *
     * Listeners
     *
     **************************************************************************/

    /** Registers panel listeners. */
    private void bindListeners()
        {
        // One shared handler lets any of the four controls trigger a full re-evaluation of button
        // and panel state.
        ControlEventHandler1 listener = __ -> refreshState();
        autoUpdateCheck.setOnAction(listener);
        animatedZoomCheck.setOnAction(listener);
        colorPicker.getModel().setOnAction(listener);
        hwAccelCheck.setOnAction(listener);

        welcomeButton.setOnAction(__ ->
            {
            // Only records the request, since the keys change in save; refreshState then disables
            // the button and marks the panel dirty.
            welcomeRequested = true;
            refreshState();
            });

        // Welcome keys changed elsewhere while the panel is open also re-run refreshState, which
        // keeps the welcome button's enabled state current.
        keyListener = key -> refreshState();
        for (String key : (Set<String>)welcomeDialogKeys)
            Prefs.addListener(keyListener, key);
        }

    /** Unregisters panel listeners. */
    private void unbindListeners()
        {
        autoUpdateCheck.setOnAction(null);
        animatedZoomCheck.setOnAction(null);
        // The cast chooses which setOnAction overload receives the null argument.
        colorPicker.getModel().setOnAction((EventHandler) null);
        hwAccelCheck.setOnAction(null);
        welcomeButton.setOnAction(null);

        // One removal is enough because a single listener instance was registered for all the
        // welcome keys.
        Prefs.removeListener(keyListener);
        }
    }
