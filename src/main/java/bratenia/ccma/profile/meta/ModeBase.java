package bratenia.ccma.profile.meta;

import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;

import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

abstract class ModeBase extends ColorBase {
    
    private final TreeMap modes = Maps.newTreeMap();
    
    protected ModeBase() { }
    
    /**
     * Sets the "mode" of a particular (conc,cluster) pair.
     * 
     * @param handle (Non-null.)
     * @param mode (Nullable. A null value causes the cluster to be removed from the map.)
     */
    public final void setMode(final ClusterKey handle, TransformPpm mode) {
        if (mode == null) mode = TransformPpm.DEFAULT;
        Preconditions.checkNotNull(handle);
        
        boolean valueChanged;
        TransformPpm oldValue, newValue;
        
        synchronized(modes) {
            oldValue = (TransformPpm) modes.get(handle);
            if (oldValue == null) oldValue = TransformPpm.DEFAULT;
            newValue = mode;
            
            valueChanged = !newValue.equals(oldValue);
            if (valueChanged) {
                if (newValue.isDefault()) modes.remove(handle);
                else modes.put(handle, newValue);
            }
        }
        if (valueChanged) {
            invalidate(handle.getCompoundKey());
            fireChanged(handle, oldValue, mode);
        }
    }

    /**
     * Returns the mode of a particular (conc,cluster) pair or {@link TransformPpm#DEFAULT} if it has no mode. Never null.
     */
    public final TransformPpm getMode(final ClusterKey handle) {
        synchronized(modes) {
            TransformPpm result = TransformPpm.DEFAULT;
            if (handle != null) {
                TransformPpm value = (TransformPpm) modes.get(handle);
                if (value != null) {
                    assert !value.isDefault();
                    result = value;
                }
            }
            return result;
        }
    }

    /**
     * Replaces all modes with the given modes.
     */
    public final void replaceAll2(final Map newModes) {
        FxThreads.runAndWaitSafely(() -> {
            Set handles;
            
            // All the handles that had modes.
            synchronized(modes) { handles = new TreeSet(modes.keySet()); }
            
            // Gather all handles referenced in the new set of modes.
            
            if (newModes != null) {
                for (Iterator i = newModes.keySet().iterator(); i.hasNext();) {
                    ClusterKey handle = (ClusterKey) i.next();
                    TransformPpm mode = (TransformPpm) newModes.get(handle);
                    if ((handle != null) && (mode != null)) {
                        setMode(handle, mode);
                        handles.remove(handle);     // don't reset this one
                    }
                }
            }
            
            // Set all old-mode handles not in the new map to DEFAULT.
            
            for (Iterator i = handles.iterator(); i.hasNext();) {
                ClusterKey handle = (ClusterKey) i.next();
                setMode(handle, TransformPpm.DEFAULT);
            }
        });
    }
    
    /**
     * Returns a copy of all the modes in this meta profile.
     * 
     * @see #setMode
     */
    public final SortedMap copyAll2() {
        synchronized(modes) { return new TreeMap(modes); }
    }
 
    /**
     * Returns a map of all modes for the given compound.
     */
    public final SortedMap modesFor(CompoundKey conc) {
        Preconditions.checkNotNull(conc);
        SortedMap result = Maps.newTreeMap();
        synchronized(modes) {
            for (Iterator i = modes.keySet().iterator(); i.hasNext();) {
                ClusterKey handle = (ClusterKey) i.next();
                if (handle.getCompoundKey().equals(conc)) result.put(handle, getMode(handle));
            }
        }
        return result;
    }
    
    /**
     * Returns true iff the given compound has at least one mode.
     */
    public final boolean hasModes(CompoundKey conc) {
        synchronized(modes) { return !modesFor(conc).isEmpty(); }
    }
    
    /**
     * Returns the number of modes for the given compound.
     * If the compound is null, counts the number of modes
     * for every compound.
     */
    public final int countModes(CompoundKey conc) {
        synchronized(modes) {
            if (conc == null) return modes.size();
            int result = 0;
            for (Iterator i = modes.keySet().iterator(); i.hasNext();) {
                ClusterKey handle = (ClusterKey) i.next();
                CompoundKey c = handle.getCompoundKey();
                if (c.equals(conc)) ++result;
            }
            return result;
        }
    }

    
    private void fireChanged(final ClusterKey handle, final TransformPpm oldValue, final TransformPpm newValue) {
        Preconditions.checkNotNull(oldValue);
        Preconditions.checkNotNull(newValue);
        Preconditions.checkNotNull(handle);
        getNotifier().fireAll(p -> ((ProfileListener) p).onModeChanged(handle, oldValue, newValue, isEnabled()));
    }
}
