package bratenia.ccma.h.b.a.adjust;

import static bratenia.ccma.chemistry.FrequencyUnit.PPM;
import static bratenia.ccma.chemistry.FrequencyUnit.PTS;
import static bratenia.ccma.profiler.ProfilerMessages.adjustXformsRedoAdjustMenuName$;
import static bratenia.ccma.profiler.ProfilerMessages.adjustXformsUndoAdjustMenuName$;
import static bratenia.ccma.profiler.ProfilerMessages.pluralize;
import static bratenia.ccma.profiler.ProfilerMessages.singular;
import static bratenia.utils.fxthread.FxThreads.assertThread;
import static bratenia.utils.math.MathUtils.roundHalfUp;

import bratenia.ccma.chart.gesture.PointMetrics;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.Command;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Point2D;

/**
 * AdjustXformsCommand shifts the ppm transforms of clusters in the current MetaProfile.<br>
 * <br>
 * Usage:<br>
 * <br>
 * The static methods createXXX() implement the Factory Pattern. Use them to get new
 * AdjustXformsCommands.
 */
public final class AdjustXformsCommand extends PointMetrics
{
    /** The controller whose project is changed. */
    private final AppController context;

    /** The map of new transforms. */
    private final Map             newValues;

    /** The map of old transforms. */
    private Map                   oldValues;

    /** Is this command mergeable with other amend commands? */
    private final boolean         mergeable;

    /** If false, the changes are wrapped in a group and flagged on the profile. */
    private final boolean         ungrouped;

    // *******************************************************************************
    // AdjustXformsCommand: begin public factories
    // *******************************************************************************
    /**
     * Creates an AdjustXformsCommand that shifts the transforms of the ClusterKeys in the
     * passed selection by the horizontal distance between the start and end points.
     * 
     * @param context - the valid command context
     * @param selection - the selection to adjust
     * @param then - the starting point
     * @param now - the ending point
     * @param mergeable this command can be merged with other instances. False if this
     *            command instance is used by a command sequence only
     * @return a new AdjustXformsCommand
     */
    public static AdjustXformsCommand createForPoints(final AppController context,
                                                      final Set<ClusterKey> selection,
                                                      final Point2D then,
                                                      final Point2D now,
                                                      final boolean mergeable)
    {
        final Map newValues = computeAdjustedValues(context, selection, then, now);
        // Commands built here are ungrouped and use the short description; the caller decides
        // whether they can be merged.
        final AdjustXformsCommand c = new AdjustXformsCommand(context, newValues, mergeable, true, false);
        c.setShortDescription(singular(adjustXformsUndoAdjustMenuName$));
        c.setLongDescription(singular(adjustXformsRedoAdjustMenuName$));

        return c;
    }

    /**
     * Creates a mergeable AdjustXformsCommand taking the Map of ClusterKeys and TransFormPpm
     * as argument
     * 
     * @param context - the valid command context
     * @param map the map to set
     * @return a mergeable AdjustXformsCommand
     */
    public static AdjustXformsCommand createForMap(final AppController context, final Map map)
    {
        final AdjustXformsCommand c = new AdjustXformsCommand(context, map, true, true, false);
        boolean isPlural = map.size() != 1;
        c.setShortDescription(pluralize(adjustXformsUndoAdjustMenuName$, isPlural));
        c.setLongDescription(pluralize(adjustXformsRedoAdjustMenuName$, isPlural));
        return c;
    }

    /**
     * Creates a empty instance of AdjustXformsCommand.
     * 
     * @param context - the valid command context
     * @param mergeable if mergeable is true this Command can be merged into other commands
     * @return a empty instance of AdjustXformsCommand
     */
    public static AdjustXformsCommand createEmpty(final AppController context, final boolean mergeable)
    {
        // An empty map makes run() silent, so this command changes nothing and does not mark the
        // project modified.
        final Map map = Collections.<ClusterKey, TransformPpm> emptyMap();
        AdjustXformsCommand c = new AdjustXformsCommand(context, map, mergeable, true, false);

        return c;
    }

