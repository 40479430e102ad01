package bratenia.ccma.profile.meta;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.cache.key.CompoundKey;

import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.BiConsumer;

/**
 * The code that tracks conc concentrations.
 */
abstract class ColorBase extends FlagBase {
    
    /**
     * Holds only known concentrations. UNKNOWN is stored as absence, which getConcentration
     * asserts.
     */
    private final SortedMap concentrations = Maps.newTreeMap();
    
    protected ColorBase() { }
    
    /**
     * Sets the concentration of a particular conc.
     * 
     * @param conc (Non-null.)
     * @param concentration (Nullable. A null value causes the conc to be removed from the map.)
     */
    public final void setConcentration(final CompoundKey conc, Concentration concentration) {
        // Null is treated as UNKNOWN, which removes the entry.
        if (concentration == null) concentration = Concentration.UNKNOWN;
        Preconditions.checkNotNull(conc);
        
        boolean valuesChanged;
        Concentration oldValue;
        // Read, compare and write stay under one lock. The nested lock in getConcentration is the
        // same monitor.
        synchronized(concentrations) {
            oldValue = getConcentration(conc);
            assert (concentration != null) && (oldValue != null);
            valuesChanged = !oldValue.equals(concentration);
            if (valuesChanged) {
                // An UNKNOWN value is never stored, so hasConcentration is true only for known
                // values.
                if (concentration.isUnknown()) concentrations.remove(conc);
                else concentrations.put(conc, concentration);
            }
        }
        // Invalidate runs first, so concept-state events come before the concentration event.
        // Nothing fires when the value is unchanged.
        if (valuesChanged) {
            invalidate(conc);
            fireChanged(conc, oldValue, concentration);
        }
    }
    
    /**
     * Returns the concentration of a particular conc or {@link Concentration#UNKNOWN} if unknown.
     * Never null.
     */
    public final Concentration getConcentration(final CompoundKey conc) {
        synchronized(concentrations) {
            Concentration result = Concentration.UNKNOWN;
            if (conc != null) {
                Concentration value = (Concentration) concentrations.get(conc);
                if (value != null) {
                    assert !value.isUnknown();
                    result = value;
                }
            }
            return result;
        }
    }
    
    /**
     * Replaces all concentrations with the given concentrations.
     */
    public final void replaceConcentrations(final Map newConcentrations) {
        // Runs through FxThreads.runAndWaitSafely and waits; every changed compound fires its own
        // event.
        FxThreads.runAndWaitSafely(() -> {
            Set concs;
            
            // All the concs that had concentrations.
            synchronized(concentrations) { concs = Sets.newTreeSet(concentrations.keySet()); }
            
            // Gather all concs referenced in the new set of concentrations.
            
            if (newConcentrations != null) {
                for (Iterator i = newConcentrations.keySet().iterator(); i.hasNext();) {
                    CompoundKey conc = (CompoundKey) i.next();
                    Concentration concentration = (Concentration) newConcentrations.get(conc);
                    // A null value counts as absent. A null key with a non-null value reaches the
                    // null check in setConcentration and throws.
                    if (concentration != null) {
                        // Kept out of the reset set so it is not cleared below.
                        concs.remove(conc);     // don't reset this one
                        setConcentration(conc, concentration);
                    }
                }
            }
            
            // Set all old-concentration concs not in the new map to UNKNOWN.
            
            for (Iterator i = concs.iterator(); i.hasNext();) {
                CompoundKey conc = (CompoundKey) i.next();
                // Null becomes UNKNOWN, removing the entry and firing a change if one existed.
                setConcentration(conc, null);
            }
        });
    }
    
    /**
     * Returns a copy of the concentrations in this meta profile.
     * 
     * @see #setConcentration
     */
    public final SortedMap copyConcentrations() {
        synchronized(concentrations) { return Maps.newTreeMap(concentrations); }
    }
    
    
    
    /** Returns true iff this conc has a concentration assigned to it. */
    public final boolean hasConcentration(final CompoundKey conc) {
        synchronized(concentrations) { return concentrations.containsKey(conc); }
    }
    
    /** Returns the number of concentrations. */
    public final int concentrationCount() { synchronized(concentrations) { return concentrations.size(); } }
    
    public final void forEachConcentration(BiConsumer consumer) {
        Preconditions.checkArgument(consumer != null);
        // The consumer gets (compound, concentration) pairs. Compounds at UNKNOWN are never
        // visited because they have no entry.
        concentrations.forEach(consumer);
    }
    
    
    private void fireChanged(final CompoundKey conc, final Concentration oldValue, final Concentration newValue) {
        Preconditions.checkNotNull(oldValue);
        Preconditions.checkNotNull(newValue);
        Preconditions.checkNotNull(conc);
        // Listeners also get the current enabled state of the profile.
        getNotifier().fireAll(p -> ((ProfileListener) p).onConcentrationChanged(conc, oldValue, newValue, isEnabled()));
    }
}
