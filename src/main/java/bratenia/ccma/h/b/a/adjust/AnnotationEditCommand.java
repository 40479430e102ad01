package bratenia.ccma.h.b.a.adjust;

import bratenia.ccma.dialogs.ErrorDialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.Annotations;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Command that edits the annotations on one or more items in a metaprofile.
 */
public class AnnotationEditCommand extends BaseCommand
{
    private final AppController host;
    /**
     * Holds a copy of the caller's map, so later changes to that map do not affect the command.
     */
    private final Map<CompoundKey, Annotations> newValues = Maps.newHashMap();
    /**
     * Filled during run(). Before the first run it is empty, so an inverse made then carries no
     * values.
     */
    private final Map<CompoundKey, Annotations> oldValues = Maps.newHashMap();

    /**
     * If true, the profile's whole annotation set is replaced by newValues, and items absent from
     * the map lose their annotations. If false, only the keys in newValues are set.
     */
    private final boolean absorb;

    /**
     * Makes a new command to update the given metaprofile items.
     *
     * @param host the application host
     * @param newValues map of new values
     * @param absorb whether all annotations are replaced at once or item by item
     * @param useLongDescription passed on to the base command
     * @throws NullPointerException if host or newValues is null
     */
    protected AnnotationEditCommand(
        final AppController host, final Map<CompoundKey, Annotations> newValues,
        final boolean absorb, final boolean useLongDescription)
    {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(newValues);
        this.host = host;
        this.absorb = absorb;

        // Null values become Annotations.EMPTY, so newValues never holds null.
        for (final CompoundKey key : newValues.keySet())
        {
            assert key != null;
            Annotations anns = newValues.get(key);
            if (anns == null)
            {
                anns = Annotations.EMPTY;
            }
            this.newValues.put(key, anns);
        }
    }

    /**
     * Creates a new AnnotationEditCommand of the subclass's type with the relevant parameter
     * values.
     *
     * @param host the AppController
     * @param newValues the map of values that the command will apply
     * @param absorb whether all annotations are replaced at once or item by item
     * @param useLongDescription passed on to the base command
     * @return a copy of the subclass of AnnotationEditCommand that uses the given parameter values
     */
    protected AnnotationEditCommand createCopy(
        final AppController host, final Map<CompoundKey, Annotations> newValues,
        final boolean absorb, final boolean useLongDescription)
    {
        // Subclasses override this so that getInverse returns the same subclass.
        return new AnnotationEditCommand(host, newValues, absorb, useLongDescription);
    }

    /**
     * Returns the AppController with which the task was constructed.
     * @return the AppController
     */
    protected final AppController getHost()
    {
        return host;
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(true);

        final ProjectState state = host.getProjectState();
        final MetaProfile profile = state.getMetaProfile();
        Preconditions.checkNotNull(profile);

        // Flag the profile while several items are changed.
        if (newValues.size() > 1)
        {
            profile.setFlag(AnnotationEditCommand.class.getName(), true);
        }

        try
        {
            if (absorb)
            {
                applyNewValues();
            }
            else
            {
                restoreOldValues();
            }
        }
        catch (OutOfMemoryError e)
        {
            Log.logWithThrowable("Out of memory while modifying annotations:", e);
            host.getInvoker().getUndoHistory().snapshotAndClear();
            setSilent(true);
            // Show the error dialog on its own thread.
            new NamedThread("ErrorDialogThread") {
                @Override public void run() {
                    ErrorDialogs.showError(host, UiStrings.outOfMemoryDialogText$, UiStrings.outOfMemoryDialogTitleText$, true);
                } }.start();
        }
        finally
        {
            profile.setFlag(AnnotationEditCommand.class.getName(), false);
        }

        // Nothing changed, for example when a color is set to its current value. The command is
        // then silent and the project is not marked modified.
        if (!oldValues.equals(newValues))
        {
            state.setModified(true);
        }
        else {
            // handle case where we have no effect
            setSilent(true);
        }
    }

    /**
     * Records all current annotations as the old values and replaces them with the new values.
     */
    private void applyNewValues()
    {
        FxThreads.assertThread(true);
        final MetaProfile profile = host.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);
        assert newValues != null;
        // The full copy is recorded, so the inverse, which also absorbs, restores the entire
        // previous set.
        oldValues.putAll(profile.copyAnnotations());

        profile.replaceAnnotations(newValues);

        assert profile.annotationCount() == newValues.size();
    }

    /**
     * Records and replaces the annotations of each edited item.
     */
    private void restoreOldValues()
    {
        FxThreads.assertThread(true);
        final MetaProfile profile = host.getProjectState().getMetaProfile();
        Preconditions.checkNotNull(profile);
        for (final CompoundKey key : newValues.keySet())
        {
            // The old value is recorded before it is overwritten, so getInverse can restore each
            // item.
            final Annotations old = profile.getAnnotations(key);
            oldValues.put(key, old);
            profile.setAnnotations(key, newValues.get(key));
        }
    }

    @Override
    public Command getInverse()
    {
        // Built from oldValues, so the inverse is meaningful only after run().
        final AnnotationEditCommand inverseCommand =
            createCopy(host, oldValues, absorb, !isUseLongDescription());

        // The inverse keeps the same descriptions.
        inverseCommand.setShortDescription(getShortDescription());
        inverseCommand.setLongDescription(getLongDescription());

        return inverseCommand;
    }
}
