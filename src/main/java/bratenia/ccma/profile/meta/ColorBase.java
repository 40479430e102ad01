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
 * The code that tracks conc colors.
 */
abstract class ColorBase extends FlagBase {
    
    private final SortedMap colors = Maps.newTreeMap();
    
    protected ColorBase() { }
    
    /**
     * Sets the "color" of a particular conc.
     * 
     * @param conc (Non-null.)
     * @param color (Nullable. A null value causes the conc to be removed from the map.)
     */
    public final void setColor(final CompoundKey conc, Concentration color) {
        if (color == null) color = Concentration.UNKNOWN;
        Preconditions.checkNotNull(conc);
        
        boolean valuesChanged;
        Concentration oldValue;
        synchronized(colors) {
            oldValue = getColor(conc);
            assert (color != null) && (oldValue != null);
            valuesChanged = !oldValue.equals(color);
            if (valuesChanged) {
                if (color.isUnknown()) colors.remove(conc);
                else colors.put(conc, color);
            }
        }
        if (valuesChanged) {
            invalidate(conc);
            fireChanged(conc, oldValue, color);
        }
    }
    
    /**
     * Returns the color of a particular conc or {@link Concentration#UNKNOWN} if unknown.
     * Never null.
     */
    public final Concentration getColor(final CompoundKey conc) {
        synchronized(colors) {
            Concentration result = Concentration.UNKNOWN;
            if (conc != null) {
                Concentration value = (Concentration) colors.get(conc);
                if (value != null) {
                    assert !value.isUnknown();
                    result = value;
                }
            }
            return result;
        }
    }
    
    /**
     * Replaces all colors with the given colors.
     */
    public final void replaceAll(final Map newColors) {
        FxThreads.runAndWaitSafely(() -> {
            Set concs;
            
            // All the concentrations that had colors.
            synchronized(colors) { concs = Sets.newTreeSet(colors.keySet()); }
            
            // Gather all concentrations referenced in the new set of colors.
            
            if (newColors != null) {
                for (Iterator i = newColors.keySet().iterator(); i.hasNext();) {
                    CompoundKey conc = (CompoundKey) i.next();
                    Concentration color = (Concentration) newColors.get(conc);
                    if (color != null) {
                        concs.remove(conc);     // don't reset this one
                        setColor(conc, color);
                    }
                }
            }
            
            // Set all old-color concentrations not in the new map to UNKNOWN.
            
            for (Iterator i = concs.iterator(); i.hasNext();) {
                CompoundKey conc = (CompoundKey) i.next();
                setColor(conc, null);
            }
        });
    }
    
    /**
     * Returns a copy of the colors in this meta profile.
     * 
     * @see #setColor
     */
    public final SortedMap copyAll() {
        synchronized(colors) { return Maps.newTreeMap(colors); }
    }
    
    
    
    /** Returns true iff this concentration has a color assigned to it. */
    public final boolean hasColor(final CompoundKey conc) {
        synchronized(colors) { return colors.containsKey(conc); }
    }
    
    /** Returns the number of colors. */
    public final int size2() { synchronized(colors) { return colors.size(); } }
    
    public final void forEachColor(BiConsumer consumer) {
        Preconditions.checkArgument(consumer != null);
        colors.forEach(consumer);
    }
    
    
    private void fireChanged(final CompoundKey conc, final Concentration oldValue, final Concentration newValue) {
        Preconditions.checkNotNull(oldValue);
        Preconditions.checkNotNull(newValue);
        Preconditions.checkNotNull(conc);
        getNotifier().fireAll(p -> ((ProfileListener) p).onColorChanged(conc, oldValue, newValue, isEnabled()));
    }
}
