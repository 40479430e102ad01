package bratenia.ccma.prefs;

/**
 * The panels of the preferences window, one for each group of preferences.
 */
public enum PrefMode
    {
    GENERAL,
    PROFILER,
    PROCESSOR,
    CUSTOMIZER,
    SIMULATOR,
    DEBUG,
    LIBMAN
    }
