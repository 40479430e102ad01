/*
 * Builds undoable commands that set or clear the color stored in item annotations in the project's
 * metaprofile. Each factory reads the current annotations for the target keys and copies them with
 * the new color, where null clears it. It hands that map to the annotation edit base with absorb
 * false, so a run rewrites only the listed items. The factories then pick undo and redo texts by
 * whether colors are cleared or set and by item count. After a forward run that changed something,
 * the command may offer to show the color column.
 */
package bratenia.ccma.h.b.a.adjust;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.h.b.commands.OfferToggleCommand;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javafx.scene.paint.Color;

/**
 * Command that sets the color values for one or more items in a metaprofile. Does NOT include any check or warning
 * if colors are equivalent.
 */
public final class AdjustColorCommand extends AnnotationEditCommand
{
    /**
     * Must be called on the FX thread with a non-null key and always covers exactly one item; a
     * null color gets the singular clear texts, any other color the singular change texts. The
     * other annotation fields are taken from the item's current annotations, so only the color
     * differs.
     */
    public static AnnotationEditCommand ofItemColor(
        final AppController host, final CompoundKey key, final Color color)
    {
        FxThreads.assertThread(true);
        Preconditions.checkNotNull(key);

        final MetaProfile profile = host.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);

        final Map<CompoundKey, Annotations> map =
            ImmutableMap.of(key, profile.getAnnotations(key).withColor(color));

        // With absorb false the base run sets each listed key in turn instead of replacing every
        // annotation at once; useLongDescription false marks this as a forward command.
        final AdjustColorCommand command =
            new AdjustColorCommand(host, map, false, false);

        // Descriptions can vary with the type of color change.
        if (color == null)
        {
            command.setShortDescription(ProfilerMessages
                .singular(ProfilerMessages.adjustColorUndoClearMenuName$));
            command.setLongDescription(ProfilerMessages
                .singular(ProfilerMessages.adjustColorRedoClearMenuName$));
        }
        else
        {
            command.setShortDescription(ProfilerMessages
                .singular(ProfilerMessages.adjustColorUndoChangeMenuName$));
            command.setLongDescription(ProfilerMessages
                .singular(ProfilerMessages.adjustColorRedoChangeMenuName$));
        }

