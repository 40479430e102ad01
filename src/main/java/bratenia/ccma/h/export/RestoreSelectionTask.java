package bratenia.ccma.h.export;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundInfoSource;
import bratenia.ccma.compounds.CompoundsFormat;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.scene.control.TableView;

/**
 * BaseCommand to restore the saved compound selection in the library table.
 * The saved selection is read from disk once per session by {@link #startInitializer()} and then kept
 * in memory; later calls only use the cached information.
 * Access to the cache is synchronized on the cache itself.
 */
public final class RestoreSelectionTask extends BaseCommand {
    // The cache used to hold the loaded set of recently selected compounds.
    private static final Set<CompoundKey> savedSelection = Sets.newTreeSet();
    /**
     * Set only after loadSelection has finished on the initializer thread. The constructor refuses
     * to build a task before then.
     */
    private static boolean initialized = false;
    private final AppController controller;

    /**
     * Create the task for use by the supplied controller.
     *
     * @param controller The controller whose library table receives the restored selection.
     */
    public RestoreSelectionTask(final AppController controller) {
        super(true, false);
        Preconditions.checkNotNull(controller);
        // Throws IllegalArgumentException until the saved selection is loaded, so startInitializer
        // must have been called and its thread must have finished first.
        Preconditions.checkArgument(initialized);
        this.controller = controller;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        final CompoundInfoSource infoSource = ChangeManager.getInfoSource();

        // Replace each saved key with the key currently known for the same compound, if there is one
        Set<CompoundKey> selection = getSavedSelection().stream()
            .map(key -> {
                // Keys whose UUID is no longer known are kept as saved. The row lookup below then
                // finds them or silently skips them.
                CompoundKey fullKey = infoSource.findKey(key.getUuid());
                return (fullKey == null) ? key : fullKey;
            })
            .collect(Collectors.toSet());

        // Reset the library view before restoring the selection
        controller.getFilterContext().clear();
        int numMatched = 0;
        final CompTable table = controller.getCompTable();
        final TableView.TableViewSelectionModel selectionModel = table.getSelectionModel();

        // The sorted set keeps rows in ascending order and drops duplicates. numMatched counts
        // matched keys, so two keys on the same row add 2 to the count but select one row.
        SortedSet<Integer> selectedIndices = new TreeSet<>();

        // Look up the row of every saved compound
        for (CompoundKey key : selection) {
            int row = table.indexOf(key);
            if (row != -1) {
                selectedIndices.add(row);
                numMatched++;
            }
        }

        // Setup rows for selection and clear the current one
        int[] rowIndices = new int[selectedIndices.size()];
        final Iterator<Integer> iterator = selectedIndices.iterator();
        for (int rIdx = 0; rIdx < rowIndices.length; rIdx++) {
            rowIndices[rIdx] = iterator.next();
        }

        // The old selection is cleared even when nothing matched, so the table ends with no
        // selection in that case.
        selectionModel.clearSelection();
        if (!selectedIndices.isEmpty()) {
            // -1 names no row. All rows to select are passed in rowIndices.
            selectionModel.selectIndices(-1, rowIndices);
        }

        // Scroll the table to the first selected row
        if (!selectedIndices.isEmpty()) {
            // The first element of the sorted set is the lowest row index, so the view scrolls to
            // the topmost selected row.
            table.scrollTo(selectedIndices.iterator().next());
        }
        // Update the status bar
        final StatusBar statusBar = controller.getStatusBar();
        // Zero matches shows the failure text. Any other count is pluralized when it differs from
        // 1, e.g. 1 gives the singular form and 3 the plural.
        if (numMatched == 0) {
            statusBar.setMessage(ProfilerMessages.restoreSelectionFailedStatusText$);
        } else {
            final String text = ProfilerMessages.restoreSelectionStatusText$;
            final String message =
                ProfilerMessages.printf(ProfilerMessages.pluralize(text, numMatched != 1), numMatched);
            statusBar.setMessage(message);
        }
    }

    /**
     * Start the initialization job, which loads the saved selection on a background thread.
     */
    public static final void startInitializer() {
        if (!initialized) {
            // The load runs on a background thread because loadSelection asserts it is not on the
            // FX thread.
            new NamedThread("RestoreSelectionInitializer") {
                @Override
                public void run() {
                    loadSelection();
                    initialized = true;
                }
            }.start();
        }
    }

    /**
     * See the contents of the current cache (which must be loaded first).
     *
     * @return the set of all currently cached compound keys.
     */
    public static final Set<CompoundKey> getSavedSelection() {
        synchronized (savedSelection) {
            // Returns a copy made under the lock, so callers can iterate without holding the lock
            // while a load refills the cache.
            return ImmutableSet.copyOf(savedSelection);
        }
    }

    // Load the saved selection.
    protected static final void loadSelection() {
        // The file read must happen off the FX application thread.
        FxThreads.assertThread(false);

        // Attempt the load from the local cache
        final Path selFile = AppPaths.getRememberedSelectionPath();

        synchronized (savedSelection) {
            // Cleared first, so a missing or unreadable file leaves an empty selection rather than
            // the previous one.
            savedSelection.clear();
            if (Files.exists(selFile)) {
                final CompoundsFormat format = new CompoundsFormat();
                Set<CompoundKey> results = format.read(selFile);
                // A null result is treated as an unreadable file. The file is deleted so later
                // sessions do not read it again; a failed delete is only logged.
                if (results == null) {
                    try {
                        Log.logObject("removing invalid profiler selection file");
                        Files.delete(selFile);
                    } catch (Throwable t) {
                        Log.logWithThrowable("Failed to delete: " + selFile, t);
                    }
                } else {
                    savedSelection.addAll(results);
                }
            }
        }
    }
}
