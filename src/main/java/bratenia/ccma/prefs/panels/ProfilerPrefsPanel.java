package bratenia.ccma.prefs.panels;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.prefs.PrefsController;

/**
 * The preferences panel of the Profiler: whether its welcome message is shown.
 */
final class ProfilerPrefsPanel extends WelcomePrefsPanel
    {
    /**
     * Creates the panel.
     *
     * @param controller the preferences dialog controller
     */
    ProfilerPrefsPanel(PrefsController controller)
        {
        super(controller, PrefMode.PROFILER, FeatureFlags.PROFILER, "profiler.welcome.dialog");
        }
    }
