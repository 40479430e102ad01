/*
 * Stores every progress value but notifies CompletenessListeners only when the value has moved at
 * least 0.001 from the last notified one. It fires outside the lock, so listeners run without
 * holding the tracker's monitor.
 */
package bratenia.ccma.delaydialog;

import bratenia.utils.fxthread.EventBus;
import bratenia.utils.probability.SimpleProbability;

/** Probability subclass for raising observable change events. */
class ProgressTracker extends SimpleProbability {
    private final EventBus listeners = new EventBus();
    private double lastCompleteness = 0.0;

    @Override public void setProbability (double value) {
        boolean notify = false;
        synchronized (this) {
            // Example: last notified 0.20 and new 0.2005 give about 0.5, so the value is stored
            // silently. A later 0.25 is compared with 0.20, gives 50 and fires.
            double possibleChange = Math.abs(lastCompleteness - value) * 1000;
            super.setProbability(value);
            if (possibleChange >= 1.0) {
                lastCompleteness = value;
                notify = true;
            }
        }
        if (notify) {
            listeners.fireAll((l) -> {
                ((CompletenessListener) l).completenessChanged();
            });
        }
    }

    void addListener (final CompletenessListener l) {
        listeners.subscribe(l);
    }

    void removeListener (final CompletenessListener l) {
        listeners.unsubscribe(l);
    }

    interface CompletenessListener {
        public void completenessChanged ();
    }
}
