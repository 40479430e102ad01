package bratenia.ccma.profiler.project;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profiler.control.ActionWithArgument;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The reference compounds of a Profiler document: the compounds its table lists and its metaprofile names, read
 * from the library as they are first needed. Its listeners are told, on the FX thread, when the compounds change.
 */
public final class CompoundStore
{
    private final Map<CompoundKey, Compound> compounds = Maps.newConcurrentMap();
    private final List<ActionWithArgument> listeners = Lists.newCopyOnWriteArrayList();
    private final ConcentrationModel model;
    private final Supplier<PeakList> spectrum;
    private volatile Set<CompoundKey> keys = ImmutableSet.of();

    /**
     * @param model computes the concentrations that {@link #getConcentration(CompoundKey)} answers
     * @param spectrum gives the document's spectrum, on which the compounds read are placed
     */
    public CompoundStore(ConcentrationModel model, Supplier<PeakList> spectrum)
    {
        this.model = model;
        this.spectrum = spectrum;
    }

    /**
     * @param key a compound
     * @return the compound, or null if the library does not hold it
     */
    public Compound getCompound(CompoundKey key)
    {
        Compound compound = key == null ? null : compounds.get(key);
        if (compound == null && key != null)
        {
            compound = ChangeManager.getInstance().getCompound(key);
            if (compound != null)
            {
                final PeakList peakList = spectrum.get();
                if (peakList != null)
                {
                    compound.setPeakList(peakList);
                }
                compounds.put(key, compound);
            }
        }
        return compound;
    }

    /**
     * @param uuid a compound's unique id
     * @return the compound of the store with that id, or null
     */
    public Compound getCompound(UUID uuid)
    {
        for (CompoundKey key : keys)
        {
            if (key.getUuid().equals(uuid))
            {
                return getCompound(key);
            }
        }
        return null;
    }

    /**
     * @param key a compound
     * @return the compound's maximum concentration under the spectrum, or {@link Concentration#UNKNOWN}
     */
    public Concentration getConcentration(CompoundKey key)
    {
        return model.getConcentration(key);
    }

    /** @return the compounds of the document */
    public Set<CompoundKey> getKeys()
    {
        return keys;
    }

    /**
     * Makes the given compounds those of the document, and tells the listeners.
     *
     * @param newKeys the compounds
     */
    public void setKeys(Collection<CompoundKey> newKeys)
    {
        final Set<CompoundKey> copy = ImmutableSet.copyOf(newKeys);
        if (!copy.equals(keys))
        {
            keys = copy;
            compounds.keySet().retainAll(copy);
            fireChanged();
        }
    }

    /** Forgets the compounds read, so that they are read again from the library, and tells the listeners. */
    public void clear()
    {
        compounds.clear();
        fireChanged();
    }

    /** @param listener told when the compounds change */
    public void addActionListener(ActionWithArgument listener)
    {
        listeners.add(listener);
    }

    /** @param listener no longer told */
    public void removeActionListener(ActionWithArgument listener)
    {
        listeners.remove(listener);
    }

    private void fireChanged()
    {
        FxThreads.runLater(() -> listeners.forEach(ActionWithArgument::changed));
    }
}
