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
 * Adjust compound stars.
 */
public final class AdjustStarsAction
    extends AnnotationEditCommand {

    /**
     * Creates a command to change starred state for a single compound.
     *
     * @param context the context the action is associated with.
     * @param key the key of the compound to operate on.
     * @param isStarred the operation to perform.
     * @return a command to star or unstar a single compound.
     */
    public static AnnotationEditCommand toggleStar(AppController context, CompoundKey key, boolean isStarred) {

        Preconditions.checkNotNull(key);

        MetaProfile metaProfile = context.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(metaProfile);

        Annotations changed = metaProfile.getAnnotations(key).withStarred(isStarred);
        AdjustStarsAction starAction = new AdjustStarsAction(context,
                ImmutableMap.of(key, changed), false, false);
        if (isStarred) {
            starAction.setShortDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustStarsUndoAddStarMenuName$));
            starAction.setLongDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustStarsRedoAddStarMenuName$));
        }
        else {
            starAction.setShortDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustStarsUndoUnstarMenuName$));
            starAction.setLongDescription(
                ProfilerMessages.singular(ProfilerMessages.adjustStarsRedoUnstarMenuName$));
        }
        return starAction;
    }

    /**
     * Creates a command to star the current compound selection.
     *
     * @param context the context the action is associated with.
     * @return a command to star the current compound selection.
     */
    public static AnnotationEditCommand starSelection(AppController context) {

        ProjectState projectState = context.getProjectState();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);
        Set<CompoundKey> keys = projectState.getSelection();
        Preconditions.checkState(!keys.isEmpty());

        Map changed = starValues(metaProfile, keys, true);
        AdjustStarsAction starAction = new AdjustStarsAction(context,
                changed, false, false);
        final boolean multi = keys.size() != 1;
        starAction.setShortDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustStarsUndoAddStarMenuName$, multi));
        starAction.setLongDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustStarsRedoAddStarMenuName$, multi));
        return starAction;
    }

    /**
     * Creates a command to unstar the current compound selection.
     *
     * @param context the context the action is associated with.
     * @return a command to unstar the current compound selection.
     */
    public static AnnotationEditCommand unstarSelection(AppController context) {

        ProjectState projectState = context.getProjectState();
        MetaProfile metaProfile = projectState.getMetaProfile();
        Preconditions.checkNotNull(metaProfile);
        Set<CompoundKey> keys = projectState.getSelection();
        Preconditions.checkState(!keys.isEmpty());

        Map changed = starValues(metaProfile, keys, false);
        AdjustStarsAction starAction = new AdjustStarsAction(context,
                changed, false, false);
        final boolean multi = keys.size() != 1;
        starAction.setShortDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustStarsUndoUnstarMenuName$, multi));
        starAction.setLongDescription(
            ProfilerMessages.pluralize(ProfilerMessages.adjustStarsRedoUnstarMenuName$, multi));
        return starAction;
    }

    protected AdjustStarsAction(
            AppController context, Map targets, boolean applyNew, boolean mergeable) {
        super(context, targets, applyNew, mergeable);
    }

    @Override
    protected AnnotationEditCommand createCopy(
            AppController controllerContext, Map targets, boolean applyNew, boolean mergeable) {
        return new AdjustStarsAction(controllerContext, targets, applyNew, mergeable);
    }

    @Override
    public void run() {
        super.run();

        if (!isSilent()) {
            if (!isUseLongDescription()) {
                if (Activation.getInstance().isUnlicensed() ||
                    Prefs.getBoolean("profiler.introduce.stars")) {
                    Prefs.setBoolean("profiler.introduce.stars", false);
                    getHost().execute(new OfferToggleCommand(getHost(), CompTableColumn.STARRED));
                }
            }
        }
    }

    /**
     * Create a new map of annotations marked starred as specified.
     *
     * @param metaProfile the profile providing access to the compounds annotations.
     * @param compounds the keys for compounds to modify.
     * @param isStarred whether or not to star.
     * @return a map of starred or unstarred annotations.
     */
    public static Map starValues(
            MetaProfile metaProfile, Set<CompoundKey> compounds, boolean isStarred) {

        Preconditions.checkNotNull(metaProfile);
        Preconditions.checkNotNull(compounds);

        Map changedAnnotations = Maps.newHashMap();
        for (CompoundKey key : compounds) {
            Annotations original = metaProfile.getAnnotations(key);
            changedAnnotations.put(key, original.withStarred(isStarred));
        }
        return changedAnnotations;
    }
}
