package bratenia.ccma.h.b.a.adjust;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.h.b.commands.OfferToggleCommand;
import bratenia.ccma.profiler.state.ProjectState;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Adjust compound pins.
 */
public final class AdjustPinsAction
    extends AnnotationEditCommand {

    /**
     * Creates a command to change pinned state for a single compound.
     *
     * @param context the context the action is associated with.
     * @param key the key of the compound to operate on.
     * @param isPinned the operation to perform.
     * @return a command to pin or unpin a single compound.
     */
    public static AnnotationEditCommand pinCompound(AppController context, CompoundKey key, boolean isPinned) {

        Preconditions.checkNotNull(key);

        MetaProfile metaProfile = context.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(metaProfile);

        Annotations changed = metaProfile.getAnnotations(key).withPinned(isPinned);
        AdjustPinsAction pinAction = new AdjustPinsAction(context,
                ImmutableMap.of(key, changed), false, false);
        if (isPinned) {
            pinAction.setShortDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustPinsUndoAddPinMenuName$));
            pinAction.setLongDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustPinsRedoAddPinMenuName$));
        }
        else {
            pinAction.setShortDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustPinsUndoUnpinMenuName$));
            pinAction.setLongDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustPinsRedoUnpinMenuName$));
        }
        return pinAction;
    }

    /**
     * Creates a command to pin the current compound selection.
     *
     * @param context the context the action is associated with.
     * @return a command to pin the current compound selection.
     */
    public static AnnotationEditCommand pinSelection(AppController context) {

        ProjectState projectState = context.getProjectState();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);
        Set<CompoundKey> keys = projectState.getSelection();
        Preconditions.checkState(!keys.isEmpty());

        Map changed = pinValues(metaProfile, keys, true);
        AdjustPinsAction pinAction = new AdjustPinsAction(context,
                changed, false, false);
        final boolean multi = keys.size() != 1;
        pinAction.setShortDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustPinsUndoAddPinMenuName$, multi));
        pinAction.setLongDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustPinsRedoAddPinMenuName$, multi));
        return pinAction;
    }

    /**
     * Creates a command to unpin the current compound selection.
     *
     * @param context the context the action is associated with.
     * @return a command to unpin the current compound selection.
     */
    public static AnnotationEditCommand unpinSelection(AppController context) {

        ProjectState projectState = context.getProjectState();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);
        Set<CompoundKey> keys = projectState.getSelection();
        Preconditions.checkState(!keys.isEmpty());

        Map changed = pinValues(metaProfile, keys, false);
        AdjustPinsAction pinAction = new AdjustPinsAction(context,
                changed, false, false);
        final boolean multi = keys.size() != 1;
        pinAction.setShortDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustPinsUndoUnpinMenuName$, multi));
        pinAction.setLongDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustPinsRedoUnpinMenuName$, multi));
        return pinAction;
    }

    /**
     * Creates a command to unpin all pinned compounds.
     *
     * @param context the context the action is associated with.
     * @return a command to unpin all compounds.
     */
    public static AnnotationEditCommand unpinAll(AppController context) {

        MetaProfile metaProfile = context.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(metaProfile);
        Set<CompoundKey> keys = metaProfile.getConcepts();
        Preconditions.checkState(!keys.isEmpty());

        Map pinCompounds = Maps.newHashMap();
        for (CompoundKey key : keys) {
            Annotations originalAnnotations = metaProfile.getAnnotations(key);
            if (originalAnnotations.isPinned()) {
                pinCompounds.put(key, originalAnnotations.withPinned(false));
            }
        }
        AdjustPinsAction pinAction = new AdjustPinsAction(context,
                pinCompounds, false, false);
        final boolean multi = keys.size() != 1;
        pinAction.setShortDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustPinsUndoUnpinMenuName$, multi));
        pinAction.setLongDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustPinsRedoUnpinMenuName$, multi));
        return pinAction;
    }

    protected AdjustPinsAction(
            AppController context, Map targets, boolean applyNew, boolean mergeable) {
        super(context, targets, applyNew, mergeable);
        setShortDescription(ProfilerMessages.adjustPinsUndoAddPinMenuName$);
        setLongDescription(ProfilerMessages.adjustPinsRedoAddPinMenuName$);
    }

    @Override
    protected AnnotationEditCommand createCopy(
            AppController controllerContext, Map targets, boolean applyNew, boolean mergeable) {
        return new AdjustPinsAction(controllerContext, targets, applyNew, mergeable);
    }

    @Override
    public void run() {
        super.run();

        if (!isSilent()) {
            if (!isUseLongDescription()) {
                if (Activation.getInstance().isUnlicensed() ||
                    Prefs.getBoolean("profiler.introduce.pins")) {
                    Prefs.setBoolean("profiler.introduce.pins", false);
                    getHost().execute(new OfferToggleCommand(getHost(), CompTableColumn.PINNED));
                }
            }
        }
    }

    /**
     * Create a new map of annotations marked pinned as specified.
     *
     * @param metaProfile the profile providing access to the compounds annotations.
     * @param compounds the keys for compounds to modify.
     * @param isPinned whether or not to pin.
     * @return a map of pinned or unpinned annotations.
     */
    public static Map pinValues(
            MetaProfile metaProfile, Set<CompoundKey> compounds, boolean isPinned) {

        Preconditions.checkNotNull(metaProfile);
        Preconditions.checkNotNull(compounds);

        Map changedAnnotations = Maps.newHashMap();
        for (CompoundKey key : compounds) {
            Annotations original = metaProfile.getAnnotations(key);
            changedAnnotations.put(key, original.withPinned(isPinned));
        }
        return changedAnnotations;
    }
}
