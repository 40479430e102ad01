/*
 * Implements a debug key that starts a background thread when executed. The thread suggests
 * garbage collection three times with 500 ms pauses and then logs a memory description. The caller
 * returns at once, and the work and its log lines finish about 1.5 seconds later on that thread.
 */
package bratenia.ccma.application.debugkeys;

import bratenia.utils.ObjectUtils;
import bratenia.utils.fxthread.FxSleeper;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

/** Performs a garbage collection operation in the jvm.
 * 
 *
 */
class GcDebugKey implements
        DebugKey {
    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Request Garbage Collection";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Tells the JVM to perform garbage collection.  This is only a "
                + "suggestion, so the JVM may not respond immediately, and you may need to perform this action several times before garbage collection "
                + "actually occurs.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        // Each call to execute creates a new thread, so repeated presses run at the same time
        // instead of queueing.
        new NamedThread("GC-suggester") {
            @Override
            public void run() {
                super.run();
                Log.logObject("Suggesting Garbage Collection...");
                // Repeated suggestions make it more likely that a collection happens before memory
                // is described.
                ObjectUtils.suggestGc(0L);
                FxSleeper.sleepOffFxThread(500L);
                ObjectUtils.suggestGc(0L);
                FxSleeper.sleepOffFxThread(500L);
                ObjectUtils.suggestGc(0L);
                FxSleeper.sleepOffFxThread(500L);
                Log.logObject(ObjectUtils.describeMemory());
            }
        }.start();
    }
}
