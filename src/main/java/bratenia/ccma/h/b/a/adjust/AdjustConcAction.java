package bratenia.ccma.h.b.a.adjust;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.dialogs.UnlicensedFeatureDialogs;
import bratenia.ccma.curve.PeakSumCurve;
import bratenia.ccma.curve.SampledCurve;
import bratenia.ccma.chart.gesture.PointMetrics;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.profiler.project.CompoundStore;
import bratenia.ccma.h.b.commands.OfferToggleCommand;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javafx.geometry.Point2D;

/**
 * Command class to adjust the concentrations of one or more Compounds.
 */
public final class AdjustConcAction
    extends PointMetrics {

    private final AppController context;

    /**
     * Maps each CompoundKey to the new Concentration. During a run, the concentrations are applied and the
     * previous concentrations captured in the previousValues map.
     */
    private final Map targets = Maps.newHashMap();

    /**
     * Maps each CompoundKey to the original Concentration when the command was run.
     */
    private final Map previousValues = Maps.newHashMap();

    /** if true, replace all current concentrations with our target values in run(); otherwise set them per compound. */
    private final boolean applyNew;
    /** if false, this command's previous values may be absorbed by another command's merge. */
    private final boolean mergeable;
    /** true when at most one compound is targeted; the meta-profile is then not marked active during run(). */
    private final boolean singleTarget;

    /**
     * Creates a new command to change the concentration of a compound by an intensity offset from the maximum
     * of its current curve.
     *
     * @param context the context providing access to all of the application state.
     * @param compoundKey the CompoundKey to set the concentration of.
     * @param concentrationOffset the intensity offset from the current curve maximum.
     * @param mergeable stored as the command's mergeable flag.
     * @return a new AdjustConcAction
     */
    public static AdjustConcAction ofConcentrationOffset(
            AppController context, CompoundKey compoundKey,
            double concentrationOffset, boolean mergeable) {

        ProjectState projectState = context.getProjectState();
        Compound compound = projectState.getCompoundStore().getCompound(compoundKey);
        Preconditions.checkNotNull(compound);
        Concentration currentConcentration = projectState.getMetaProfile().getConcentration(compoundKey);
        double val;

        if (currentConcentration.isZero()) {
            val = 0;
        }
        else {
            // Later setConcentration calls act on this new Compound, not on the instance held by
            // the compound store.
            compound = new Compound(compound);

            // Find any compound clusters that are selected
            Set<ClusterKey> clusterKeys = new HashSet<ClusterKey>(projectState.getSelectedClusters());

            // If none are selected, and there is an active cluster, then use that.
            if (clusterKeys.isEmpty()) {
                ClusterKey clusterKey = projectState.getActiveCluster();
                if (clusterKey != null) {
                    clusterKeys.add(clusterKey);
                }
            }

            // Collect every peak of those clusters
            Set<ClusterPeak> peakKeys = null;
            // peakKeys stays null when no cluster is selected or active, and the curve is then
            // sampled with null peak keys, as in computeTargetConcentration.
            if (!clusterKeys.isEmpty()) {
                peakKeys = Sets.newHashSet();
                for (ClusterKey key : clusterKeys) {
                    int clusterIndex = key.getClusterIndex();
                    int peakCount = compound.getPeakCount(clusterIndex);
                    for (int peakIndex = 0; peakIndex < peakCount; ++peakIndex) {
                        peakKeys.add(new ClusterPeak(clusterIndex, peakIndex));
                    }
                }
            }

            // Sample the curve at the current concentration
            compound.setConcentration(currentConcentration);
            PeakSumCurve curve = new SampledCurve(compound, peakKeys, context);
            val = curve.maxValue();
        }

        // Both x coordinates are NaN, and the y values hold the intensities. The start is the
        // current curve maximum and the end adds the offset. Example: a maximum of 200 and an
        // offset of -50 give 200 and 150. With a zero concentration the start is 0.
        return ofPointRange(context, compoundKey, new Point2D(Double.NaN, val),
                new Point2D(Double.NaN, val + concentrationOffset), mergeable);
    }

    public static AdjustConcAction ofPointRange(
            AppController context, CompoundKey compoundKey,
            Point2D startPoint, Point2D endPoint, boolean mergeable) {

        Compound compound = context.getProjectState().getCompoundStore().getCompound(compoundKey);
        Preconditions.checkNotNull(compound);
        Concentration concentration = computeTargetConcentration(context, compound, startPoint, endPoint);
        return ofConcentration(context, compoundKey, concentration, mergeable);
    }

    /**
     * Determine the target concentration to use based on the selected points and the selected compound's current
     * concentration.
     *
     * @param context the context providing access to all of the application state.
     * @param compound the compound data.
     * @param a the start point.
     * @param b the end point.
     * @return the target concentration.
     */
    private static Concentration computeTargetConcentration(
            AppController context, Compound compound, Point2D a, Point2D b) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(compound);

        MetaProfile metaProfile = context.getProjectState().getMetaProfile();
        double targetValue = 0.0;

        // The curve at the compound's current concentration
        compound = new Compound(compound);
        compound.setConcentration(metaProfile.getConcentration(compound.getKey()));
        PeakSumCurve sampledCurveZero = new SampledCurve(compound, null, context);
        // A maximum of zero or less counts as no curve, even if the profile value is not zero, and
        // there is then no curve to take a ratio against.
        boolean isConcZero = sampledCurveZero.maxValue() <= 0.;
        if (isConcZero) {
            // No curve to scale against: measure relative to the curve at the maximum valid concentration.
            double maxConcentration = Concentration.VALID_RANGE.upperBound();
            compound = new Compound(compound);
            compound.setConcentration(Concentration.of(maxConcentration));
            PeakSumCurve sampledCurve = new SampledCurve(compound, null, context);
            double intensityDenom = ratioBelowCurve(sampledCurve, a, b);
            // Example: if the upper bound were 100 and the ratio 0.3, the target would be 30.
            targetValue = maxConcentration * intensityDenom;
        }
        else {
            CompoundKey compoundKey = compound.getKey();
            double intensityDenom = ratioAboveCurve(sampledCurveZero, a, b);
            // The target scales the current profile value by the ratio. For example, 2.0 at a
            // ratio of 1.25 gives 2.5.
            double intensity = metaProfile.getConcentration(compoundKey).getValue() * intensityDenom;
            targetValue = intensity;
        }
        return Concentration.of(targetValue);
    }

    /**
     * Creates a new command to set the concentration of the compound identified by the given CompoundKey to the
     * given value.
     *
     * @param context the context providing access to all of the application state.
     * @param compoundKey the CompoundKey to set the concentration of.
     * @param concentration the new Concentration value.
     * @param mergeable stored as the command's mergeable flag.
     * @return a new AdjustConcAction
     */
    public static AdjustConcAction ofConcentration(
            AppController context, CompoundKey compoundKey,
            Concentration concentration, boolean mergeable) {

        // A single key is targeted, values are set per compound, and useLongDescription is false.
        // The labels read as a clear when the new concentration is unknown and as an adjust
        // otherwise.
        AdjustConcAction action = new AdjustConcAction(
            context, new HashMap<CompoundKey, Concentration>() {
                {
                    put(compoundKey, concentration);
                }
            },
            false /* set per compound */, mergeable, false, true /* single target */);
        if (concentration.isUnknown()) {
            action.setShortDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustConcUndoClearMenuName$));
            action.setLongDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustConcRedoClearMenuName$));
        }
        else {
            action.setShortDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustConcUndoAdjustMenuName$));
            action.setLongDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustConcRedoAdjustMenuName$));
        }
        return action;
    }

    /**
     * Creates a new command to set the selected compounds to the concentrations held by the compound store.
     *
     * @param context the context providing access to all of the application state.
     * @return a new AdjustConcAction
     */
    public static AdjustConcAction ofCurrentValues(
            AppController context) {

        ProjectState projectState = context.getProjectState();
        CompoundStore compoundStore = projectState.getCompoundStore();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);

        Map concentrations = Maps.newHashMap();
        for (CompoundKey key : projectState.getSelection()) {
            concentrations.put(key, compoundStore.getConcentration(key));
        }

        final AdjustConcAction action = new AdjustConcAction(context, concentrations, false, true, false,
            (concentrations.size() <= 1) );
        final boolean multi = (concentrations.size() != 1);
        action.setShortDescription(ProfilerMessages.pluralize(ProfilerMessages.adjustConcUndoAdjustMenuName$, multi));
        action.setLongDescription(ProfilerMessages.pluralize(ProfilerMessages.adjustConcRedoAdjustMenuName$, multi));
        return action;
    }

    /**
     * Creates a new command to scale the concentrations of a selection of compounds by a non-negative
     * scaling factor, s.
     *
     * @param context the context providing access to all of the application state.
     * @param s the scaling factor.
     * @return a new AdjustConcAction
     * @throws IllegalArgumentException if s is negative, NaN or an infinite quantity.
     */
    public static AdjustConcAction ofScale(AppController context, double s) {

        Preconditions.checkArgument(s >= 0.);
        Preconditions.checkArgument(!Double.isNaN(s));
        Preconditions.checkArgument(!Double.isInfinite(s));
        ProjectState projectState = context.getProjectState();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);

        Map newValues = scaledValues(metaProfile, projectState.getSelection(), s);
        // Here multi means more than one value, so an empty result gets singular labels.
        // scaledValues leaves out unknown concentrations, so the map may be smaller than the
        // selection.
        final boolean multi = newValues.size() > 1;
        final AdjustConcAction adjustConcentration = new AdjustConcAction(context, newValues, false, true,
            false, !multi);
        adjustConcentration.setShortDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustConcUndoScaleMenuName$, multi));
        adjustConcentration.setLongDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustConcRedoScaleMenuName$, multi));
        return adjustConcentration;
    }

    /**
     * Helper method to scale the values of a list of concentrations. Unknown concentrations are skipped.
     *
     * @param metaProfile the meta-profile providing access concentrations.
     * @param keys the keys for named concentrations.
     * @param s the scale factor to apply.
     * @return a map of the scaled concentrations.
     */
    public static Map scaledValues(
            MetaProfile metaProfile, Set<CompoundKey> keys, double s) {

        Preconditions.checkNotNull(metaProfile);
        Preconditions.checkNotNull(keys);
        Preconditions.checkArgument(s >= 0.);

        Map newValues = Maps.newHashMap();
        for (CompoundKey key : keys) {
            Concentration concentration = metaProfile.getConcentration(key);
            if (!concentration.isUnknown()) {
                // A factor of 0 gives zero concentrations, not unknown ones. Example: 3.0 scaled
                // by 0.5 gives 1.5.
                Concentration scaledConcentration = Concentration.of(concentration.getValue() * s);
                newValues.put(key, scaledConcentration);
            }
        }
        return newValues;
    }

    /**
     * Adjust specified compounds to the given concentrations.
     *
     * @param context the context providing access to all of the application state.
     * @param targets the target concentrations for each named compound.
     */
    private AdjustConcAction(
            AppController context, Map targets,
            boolean applyNew, boolean mergeable, boolean useLongDescription, boolean singleTarget) {
        super(true, true, useLongDescription);

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(targets);

        this.context = context;
        this.applyNew = applyNew;
        this.mergeable = mergeable;
        this.singleTarget = singleTarget;

        // The caller's map is copied into this command's own map, so later changes to the caller's
        // map do not alter the targets.
        this.targets.putAll(targets);
    }

    @Override
    public void run() {
        super.run();

        FxThreads.assertThread(true);

        final ProjectState projectState = context.getProjectState();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);
        String key = getClass().getName();

        try {
            // When fitting is needed the command becomes silent and applies nothing. No previous
            // values are recorded and the project is not marked modified.
            if (needsFitting(context, targets.keySet())) {
                setSilent(true);
            }
            else {
                // The profile flag, keyed by the class name, is raised only for multi-compound
                // runs. The finally block lowers it even if applying throws.
                if (!singleTarget) {
                    metaProfile.setFlag(key, true);
                }
                if ( this.applyNew) {
                    applyTargets();
                }
                else {
                    swapValues();
                }
            }
        }
        finally {
            if (!singleTarget) {
                metaProfile.setFlag(key, false);
            }
        }

        if (!isSilent()) {
            projectState.setModified(true);
            if (targets.size() == 1) {

                // For a single region-based compound, possibly offer to introduce areas
                CompoundKey compoundKey = (CompoundKey) Iterables.getFirst(targets.keySet(), null);
                if (compoundKey != null) {
                    Compound compound = context.getProjectState().getCompoundStore().getCompound(compoundKey);
                    if (compound != null && compound.getStyle() == FitStyle.REGION_BASED) {
                        // The area offer is skipped when isUseLongDescription() is true, which
                        // getInverse sets by negating the flag of the command it inverts.
                        if (!isUseLongDescription()) {
                            introduceAreas(context);
                        }
                    }
                }
            }
        }
    }

    public static boolean needsFitting(AppController context, Set set) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(set);
        FxThreads.assertThread(true);

        boolean needsFitting = false;
        // Nothing is counted, and false is returned, unless Activation reports canEvalFitting().
        if (Activation.getInstance().canEvalFitting()) {
            MetaProfile metaProfile = context.getProjectState().getMetaProfile();
            Set<CompoundKey> evaluateCompounds = ImmutableSet.copyOf(set.stream().filter(
                new Predicate<CompoundKey>() {

                    @Override
                    public boolean test(CompoundKey key) {
                        return !metaProfile.copyConcentrations().containsKey(key);
                    }
                }).iterator());

            // Fitting is needed only if at least one key is new to the profile and the total would
            // then exceed 5. Example: the profile holds 4 concentrations; 2 new keys give 6 and
            // trigger it, and 1 new key gives 5 and does not. Keys already present never count.
            needsFitting = !evaluateCompounds.isEmpty() &&
                metaProfile.copyConcentrations().size() + evaluateCompounds.size() > 5;
            // A true result also clears the cluster selection and queues the unlicensed-feature
            // dialog as a separate command. The caller then leaves the concentrations untouched.
            if (needsFitting) {
                context.getProjectState().setSelectedClusters(null);
                context.execute(new BaseCommand(false, false) {
                    @Override
                    public void run() {
                        UnlicensedFeatureDialogs.showUnlicensedFeature(context.getWindow(),
                            LicenseFeature.PROFILER_EVAL_FITTING);
                    }
                });
            }
        }
        return needsFitting;
    }

    /**
     * Replaces all current concentrations with the targets. Records the current values in our
     * previousValues map for undo.
     */
    private void applyTargets() {

        FxThreads.assertThread(true);

        MetaProfile metaProfile = context.getProjectState().getMetaProfile();
        assert metaProfile != null;
        assert targets != null;

        // All current concentrations are recorded, not just the targeted ones. An inverse with
        // applyNew true can then restore the whole set with replaceConcentrations.
        previousValues.putAll(metaProfile.copyConcentrations());

        // Nothing before and nothing after: the command is silent.
        if (previousValues.isEmpty() && targets.isEmpty()) {
            setSilent(true);
        }
        else {
            metaProfile.replaceConcentrations(this.targets);
        }
    }

    /**
     * Sets each targeted concentration. Records the current values in our previousValues map
     * for undo.
     */
    private void swapValues() {

        FxThreads.assertThread(true);

        MetaProfile metaProfile = context.getProjectState().getMetaProfile();
        assert metaProfile != null;

        // No targets: the command is silent.
        if (targets.isEmpty()) {
            setSilent(true);
        }
        else {
            for (Object key : targets.keySet()) {
                Concentration originalConcentration = metaProfile.getConcentration((CompoundKey) key);
                // Only targeted keys are recorded, and each original is read before it is
                // overwritten, so the inverse can set them back one by one.
                previousValues.put((CompoundKey) key, originalConcentration);
                metaProfile.setConcentration((CompoundKey) key, (Concentration) targets.get(key));
            }
        }
    }

    @Override
    public boolean mergeWith(Command other) {

        boolean merged = false;
        if (other instanceof AdjustConcAction) {
            AdjustConcAction action = (AdjustConcAction) other;
            if (!action.mergeable) {
                // This command absorbs the other command's recorded values only when that command
                // is not mergeable. For keys both hold, the other's values replace ours. Targets
                // are never merged, and false leaves the commands separate.
                previousValues.putAll(action.previousValues);
                merged = true;
            }
        }
        return merged; // success
    }

    @Override
    public Command getInverse() {

        // The inverse targets the values captured by the last run. It keeps applyNew, mergeable
        // and singleTarget, and negates isUseLongDescription(). Every factory passes false for
        // useLongDescription, so the flag alternates between a command and its inverse.
        AdjustConcAction action = new AdjustConcAction(
            this.context, previousValues,
            this.applyNew, this.mergeable, !isUseLongDescription(), this.singleTarget);
        // The descriptions are copied so the undo and redo labels match the command being
        // inverted.
        action.setShortDescription(getShortDescription());
        action.setLongDescription(getLongDescription());
        return action;
    }

    /**
     * Offers to show the area column in the compound table. Unless unlicensed, the offer is made once.
     *
     * @param context the context providing access to all of the application state.
     */
    public static void introduceAreas(AppController context) {

        Preconditions.checkArgument(context != null);
        // While unlicensed the offer is made on every call; otherwise it is made only while the
        // preference is still true.
        if (Activation.getInstance().isUnlicensed() || Prefs.getBoolean("profiler.introduce.areas")) {
            Prefs.setBoolean("profiler.introduce.areas", false); // Ensure the offer is only made once
            context.execute(new OfferToggleCommand(context, CompTableColumn.AREA));
        }
    }
}