    // *******************************************************************************
    // AdjustXformsCommand: begin private constructor
    // *******************************************************************************
    private AdjustXformsCommand(final AppController context,
                                final Map newValues,
                                final boolean mergeable,
                                final boolean ungrouped,
                                final boolean useLongDescription)
    {
        // In general Transforms are also Undoable
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(newValues);
        this.context = context;
        this.mergeable = mergeable;
        this.ungrouped = ungrouped;
        oldValues = Maps.newHashMap();
        // newValues is copied into a map owned by this command, so later changes to the caller's
        // map do not reach it. This includes the oldValues map of a command being inverted.
        this.newValues = new HashMap();
        this.newValues.putAll(newValues);
    }

    // *******************************************************************************
    // AdjustXformsCommand: begin public methods
    // *******************************************************************************
    @Override
    public void run()
    {

        super.run();

        assertThread(true);
        final ProjectState state = context.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        Preconditions.checkNotNull(profile);
        final String id = getClass().getName();
        try
        {
            // Only grouped commands open an operation and raise the profile flag. The finally
            // block closes and lowers them under the same id, even if applying fails.
            if (!ungrouped)
            {
                state.beginOperation(id);
                profile.setFlag(id, true);
            }
            applyValues();
            if (!isSilent())
            {
                // The project is only marked modified when there was something to apply.
                state.setModified(true);
            }
        }
        finally
        {
            if (!ungrouped)
            {
                state.endOperation(id);
                profile.setFlag(id, false);
            }
        }
    }

    /**
     * Computes the new transforms for the selection from the horizontal distance between the
     * two points involved in the drag-gesture.
     * 
     * @param context - the valid command context
     * @param selection the selection of ClusterKeys to adjust
     * @param then - the starting point
     * @param now - the ending point
     * @return a Map of the ClusterKeys to their new transforms
     */
    private static Map computeAdjustedValues(final AppController context,
                                             final Set<ClusterKey> selection,
                                             final Point2D then,
                                             final Point2D now)
    {

        final ProjectState state = context.getProjectState();
        final PeakList peakList = state.getPeakList();
        final MetaProfile profile = state.getMetaProfile();
        Preconditions.checkNotNull(profile);
        Preconditions.checkNotNull(peakList);

        // change in ppm
        final double deltaX = deltaX(then, now);

        // The PTS span is converted to a ppm span and negated, so a positive horizontal move
        // lowers the ppm.
        final double deltaPpm = peakList.convertFrequencySpan(PTS, PPM, deltaX) * -1.0;

        Map transforms = Maps.newHashMap();

        for (final ClusterKey key : selection)
        {
            final Compound compound = state.getCompoundStore().getCompound(key.getCompoundKey());
            final DoubleRange startRange = compound.getClusterBounds(key.getClusterIndex());
            // Displayed position is the cluster centre plus the current transform. For example, a
            // centre of 3.20 with a transform of 0.05 gives 3.25.
            final double oldPpm = compound.getClusterCenter(key.getClusterIndex()) + profile.getTransform(key).getPpm();

            // Get the current transform for the compound
            TransformPpm oldTransform = profile.getTransform(key);

            // Test if the new ppm would conflict with the range
            boolean doNotChangePpmX = (isOutOfRange(state.isAbsolute(), startRange, oldPpm, oldPpm + deltaPpm));

            TransformPpm newTransform;
            // A point range leaves no room to clamp into, so the transform is reset to zero.
            if (doNotChangePpmX && startRange.isPoint())
            {
                // Roll back to initial state
                newTransform = TransformPpm.ZERO;
            }
            else if (doNotChangePpmX)
            {
                // compute increment to add to transform such that the peak will be
                // displayed in the correct place
                final double S = 1.0E-7; // hard code a small, positive increment
                // The target is clamped into the cluster's range and then moved S off the bound:
                // up when nearest the lower bound, down otherwise.
                double newPpm = startRange.clamp(oldPpm + deltaPpm);
                double testPpm = startRange.isClosestLower(newPpm) ? newPpm + S : newPpm - S;
                double delta = testPpm - oldPpm;
                // The distance from oldPpm to that position is added to the current transform. For
                // example, a transform of 0.01, oldPpm 2.00 and testPpm 2.1000001 give 0.1100001.
                newTransform = TransformPpm.of(delta + oldTransform.getPpm());
            }
            else
            {
                // With no conflict, the ppm shift is added to the current transform as is.
                newTransform = TransformPpm.of(oldTransform.getPpm() + deltaPpm);
            }

            transforms.put(key, newTransform);
        }
        return transforms;
    }