        return command;
    }

    /**
     * Builds one command from a per-key color map, which must be non-null and non-empty; a key
     * mapped to null has its color cleared.
     */
    public static AnnotationEditCommand ofItemColors(
        final AppController host, final Map<CompoundKey, Color> colors)
    {
        FxThreads.assertThread(true);

        Preconditions.checkArgument(colors != null && !colors.isEmpty());

        final MetaProfile profile = host.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);

        final Map<CompoundKey, Annotations> annotationMap = Maps.newHashMapWithExpectedSize(colors.size());
        // Stays true only while every color seen is null, e.g. {a: null, b: red} ends false and
        // gets the change texts, while {a: null, b: null} gets the clear texts.
        boolean allAreClear = true;

        for (final CompoundKey key : colors.keySet())
        {
            final Color color = colors.get(key);

            allAreClear &= color == null;

            annotationMap.put(key, profile.getAnnotations(key).withColor(color));
        }

        final AdjustColorCommand command =
            new AdjustColorCommand(host, annotationMap, false, false);

        // Any count other than one gives plural texts, e.g. two keys give plural and one key gives
        // singular.
        final boolean isPlural = annotationMap.size() != 1;

        // Descriptions can vary with the type of color change and # of items
        if (allAreClear)
        {
            command.setShortDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorUndoClearMenuName$, isPlural));
            command.setLongDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorRedoClearMenuName$, isPlural));
        }
        else
        {
            command.setShortDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorUndoChangeMenuName$, isPlural));
            command.setLongDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorRedoChangeMenuName$, isPlural));
        }

        return command;
    }

    /**
     * Colors every item in the current selection, which must be non-null and non-empty; the
     * selection is read once here, so later selection changes do not alter the built command.
     */
    public static AnnotationEditCommand ofSelectionColor(
        final AppController host, final Color color)
    {
        FxThreads.assertThread(true);
        final Set<CompoundKey> keys = host.getProjectState().getSelection();
        Preconditions.checkNotNull(keys);
        Preconditions.checkArgument(!keys.isEmpty());
        final MetaProfile profile = host.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);
        final Map<CompoundKey, Annotations> map = buildColorMap(profile, keys, color);
        final AdjustColorCommand command = new AdjustColorCommand(host, map, false, false);

        final boolean isPlural = keys.size() != 1;

        if (color == null)
        {
            // Short description is UNDO, long is REDO
            command.setShortDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorUndoClearMenuName$, isPlural));
            command.setLongDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorRedoClearMenuName$, isPlural));
        }
        else
        {
            command.setShortDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorUndoChangeMenuName$, isPlural));
            command.setLongDescription(ProfilerMessages.pluralize(
                ProfilerMessages.adjustColorRedoChangeMenuName$, isPlural));
        }

        return command;
    }

    /**
     * Clears colors on the current selection and always uses the clear texts; the emptiness check
     * here is a Java assert, so it only fires when assertions are enabled.
     */
    public static AnnotationEditCommand ofSelectionClear(
        final AppController host)
    {
        FxThreads.assertThread(true);
        final Set<CompoundKey> keys = host.getProjectState().getSelection();
        assert !keys.isEmpty();
        final MetaProfile profile = host.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);
        final Map<CompoundKey, Annotations> map = buildColorMap(profile, keys, (Color)null);

        final AdjustColorCommand command =
            new AdjustColorCommand(host, map, false, false);

        final boolean isPlural = keys.size() != 1;
        command.setShortDescription(ProfilerMessages.pluralize(
            ProfilerMessages.adjustColorUndoClearMenuName$, isPlural));
        command.setLongDescription(ProfilerMessages.pluralize(
            ProfilerMessages.adjustColorRedoClearMenuName$, isPlural));

        return command;
    }

    /**
     * The texts set here are defaults that every factory above overwrites, and the base getInverse
     * copies the source command's texts onto its copy.
     */
    protected AdjustColorCommand(
        final AppController host, final Map<CompoundKey, Annotations> newValues,
        final boolean absorb, final boolean useLongDescription)
    {
        super(host, newValues, absorb, useLongDescription);
        // Default descriptions.
        setShortDescription(ProfilerMessages.singular(ProfilerMessages.adjustColorUndoChangeMenuName$));
        setLongDescription(ProfilerMessages.singular(ProfilerMessages.adjustColorRedoChangeMenuName$));
    }

    /**
     * Called by the base getInverse with the recorded old values and a flipped useLongDescription,
     * so the inverse is again a color command and keeps this class's run behavior.
     */
    @Override
    protected AnnotationEditCommand createCopy(
        final AppController host, final Map<CompoundKey, Annotations> newValues, final boolean absorb, final boolean useLongDescription)
    {
        return new AdjustColorCommand(host, newValues, absorb, useLongDescription);
    }


    @Override
    public void run()
    {
        super.run();

        // The base run marks the command silent when no value changed or memory ran out; inverses
        // carry useLongDescription true, so an undo never reaches the offer.
        if (!isSilent() && !isUseLongDescription())
        {
            // The preference is cleared before the offer runs, so licensed users see it once,
            // while unlicensed users see it on every qualifying run because the license check
            // alone satisfies the condition.
            if (Activation.getInstance().isUnlicensed() ||
                Prefs.getBoolean("profiler.introduce.colors"))
            {
                Prefs.setBoolean("profiler.introduce.colors", false);
                getHost().execute(new OfferToggleCommand(getHost(), CompTableColumn.COLOR));
            }
        }
    }

    /**
     * Pairs each key with its current annotations carrying the given color; an empty key set
     * yields an empty map.
     */
    public static Map<CompoundKey, Annotations> buildColorMap(
        final MetaProfile profile, final Set<CompoundKey> keys, final Color color)
    {
        Preconditions.checkNotNull(profile);
        Preconditions.checkNotNull(keys);
        final Map<CompoundKey, Annotations> map = Maps.newHashMap();
        for (final CompoundKey key : keys)
        {
            map.put(key, profile.getAnnotations(key).withColor(color));
        }
        return map;
    }
}
