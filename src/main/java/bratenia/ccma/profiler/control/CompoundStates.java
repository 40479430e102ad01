package bratenia.ccma.profiler.control;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The state of a Profiler document's compounds as its views follow it: the concentrations computed for them and
 * whether they are still being computed. Its listeners are told on the FX thread.
 */
public final class CompoundStates
{
    private final ConcentrationModel model;
    private final List<ActionWithArgument> listeners = Lists.newCopyOnWriteArrayList();

    /** @param model computes the concentrations */
    public CompoundStates(ConcentrationModel model)
    {
        this.model = model;
    }

    /** @param listener told of the changes of the compounds */
    public void addListener(ActionWithArgument listener)
    {
        listeners.add(listener);
    }

    /** @param listener no longer told */
    public void removeListener(ActionWithArgument listener)
    {
        listeners.remove(listener);
    }

    /** @return true while the compounds' concentrations are being computed */
    public boolean isBusy()
    {
        return model.isPending();
    }

    /**
     * @param key a compound
     * @return the compound's maximum concentration under the spectrum, or {@link Concentration#UNKNOWN}
     */
    public Concentration getConcentration(CompoundKey key)
    {
        return model.getConcentration(key);
    }

    /**
     * Tells the listeners that a compound's concentration changed. Must be called on the FX thread.
     *
     * @param key the compound
     * @param userModified true if the user changed it
     */
    public void fireConcentrationChanged(CompoundKey key, boolean userModified)
    {
        FxThreads.assertThread(true);
        listeners.forEach(l -> l.concentrationChanged(key, userModified));
    }

    /** Tells the listeners that the compounds changed. Must be called on the FX thread. */
    public void fireChanged()
    {
        FxThreads.assertThread(true);
        listeners.forEach(ActionWithArgument::changed);
    }

    /** Tells the listeners that the document was replaced. Must be called on the FX thread. */
    public void fireReset()
    {
        FxThreads.assertThread(true);
        listeners.forEach(ActionWithArgument::reset);
    }
}
