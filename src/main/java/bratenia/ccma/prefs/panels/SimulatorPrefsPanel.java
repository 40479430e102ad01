package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;

import javafx.scene.control.CheckBox;

/**
 * The preferences panel of the Spin Simulator: whether its welcome message is shown.
 */
final class SimulatorPrefsPanel extends PrefsPanel
    {
    private static final String WELCOME_KEY = "simulator.welcome.dialog";

    private final CheckBox welcomeCheck =
        new CheckBox(printf(welcomeCheckboxText$, FeatureFlags.SIMULATOR.getDisplayName()));


    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    SimulatorPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.SIMULATOR);

        getChildren().add(new IndentedTitledRow(welcomePanelTitle$, welcomeCheck));
        welcomeCheck.setOnAction((ControlEventHandler1) __ -> refreshState());
        }

    /** Stores the controls' values into preferences. */
    @Override
    public void save()
        {
        onHide();
        Prefs.setBoolean(WELCOME_KEY, welcomeCheck.isSelected());
        }

    /** Releases listeners when preferences dialog is hidden. */
    @Override
    public void onHide()
        {
        welcomeCheck.setOnAction(null);
        }

    /** Loads the controls with the preferences value. */
    @Override
    protected void load()
        {
        welcomeCheck.setSelected(Prefs.getBoolean(WELCOME_KEY));
        refreshState();
        }

    /** Records the panel dirty state. */
    private void refreshState()
        {
        getController().getPanelState().setDirty(
            welcomeCheck.isSelected() != Prefs.getBoolean(WELCOME_KEY), getClass().getSimpleName());
        }
    }
