package bratenia.ccma.profile.meta;

import bratenia.ccma.cache.key.CompoundKey;

import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Tracks the annotations of the compounds in a meta profile.
 */
abstract class AnnotationBase extends ModeBase {
    
    /**
     * Keys are compounds. A compound without annotations has no entry, so EMPTY is never stored
     * here; getAnnotations asserts this.
     */
    private final Map annotations = Maps.newTreeMap();
    
    /** Sets annotations for a conc. */
    public final void setAnnotations(final CompoundKey conc, Annotations annots) {
        if (conc == null) throw new IllegalArgumentException();
        // Null and anything equal to EMPTY become the EMPTY instance, so the compare below and the
        // listeners see one empty value.
        if (annots == null || annots.equals(Annotations.EMPTY)) annots = Annotations.EMPTY;
        
        boolean valuesChanged;
        Annotations oldValue;
        // Read, compare and write happen under one lock. getAnnotations locks the same monitor
        // again, which Java allows.
        synchronized(annotations) {
            oldValue = getAnnotations(conc);
            valuesChanged = !oldValue.equals(annots);
            if (valuesChanged) {
                if (annots.isEmpty()) annotations.remove(conc);
                else annotations.put(conc, annots);
            }
        }
        // Invalidation and events run outside the lock and only on a real change. Setting equal
        // annotations twice fires nothing.
        if (valuesChanged) {
            // Runs before the change event, so a compound's concept-state event reaches listeners
            // before its annotation event.
            invalidate(conc);
            fireChanged(conc, oldValue, annots);
        }
    }
    
    /** Returns annotations for the given conc, or {@link Annotations#EMPTY} if no annotations. Never null. */
    public final Annotations getAnnotations(final CompoundKey conc) {
        synchronized(annotations) {
            Annotations result = null;
            if (conc != null) {
                result = (Annotations) annotations.get(conc);
                assert result != Annotations.EMPTY;
            }
            if (result == null) result = Annotations.EMPTY;
            return result;
        }
    }
    
    /**
     * Replaces all annotations with those from the given map.
     */
    public final void replaceAnnotations(final Map newAnnotations) {
        // The whole replacement runs through FxThreads.runAndWaitSafely and blocks until it
        // finishes. Each changed compound fires its own event.
        FxThreads.runAndWaitSafely(() -> {
            Set concs;
            
            // All the concentrations that had annotations.
            synchronized(annotations) { concs = new TreeSet(annotations.keySet()); }
            
            // Gather all concentrations referenced in the new set of annotations.
            
            if (newAnnotations != null) {
                for (Iterator i = newAnnotations.keySet().iterator(); i.hasNext();) {
                    CompoundKey conc = (CompoundKey) i.next();
                    Annotations annots = (Annotations) newAnnotations.get(conc);
                    // An entry with a null key or null value counts as absent, so that compound's
                    // old annotations are cleared below.
                    if ((conc != null) && (annots != null)) {
                        // Taken out of the reset set so the loop below does not clear it after it
                        // is set.
                        concs.remove(conc);     // don't reset this one
                        setAnnotations(conc, annots);
                    }
                }
            }
            
            // Set all old-annotation concentrations not in the new map to no annotations.
            
            for (Iterator i = concs.iterator(); i.hasNext();) {
                CompoundKey conc = (CompoundKey) i.next();
                // EMPTY removes the entry and fires a change event if the compound had
                // annotations.
                setAnnotations(conc, Annotations.EMPTY);
            }
        });
    }
    
    /**
     * Returns a copy of the annotations in this meta profile.
     * 
     * @see #setAnnotations
     */
    public final SortedMap copyAnnotations() {
        // The copy is taken under the lock; later changes do not show in it.
        synchronized(annotations) { return new TreeMap(annotations); }
    }
    
    /** Returns true iff this concentration is annotated. */
    public final boolean hasAnnotations(final CompoundKey conc) {
        synchronized(annotations) { return annotations.containsKey(conc); }
    }
    
    /** Returns the number of annotations. */
    public final int annotationCount() { synchronized(annotations) { return annotations.size(); } }
    
    /**
     * Returns a stream of the annotations.
     */
    public final Stream streamAnnotations() { return annotations.values().stream(); }
       
    
    private void fireChanged(final CompoundKey conc, final Annotations oldValue, final Annotations newValue) {
        if ((oldValue == null) || (newValue == null)) throw new IllegalArgumentException();
        // Listeners also get the current enabled state of the profile.
        getNotifier().fireAll(p -> ((ProfileListener) p).onAnnotationsChanged(conc, oldValue, newValue, isEnabled()));
    }
}
