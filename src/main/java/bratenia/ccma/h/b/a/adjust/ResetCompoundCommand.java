/*
 * Removes the selected compounds' entries from the project's MetaProfile and can restore them
 * through its inverse. The factory builds a targets map from each selected key to null, meaning
 * remove. When the command runs, it removes those entries and keeps each removed object in
 * savedState. getInverse feeds savedState back as targets, so each non-null value is restored and
 * recorded as null, and inverting again removes it once more. Entry counts before and after are
 * carried along and asserted after each run. The compound table's selected row index is reapplied
 * once the rows change.
 */
package bratenia.ccma.h.b.a.adjust;

import static bratenia.ccma.profiler.ProfilerMessages.pluralize;
import static bratenia.ccma.profiler.ProfilerMessages.resetCompoundRedoMenuName$;
import static bratenia.ccma.profiler.ProfilerMessages.resetCompoundUndoMenuName$;
import static bratenia.utils.fxthread.FxThreads.assertThread;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.app.ui.actions.HistoryGuard;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * ResetCompoundCommand removes selected compounds from the current Project's MetaProfile.
 * This is an undoable operation; the inverse restores the removed entries.
 */
public final class ResetCompoundCommand extends BaseCommand
{

    /**
     * Preconditions are checked after the command is built. Example: 10 entries in the profile, 3
     * selected keys of which 2 are in the profile, gives originalCount 10 and expectedCount 8.
     */
    public static ResetCompoundCommand create(AppController context)
    {
        final ProjectState state = context.getProjectState();
        final Set<CompoundKey> selectedKeys = state.getSelection();
        final Map<CompoundKey, Object> targets = new HashMap<CompoundKey, Object>();
        // Populate the map with (key, null) pairs
        for (CompoundKey key : selectedKeys)
        {
            targets.put(key, null);
        }
        ResetCompoundCommand command = new ResetCompoundCommand(context, targets, true, false);

        // Zero or several keys choose the plural text, although zero keys fail the check below.
        boolean isPlural = selectedKeys.size() != 1;
        command.setShortDescription(pluralize(resetCompoundUndoMenuName$, isPlural));
        command.setLongDescription(pluralize(resetCompoundRedoMenuName$, isPlural));

        MetaProfile profile = context.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);
        // Requires a non-empty profile and selection, and at least one selected key present in the
        // profile.
        Preconditions.checkState(profile.conceptCount() > 0 && selectedKeys.size() > 0);
        Set<CompoundKey> intersection = Sets.intersection(profile.getConcepts(), selectedKeys);
        Preconditions.checkState(intersection.size() > 0);
        command.originalCount = profile.conceptCount();
        command.expectedCount = command.originalCount - intersection.size();

        return command;
    }

    /**
     * Public clients must call the factory.
     * 
     * @param context - the current AppController
     * @param targets - map from CompoundKeys to the entries to restore, or to null for
     *            entries to remove.
     * @param resumeHistory - if true the undo history is suspended until this command has
     *            run.
     */
    protected ResetCompoundCommand(AppController context,
                                   Map<CompoundKey, Object> targets,
                                   boolean resumeHistory,
                                   boolean useLongDescription)
    {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(context);

        this.context = context;
        // A null map becomes an empty one, which makes run silent.
        this.targets = targets == null ? new HashMap<CompoundKey, Object>() : targets;
        // The guard opened here is closed in run's finally block, which calls HistoryGuard.end
        // whether or not begin was called.
        if (resumeHistory)
        {
            HistoryGuard.begin(context.getInvoker().getUndoHistory());
        }

    }

    @Override
    public void run()
    {
        super.run();

        assertThread(true);

        MetaProfile mp = context.getProjectState().getMetaProfile();
        assert (mp != null);

        // remember current CompTable selection before removing compounds.
        CompTable table = context.getCompTable();

        // Read before any removal; -1 means no row was selected.
        int index = table.getSelectionModel().getSelectedIndex();

        final String rcn = getClass().getName();
        // With no targets, the flag and modified state are left untouched, but the finally block
        // still runs.
        setSilent(targets.isEmpty());
        try
        {
            if (!isSilent())
            {
                mp.setFlag(rcn, true);
                savedState = new HashMap<CompoundKey, Object>();
                for (CompoundKey key : targets.keySet())
                {
                    Object prevValue = targets.get(key);
                    if (prevValue == null)
                    {
                        // Only entries actually returned are kept, so the inverse restores exactly
                        // what was removed.
                        Object solution = mp.removeConcept(key);
                        if (solution != null)
                        {
                            savedState.put(key, solution);
                        }
                    }
                    else
                    {
                        mp.restore(prevValue);
                        // Mapping to null makes the inverse remove this restored entry again.
                        savedState.put(key, null);
                    }
                }
                context.getProjectState().setModified(true);
            }
        }
        finally
        {
            // Resume the history
            HistoryGuard.end(context.getInvoker().getUndoHistory());
            mp.setFlag(rcn, false);
        }

        // Checked only when Java assertions are enabled.
        assert (mp.conceptCount() == expectedCount);
        // restore CompTable selection based on former selection
        if (index != -1)
        {
            int nbrRows = table.getItems().size();
            // Example: if row 5 was selected and 4 rows remain, row 3 (the last) is selected
            // instead.
            if (index < nbrRows)
            {
                table.getSelectionModel().clearAndSelect(index);
            }
            else if (nbrRows > 0)
            {
                table.getSelectionModel().clearAndSelect(nbrRows - 1);
            }
        }
    }

    @Override
    public Command getInverse()
    {
        // If run has not yet stored savedState, it is null here and the constructor turns it into
        // an empty map. The inverse does not open a history guard.
        ResetCompoundCommand result = new ResetCompoundCommand(context,
                                                               savedState,
                                                               false,
                                                               !isUseLongDescription());
        // The counts are swapped because the inverse starts from this command's expected count and
        // returns to its original one.
        result.expectedCount = originalCount;
        result.originalCount = expectedCount;
        result.setShortDescription(getShortDescription());
        result.setLongDescription(getLongDescription());
        return result;
    }

    private final AppController         context;

    /**
     * Keys to remove (mapped to null) or entries to restore.
     */
    private Map<CompoundKey, Object>    targets       = null;

    /**
     * Filled by run with the data the inverse needs; null until then.
     */
    private Map<CompoundKey, Object>    savedState    = null;

    /**
     * Stays -1 until set by create or getInverse.
     */
    private int                         originalCount = -1;

    private int                         expectedCount = -1;
}
