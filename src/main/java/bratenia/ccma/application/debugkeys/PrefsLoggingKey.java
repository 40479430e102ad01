package bratenia.ccma.application.debugkeys;

import bratenia.ccma.application.prefs.PrefListener;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.utils.log.Log;

/** Toggles preference change logging on or off.  When this is enabled, a log line will be generated every time the value of a preference changes.
 * 
 */
class PrefsLoggingKey implements
        DebugKey {

    private PrefListener preferenceLogger = null;

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Toggle Prefs Logging";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Toggles  preference logging mode on and off.  When it is on, all changes to preferences will be logged to the debug stream. "
                + "Note that setting a preference may NOT actually cause the value returned by the preferences architecture to change.  "
                + "In such cases, no listener is fired and so nothing is logged.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        if (preferenceLogger == null) {
            preferenceLogger = new PrefsChangeLogger();
            Log.logObject("Turned preference logging ON");
            Prefs.addListener(preferenceLogger);
        } else {
            Prefs.removeListener(preferenceLogger);
            preferenceLogger = null;
            Log.logObject("Turned preference logging OFF");
        }
    }

    /** Actually logs preference events.
     * 
     *
     */
    private static class PrefsChangeLogger implements
            PrefListener {
        /* (non-Javadoc)
         * @see bratenia.ccma.application.prefs.PrefListener#preferenceChanged(java.lang.String) */
        @Override
        public void preferenceChanged(String key) {
            Log.logObject("***** Pref changed: " + Prefs.describePref(key));
        }
    }
}
