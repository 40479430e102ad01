package bratenia.ccma.application.debugkeys;

import bratenia.utils.log.Log;

/** Toggles keystroke logging on an off.  When enabled, this causes a log line to be dumped prior to dispatching any key-related event,
 * such as its initial keydown, any number of type events, and its eventual keyup.
 * 
 */
class KeyLoggingKey implements
        DebugKey {

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Toggle Key Logging";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Toggles keylogging mode on and off.  When it is on, all key events from the user will be logged to the debug stream. "
                + "The log line will tell you which key was pressed, which component (focus owner) it was dispatched to, and whether or or not "
                + "it was consumed (handled) by that component.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        Log.logObject("Turned Key Logging " + (!DebugKeyHandler.isLogging() ? "ON" : "OFF"));
        DebugKeyHandler.setLogging(!DebugKeyHandler.isLogging());
    }
}
