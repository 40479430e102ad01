/*
 * Resets, for the compounds selected in the window, fitted concentrations to unknown and their
 * clusters' transforms to default. create captures the values to write from the selection once.
 * run writes them into the current metaprofile, records each value it replaces, and wraps those
 * old values in a second ClearFitCommand that getInverse returns. Running that inverse records in
 * turn what it overwrites, so the two commands alternate.
 */
package bratenia.ccma.profiler.control.commands.fit;

import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Clear Fit: the fitted concentrations of the selected compounds become unknown again, and the clusters that were
 * moved go back to their place in the library. Undoable.
 */
public final class ClearFitCommand extends BaseCommand
{
    private final AppController window;
    /**
     * Only compounds that were fitted when create ran are here, so unfitted compounds are never
     * touched.
     */
    private final Map<CompoundKey, Concentration> concentrations;
    private final Map<ClusterKey, TransformPpm> transforms;
    /**
     * Inverse built by the latest run; it is null until run is called, so getInverse returns null
     * before then.
     */
    private ClearFitCommand previous = null;

    /**
     * @param window the Profiler window
     * @return the command that clears the fits of the window's selected compounds
     */
    public static ClearFitCommand create(AppController window)
    {
        final ProjectState state = window.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        Preconditions.checkNotNull(profile);
        final Map<CompoundKey, Concentration> concentrations = Maps.newHashMap();
        final Map<ClusterKey, TransformPpm> transforms = Maps.newHashMap();
        // If two selected compounds yield the same cluster key, that key is added once, since the
        // map holds one entry per key.
        for (CompoundKey key : state.getSelection())
        {
            if (profile.isFitted(key))
            {
                concentrations.put(key, Concentration.UNKNOWN);
            }
            for (Object cluster : profile.transformsFor(key).keySet())
            {
                transforms.put((ClusterKey) cluster, TransformPpm.DEFAULT);
            }
        }
        final ClearFitCommand command = new ClearFitCommand(window, concentrations, transforms);
        // An empty selection also takes the plural wording; only exactly one compound takes the
        // singular.
        final boolean multi = state.getSelection().size() != 1;
        command.setShortDescription(ProfilerMessages.pluralize(ProfilerMessages.clearFitUndoMenuName$, multi));
        command.setLongDescription(ProfilerMessages.pluralize(ProfilerMessages.clearFitRedoMenuName$, multi));
        return command;
    }

    private ClearFitCommand(AppController window, Map<CompoundKey, Concentration> concentrations,
            Map<ClusterKey, TransformPpm> transforms)
    {
        super(true, true);
        this.window = window;
        this.concentrations = concentrations;
        this.transforms = transforms;
    }


    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);
        final ProjectState state = window.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        final Map<CompoundKey, Concentration> oldConcentrations = Maps.newHashMap();
        final Map<ClusterKey, TransformPpm> oldTransforms = Maps.newHashMap();
        // Each old value is read just before it is overwritten, so the inverse restores what this
        // run replaced even if the profile changed after create.
        concentrations.forEach((key, value) -> {
            oldConcentrations.put(key, profile.getConcentration(key));
            profile.setConcentration(key, value);
        });
        transforms.forEach((key, value) -> {
            oldTransforms.put(key, profile.getTransform(key));
            profile.setTransform(key, value);
        });
        // With nothing to write, the command is silent and the modified flag is left alone; the
        // inverse is still built.
        setSilent(concentrations.isEmpty() && transforms.isEmpty());
        if (!isSilent())
        {
            state.setModified(true);
        }
        previous = new ClearFitCommand(window, oldConcentrations, oldTransforms);
        previous.setShortDescription(getShortDescription());
        previous.setLongDescription(getLongDescription());
        // The inverse keeps both texts but flips which one it uses.
        previous.setUseLongDescription(!isUseLongDescription());
    }

    @Override
    public Command getInverse()
    {
        return previous;
    }
}
