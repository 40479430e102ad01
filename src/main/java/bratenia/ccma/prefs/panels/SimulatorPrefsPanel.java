package bratenia.ccma.prefs.panels;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;

/**
 * The preferences panel of the Spin Simulator: whether its welcome message is shown.
 */
final class SimulatorPrefsPanel extends WelcomePrefsPanel
    {
    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    SimulatorPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.SIMULATOR, FeatureFlags.SIMULATOR, "simulator.welcome.dialog");
        }
    }
