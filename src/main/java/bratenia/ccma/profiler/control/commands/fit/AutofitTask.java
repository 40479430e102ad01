/*
 * Fits the selected compounds' concentrations off the FX thread and writes them into the
 * metaprofile on the FX thread, keeping undo data as it goes. The first run computes the fit and
 * keeps it in after; later runs, and each inverse, only apply a map they already hold. Before each
 * key is first written, its old concentration is stored in before. The inverse swaps the two maps,
 * so undo and redo only replay stored values.
 */
package bratenia.ccma.profiler.control.commands.fit;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.h.b.a.adjust.AdjustConcAction;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;
import bratenia.ccma.profiler.ProfilerMessages;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Autofit: fits the concentrations of the selected compounds to the spectrum, with the other compounds of the
 * metaprofile kept as they are (see {@link ConcentrationModel#fit}). The fitted concentrations are flagged as
 * fitted. Undoable. The evaluation licence limits the concentrations it may fit
 * ({@link AdjustConcAction#needsFitting}).
 */
public final class AutofitTask extends BaseCommand
{
    private final AppController window;
    /**
     * Holds the first concentration seen for each written key, because putIfAbsent never replaces
     * a value already stored here.
     */
    private final Map<CompoundKey, Concentration> before;
    /**
     * Stays null until the first run fits; an inverse gets a non-null map here, so it never fits.
     */
    private Map<CompoundKey, Concentration> after;

    /**
     * @param window the Profiler window
     * @return the command that fits the window's selected compounds
     */
    public static AutofitTask create(AppController window)
    {
        return new AutofitTask(window, null, null);
    }

    private AutofitTask(AppController window, Map<CompoundKey, Concentration> before,
            Map<CompoundKey, Concentration> after)
    {
        super(false, true);
        Preconditions.checkNotNull(window);
        this.window = window;
        this.before = before == null ? Maps.newHashMap() : before;
        this.after = after;
        setShortDescription(ProfilerMessages.autofitUndoMenuName$);
        setLongDescription(ProfilerMessages.autofitRedoMenuName$);
    }

    @Override
    public void run()
    {
        super.run();
        FxThreads.assertThread(false);
        final ProjectState state = window.getProjectState();
        if (after == null)
        {
            // A null result means cancelled or not allowed; an empty map means no selected
            // compound had a curve on the spectrum.
            after = fit(state);
            if (after == null)
            {
                setSilent(true);
                window.getStatusBar().setMessage(ProfilerMessages.autofitCancelledStatusText$);
                return;
            }
            if (after.isEmpty())
            {
                setSilent(true);
                window.getStatusBar().setMessage(ProfilerMessages.autofitFailedStatusText$);
                return;
            }
            window.getStatusBar().setMessage(ProfilerMessages.autofitSuccessStatusText$);
        }
        // The writes run on the FX thread, and this thread waits for them to finish.
        FxThreads.runAndWaitSafely(() -> {
            final MetaProfile profile = state.getMetaProfile();
            final String token = getClass().getName();
            // The flag named after this class is set only while the writes run, and the finally
            // block clears it even if a write throws.
            profile.setFlag(token, true);
            try
            {
                after.forEach((key, value) -> {
                    before.putIfAbsent(key, profile.getConcentration(key));
                    profile.setConcentration(key, value);
                });
            }
            finally
            {
                profile.setFlag(token, false);
            }
            state.setModified(true);
        });
    }

    /** @return the fitted concentrations; null if the fit was cancelled or refused */
    private Map<CompoundKey, Concentration> fit(ProjectState state)
    {
        final Set<CompoundKey> selection = ImmutableSet.copyOf(state.getSelection());
        // A true result stops the fit, and run then shows the cancelled message.
        final boolean refused = (Boolean) new ThreadBoundSupplier()
        {
            @Override
            protected Object supply()
            {
                return AdjustConcAction.needsFitting(window, selection);
            }
        }.evaluate();
        final MetaProfile profile = state.getMetaProfile();
        // An empty selection, a missing metaprofile or a missing spectrum also shows the cancelled
        // message, not the failed one.
        if (refused || profile == null || state.getPeakList() == null || selection.isEmpty())
        {
            return null;
        }
        try (DelayDialog delay = DelayDialog.create(ProfilerMessages.autofitDelayDialogText$, window.getWindow()))
        {
            final Map<CompoundKey, Compound> compounds = Maps.newHashMap();
            // Both the metaprofile's compounds and the selected ones go in, so
            // ConcentrationModel.fit can subtract the others and sample the fitted ones. put skips
            // compounds the store cannot give.
            for (Object key : profile.getConcepts())
            {
                put(compounds, state, (CompoundKey) key);
            }
            for (CompoundKey key : selection)
            {
                put(compounds, state, key);
            }
            final Map<CompoundKey, Concentration> fitted =
                ConcentrationModel.fit(state.getPeakList(), profile, compounds, selection);
            // The fit is not stopped partway; if cancel was set during it, the result is thrown
            // away.
            return delay.getCancelAction().isSet() ? null : fitted;
        }
    }

    private static void put(Map<CompoundKey, Compound> compounds, ProjectState state, CompoundKey key)
    {
        final Compound compound = state.getCompoundStore().getCompound(key);
        if (compound != null)
        {
            compounds.put(key, compound);
        }
    }

    @Override
    public Command getInverse()
    {
        // Swapping the maps means A, fitted from 2.0 to 3.5, gets an inverse whose after is {A:
        // 2.0} and whose before is {A: 3.5}.
        final AutofitTask inverse = new AutofitTask(window, Maps.newHashMap(after), ImmutableMap.copyOf(before));
        inverse.setShortDescription(getShortDescription());
        inverse.setLongDescription(getLongDescription());
        // Inverting the flag makes the inverse show the other of the two descriptions.
        inverse.setUseLongDescription(!isUseLongDescription());
        return inverse;
    }
}
