package bratenia.ccma.prefs;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.prefs.panels.PrefsPanel;
import bratenia.ccma.prefs.state.PanelState;
import bratenia.utils.log.Log;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Runs the preference panels of the Preferences window: makes each panel once, tracks their state, and saves the
 * preferences they hold or lets them go. Used on the FX thread.
 */
public final class PrefsController
    {
    private final PanelState panelState = new PanelState();
    private final UpdateAction updateAction = new UpdateAction(PrefsStrings.generalUpdatesCheckNowButtonText$);
    private final Map<PrefMode, PrefsPanel> panels = Maps.newEnumMap(PrefMode.class);

    /** @return the state of the panels together. */
    public PanelState getPanelState()
        {
        return panelState;
        }

    /** @return the action that checks for updates of the suite. */
    public UpdateAction getUpdateAction()
        {
        return updateAction;
        }

    /**
     * @param mode a group of preferences.
     * @return its panel, made on first use.
     */
    public PrefsPanel getPanel(PrefMode mode)
        {
        return panels.computeIfAbsent(mode, m -> PrefsPanel.create(this, m));
        }

    /** Stores the preferences of every panel made so far; they are written with {@link Prefs#saveAll()}. */
    public void save()
        {
        for (PrefsPanel panel : panels.values())
            panel.save();
        Log.logObject("Preferences stored");
        }

    /** Lets every panel made so far go without storing its preferences. */
    public void cancel()
        {
        for (PrefsPanel panel : panels.values())
            panel.onHide();
        }


    /** The text of an action that the panels show as a button. */
    public static final class UpdateAction
        {
        /** The text of the action's button. */
        public final String text;

        UpdateAction(String text)
            {
            this.text = text;
            }
        }
    }
