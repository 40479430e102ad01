package bratenia.ccma.prefs.panels;

import static bratenia.ccma.prefs.PrefsStrings.*;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;
import bratenia.ccma.ui.control.handler.ControlEventHandler1;

import javafx.scene.control.CheckBox;

/**
 * The preferences panel for diagnostics: whether the memory watcher logs the memory in use.
 */
final class DebugPrefsPanel extends PrefsPanel
    {
    private static final String MEMORY_KEY = "platform.debug.mem";

    private final CheckBox memoryCheck = new CheckBox(debugMemoryCheckboxText$);


    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    DebugPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.DEBUG);

        getChildren().add(new IndentedTitledRow(debugPanelTitle$, memoryCheck));
        memoryCheck.setOnAction((ControlEventHandler1) __ -> refreshState());
        }

    /** Stores the controls' values into preferences. */
    @Override
    public void save()
        {
        onHide();
        Prefs.setBoolean(MEMORY_KEY, memoryCheck.isSelected());
        }

    /** Releases listeners when preferences dialog is hidden. */
    @Override
    public void onHide()
        {
        memoryCheck.setOnAction(null);
        }

    /** Loads the controls with the preferences value. */
    @Override
    protected void load()
        {
        memoryCheck.setSelected(Prefs.getBoolean(MEMORY_KEY));
        refreshState();
        }

    /** Records the panel dirty state. */
    private void refreshState()
        {
        getController().getPanelState().setDirty(
            memoryCheck.isSelected() != Prefs.getBoolean(MEMORY_KEY), getClass().getSimpleName());
        }
    }
