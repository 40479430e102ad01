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

/**
 * Stores one transform per (compound, cluster) handle and fires transform events.
 */
abstract class ModeBase extends ColorBase {
    
    /**
     * DEFAULT is stored as absence, which getTransform asserts.
     */
    private final TreeMap transforms = Maps.newTreeMap();
    
    protected ModeBase() { }
    
    /**
     * Sets the transform of a particular (conc,cluster) pair.
     * 
     * @param handle (Non-null.)
     * @param transform (Nullable. A null value causes the cluster to be removed from the map.)
     */
    public final void setTransform(final ClusterKey handle, TransformPpm transform) {
        // Null is treated as DEFAULT, which removes the entry.
        if (transform == null) transform = TransformPpm.DEFAULT;
        Preconditions.checkNotNull(handle);
        
        boolean valueChanged;
        TransformPpm oldValue, newValue;
        
        synchronized(transforms) {
            oldValue = (TransformPpm) transforms.get(handle);
            // A missing entry counts as DEFAULT, so setting DEFAULT on an absent handle changes
            // nothing.
            if (oldValue == null) oldValue = TransformPpm.DEFAULT;
            newValue = transform;
            
            valueChanged = !newValue.equals(oldValue);
            if (valueChanged) {
                if (newValue.isDefault()) transforms.remove(handle);
                else transforms.put(handle, newValue);
            }
        }
        if (valueChanged) {
            // Invalidates the handle's compound, so concept membership follows the compound that
            // owns the cluster.
            invalidate(handle.getCompoundKey());
            fireChanged(handle, oldValue, transform);
        }
    }

    /**
     * Returns the transform of a particular (conc,cluster) pair or {@link TransformPpm#DEFAULT} if it has no transform. Never null.
     */
    public final TransformPpm getTransform(final ClusterKey handle) {
        synchronized(transforms) {
            TransformPpm result = TransformPpm.DEFAULT;
            if (handle != null) {
                TransformPpm value = (TransformPpm) transforms.get(handle);
                if (value != null) {
                    assert !value.isDefault();
                    result = value;
                }
            }
            return result;
        }
    }

    /**
     * Replaces all transforms with the given transforms.
     */
    public final void replaceTransforms(final Map newTransforms) {
        // Runs through FxThreads.runAndWaitSafely and waits; each changed handle fires its own
        // event.
        FxThreads.runAndWaitSafely(() -> {
            Set handles;
            
            // All the handles that had transforms.
            synchronized(transforms) { handles = new TreeSet(transforms.keySet()); }
            
            // Gather all handles referenced in the new set of transforms.
            
            if (newTransforms != null) {
                for (Iterator i = newTransforms.keySet().iterator(); i.hasNext();) {
                    ClusterKey handle = (ClusterKey) i.next();
                    TransformPpm transform = (TransformPpm) newTransforms.get(handle);
                    // Entries with a null key or value count as absent, so those handles are reset
                    // to DEFAULT below.
                    if ((handle != null) && (transform != null)) {
                        setTransform(handle, transform);
                        handles.remove(handle);     // don't reset this one
                    }
                }
            }
            
            // Set all old-transform handles not in the new map to DEFAULT.
            
            for (Iterator i = handles.iterator(); i.hasNext();) {
                ClusterKey handle = (ClusterKey) i.next();
                setTransform(handle, TransformPpm.DEFAULT);
            }
        });
    }
    
    /**
     * Returns a copy of all the transforms in this meta profile.
     * 
     * @see #setTransform
     */
    public final SortedMap copyTransforms() {
        synchronized(transforms) { return new TreeMap(transforms); }
    }
 
    /**
     * Returns a map of all transforms for the given compound.
     */
    public final SortedMap transformsFor(CompoundKey conc) {
        // A null compound throws here.
        Preconditions.checkNotNull(conc);
        SortedMap result = Maps.newTreeMap();
        synchronized(transforms) {
            for (Iterator i = transforms.keySet().iterator(); i.hasNext();) {
                ClusterKey handle = (ClusterKey) i.next();
                // Scans every stored transform, so the cost grows with the size of the whole map.
                if (handle.getCompoundKey().equals(conc)) result.put(handle, getTransform(handle));
            }
        }
        return result;
    }
    
    /**
     * Returns true iff the given compound has at least one transform.
     */
    public final boolean hasTransforms(CompoundKey conc) {
        // Builds the full map for the compound only to test whether it is empty.
        synchronized(transforms) { return !transformsFor(conc).isEmpty(); }
    }
    
    /**
     * Returns the number of transforms for the given compound.
     * If the compound is null, counts the number of transforms
     * for every compound.
     */
    public final int countTransforms(CompoundKey conc) {
        synchronized(transforms) {
            // Null counts the transforms of every compound.
            if (conc == null) return transforms.size();
            int result = 0;
            for (Iterator i = transforms.keySet().iterator(); i.hasNext();) {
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
        getNotifier().fireAll(p -> ((ProfileListener) p).onTransformChanged(handle, oldValue, newValue, isEnabled()));
    }
}
