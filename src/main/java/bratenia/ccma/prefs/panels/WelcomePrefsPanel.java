package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;

import javafx.scene.control.CheckBox;

/**
 * A preferences panel of one module that has only its welcome message: whether the message is shown.
 */
abstract class WelcomePrefsPanel extends PrefsPanel
    {
    private final String welcomeKey;

    private final CheckBox welcomeCheck;


    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     * @param category the panel's module
     * @param module the module, whose name the check box shows
     * @param welcomeKey the preference that shows the module's welcome message
     */
    WelcomePrefsPanel(PrefsController controller, PrefMode category, FeatureFlags module, String welcomeKey)
        {
        super(controller, category);
        this.welcomeKey = welcomeKey;
        welcomeCheck = new CheckBox(printf(welcomeCheckboxText$, module.getDisplayName()));

        getChildren().add(new IndentedTitledRow(welcomePanelTitle$, welcomeCheck));
        welcomeCheck.setOnAction((ControlEventHandler1) __ -> refreshState());
        }

    /** Stores the controls' values into preferences. */
    @Override
    public void save()
        {
        onHide();
        Prefs.setBoolean(welcomeKey, welcomeCheck.isSelected());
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
        welcomeCheck.setSelected(Prefs.getBoolean(welcomeKey));
        refreshState();
        }

    /** Records the panel dirty state. */
    private void refreshState()
        {
        getController().getPanelState().setDirty(
            welcomeCheck.isSelected() != Prefs.getBoolean(welcomeKey), getClass().getSimpleName());
        }
    }
