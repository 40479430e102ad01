/*
 * Implements a debug key that logs the current stack trace and then sends a null error to the
 * standard uncaught-error handler with the calling thread. This shows the unexpected-error dialog
 * without a real failure.
 */
package bratenia.ccma.application.debugkeys;

import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.utils.log.Log;

/** Triggers the standard unexpected error dialog.
 * 
 *
 */
class ErrorDialogKey implements
        DebugKey {

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Show Unexpected Error Dialog";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Pops up the standard unexpected error dialog, just as though a real runtime error had occurred.  This is mostly useful for testing the dialog itself.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        Log.logObject("The following stack trace is printed to be able to test decrypting/deobfuscating our application logs.");
        // Logs the stack at this point, so a real trace sits in the log next to the dialog's
        // appearance.
        Log.logStackTrace();
        StandardErrorHandler.handleUncaught(null, Thread.currentThread());
    }
}