    /**
     * Tests whether moving a cluster from oldPpm to newPpm conflicts with its range. Only
     * applies when isAbsolute is set.
     * 
     * @param isAbsolute whether the test applies at all
     * @param startRange the DoubleRange of the cluster
     * @param oldPpm the current ppm of the cluster
     * @param newPpm the ppm after the adjustment
     * @return the boolean result
     */
    private static boolean isOutOfRange(boolean isAbsolute,
                                        final DoubleRange startRange,
                                        final double oldPpm,
                                        final double newPpm)
    {

        // Range is crossed by the move
        boolean changesSignIN = (oldPpm < startRange.lowerBound() && newPpm > startRange.upperBound()) || (oldPpm > startRange
                .upperBound() && newPpm < startRange.lowerBound());

        // Point range contains the rounded old position
        boolean newPointIN = startRange.isPoint() && startRange.contains(roundHalfUp(oldPpm, 5));

        // Range contains the old position
        boolean rangeIN = startRange.contains(oldPpm);

        // Without isAbsolute no move counts as a conflict. With it, a conflict is any of three
        // cases: the old position lies inside the range; a point range matches the old position
        // rounded to 5 decimals; or the move jumps over the whole range.
        return isAbsolute && (rangeIN || newPointIN || changesSignIN);
    }

    /**
     * Writes the new transforms to the appropriate metaProfile and saves the previous
     * transforms to the oldValues Map.
     */
    private void applyValues()
    {
        final ProjectState state = context.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        // Guard statements
        Preconditions.checkNotNull(profile);
        Preconditions.checkNotNull(newValues);
        // oldValues must still be empty, so an instance whose old values are already recorded
        // cannot be applied again.
        Preconditions.checkState(oldValues.isEmpty());

        if (newValues.isEmpty())
        {
            setSilent(true);
        }
        else
        {
            for (Object o : newValues.entrySet())
            {
                Map.Entry e = (Map.Entry) o;
                ClusterKey key = (ClusterKey) e.getKey();
                TransformPpm newTransform = (TransformPpm) e.getValue();
                TransformPpm oldTransform = profile.getTransform(key);
                // The previous transform is recorded before it is overwritten; getInverse applies
                // these recorded values.
                oldValues.put(key, oldTransform);
                profile.setTransform(key, newTransform);
            }
        }
    }

    @Override
    public boolean mergeWith(final Command command)
    {
        boolean isSuccess = false;
        if (command instanceof AdjustXformsCommand)
        {
            final AdjustXformsCommand other = (AdjustXformsCommand) command;
            // Only commands built with mergeable false are absorbed. For any other command false
            // is returned and nothing changes.
            if (!other.mergeable)
            {
                Map otherNewValues = other.newValues;
                Map otherOldValues = other.oldValues;

                // For a key present in both, this command's new value is kept; the other's new
                // values only fill in missing keys.
                for (Object okey : otherNewValues.keySet())
                {
                    ClusterKey key = (ClusterKey) okey;
                    TransformPpm value = (TransformPpm) otherNewValues.get(key);
                    if (!newValues.containsKey(key))
                    {
                        newValues.put(key, value);
                    }
                }
                // Old values go the other way: the other command's recorded values win, and this
                // command's fill in keys it lacks. The other command's oldValues map is updated in
                // place.
                for (Object okey : oldValues.keySet())
                {
                    ClusterKey key = (ClusterKey) okey;
                    TransformPpm value = (TransformPpm) oldValues.get(key);
                    if (!otherOldValues.containsKey(key))
                    {
                        otherOldValues.put(key, value);
                    }
                }

                oldValues.clear();
                oldValues.putAll(otherOldValues);

                isSuccess = true;
            }
        }
        return isSuccess;
    }

    @Override
    public Command getInverse()
    {
        Preconditions.checkNotNull(oldValues);
        // The inverse applies the recorded old values with the same merge and group settings, and
        // with the opposite description choice.
        final AdjustXformsCommand c = new AdjustXformsCommand(context, oldValues, mergeable, ungrouped, !isUseLongDescription());
        c.setShortDescription(getShortDescription());
        c.setLongDescription(getLongDescription());
        return c;
    }

}
