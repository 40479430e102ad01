package bratenia.ccma.app.ui.actions;

import com.google.common.collect.MapMaker;

import java.util.Map;

/**
 * Brackets the span from the moment a change to the undo history is requested until it has run: a
 * {@link #begin(Object)} on a key is closed by an {@link #end(Object)} on the same key, and spans of one key nest.
 * An end for a key without an open span is ignored, since a change closes its span on every run, also when only
 * its first run opened one.
 */
public final class HistoryGuard {

    /** The number of open spans of each key, compared by identity; a key whose span never closes is not kept alive. */
    private static final Map<Object, Integer> OPEN = new MapMaker().weakKeys().makeMap();

    private HistoryGuard() {
    }

    /**
     * Opens a span for the given key.
     *
     * @param key the control, gesture or history the change belongs to; null is ignored.
     */
    public static void begin(Object key) {
        if (key != null) {
            OPEN.merge(key, 1, Integer::sum);
        }
    }

    /**
     * Closes the last span opened for the given key.
     *
     * @param key the key given to {@link #begin(Object)}; null is ignored.
     */
    public static void end(Object key) {
        if (key != null) {
            OPEN.computeIfPresent(key, (k, open) -> open == 1 ? null : open - 1);
        }
    }
}
