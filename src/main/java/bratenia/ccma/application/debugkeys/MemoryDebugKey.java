package bratenia.ccma.application.debugkeys;

import bratenia.utils.GcWatcher;
import bratenia.utils.ObjectUtils;
import bratenia.utils.fxthread.FxSleeper;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

/** Outputs a mini-report about the JVM's current memory usage.  Also lists any GC-watched objects that have not yet been collected.
 * 
 *
 */
class MemoryDebugKey implements
        DebugKey {
    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getTitle() */
    @Override
    public String getTitle() {
        return "Show Memory Status";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#getDescription() */
    @Override
    public String getDescription() {
        return "Provides a description of the jvm's current heap memory usage,free memory, and maximum possible memory usage.  If there are any uncollected, gc-watched objects in the heap, they are also listed.";
    }

    /* (non-Javadoc)
     * @see bratenia.ccma.application.debugkeys.DebugKey#execute() */
    @Override
    public void execute() {
        new NamedThread("Memory-shower") {
            @Override
            public void run() {
                super.run();
                Log.logObject(ObjectUtils.describeMemory());
                FxSleeper.sleepOffFxThread(500L);
                GcWatcher.printUncollected();
            }
        }.start();
    }
}
