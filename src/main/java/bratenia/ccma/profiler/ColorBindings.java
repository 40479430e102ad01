package bratenia.ccma.profiler;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.core.ui.color.ColorPickerModel;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.ObjectUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import javafx.scene.paint.Color;

/**
 * Gives a colour picker the colour that the compounds of a Profiler document suggest.
 */
public final class ColorBindings
{
    /** The colours offered for compounds, in the order they are proposed. */
    public static final List<Color> PALETTE = ImmutableList.of(Color.rgb(31, 119, 180), Color.rgb(255, 127, 14),
        Color.rgb(44, 160, 44), Color.rgb(214, 39, 40), Color.rgb(148, 103, 189), Color.rgb(140, 86, 75),
        Color.rgb(227, 119, 194), Color.rgb(127, 127, 127), Color.rgb(188, 189, 34), Color.rgb(23, 190, 207));

    private ColorBindings()
    {
    }

    /**
     * Gives the picker the colour that all the selected compounds share; where they share none, the picker keeps its
     * colour.
     *
     * @param model the picker's model
     * @param state the document
     */
    public static void bindSelection(ColorPickerModel model, ProjectState state)
    {
        final Color shared = sharedColor(state);
        if (shared != null)
        {
            model.setColor(shared);
        }
    }

    /** @return the colour that all the selected compounds share, or null if they differ or have none */
    private static Color sharedColor(ProjectState state)
    {
        final MetaProfile profile = state.getMetaProfile();
        Color shared = null;
        boolean first = true;
        for (CompoundKey key : state.getSelection())
        {
            final Color color = profile == null ? null : profile.getAnnotations(key).getColor();
            if (first)
            {
                shared = color;
                first = false;
            }
            else if (!ObjectUtils.areEqual(shared, color))
            {
                return null;
            }
        }
        return shared;
    }

    /**
     * Where the selected compounds share no colour, gives the picker the first colour of the palette that no compound
     * of the document has, so that a new colour tells the compounds apart.
     *
     * @param model the picker's model
     * @param state the document
     */
    public static void bindProject(ColorPickerModel model, ProjectState state)
    {
        if (sharedColor(state) == null)
        {
            final MetaProfile profile = state.getMetaProfile();
            final Set<Color> used = Sets.newHashSet();
            if (profile != null)
            {
                profile.streamAnnotations().forEach(a -> used.add(((Annotations) a).getColor()));
            }
            model.setColor(PALETTE.stream().filter(c -> !used.contains(c)).findFirst().orElse(PALETTE.get(0)));
        }
    }
}
