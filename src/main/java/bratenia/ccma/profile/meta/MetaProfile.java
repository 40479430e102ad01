package bratenia.ccma.profile.meta;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;

import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.EventBus;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.function.Consumer;

/**
 * A map of meta-annotations on concentrations in a profile. A meta-profile
 * contains concentrations, transforms and annotations.
 */
public final class MetaProfile extends PeakModeStore {
    
    /**
     * Created on the first getNotifier call.
     */
    private EventBus notifier = null;
    
    /**
     * Compounds that have a concentration, annotations or at least one transform. Kept up to date
     * by invalidate.
     */
    private final Set concepts = Sets.newHashSet();
    
    public MetaProfile() { }
    
    public MetaProfile(final MetaProfile other) {
        if (other == null) throw new IllegalArgumentException();
        copyFrom(other);
    }
    
    /**
     * Copies the state of another meta profile to this one.
     * Note that the listeners for this meta profile aren't
     * copied and are left unchanged.
     */
    public void copyFrom(final MetaProfile other) {
        try {
            // Fit styles are copied first. For compounds that become concepts during the
            // replacements, invalidate may load them again.
            other.forEachConcept((Consumer<CompoundKey>) k -> setFitStyle(k, other.getFitStyle(k)));
            // The flag named after this class stays set during the copy. The finally block removes
            // it even if a replacement throws.
            setFlag(getClass().getName(), true);
            replaceConcentrations(other.copyConcentrations());
            replaceTransforms(other.copyTransforms());
            replaceAnnotations(other.copyAnnotations());
        } finally {
            setFlag(getClass().getName(), false);
        }
    }

    public void addListener(boolean state, ProfileListener c) {
        getNotifier().addSubscription(state, c, new Object[0]);
    }
    
    public void removeListener(ProfileListener c) {
        getNotifier().unsubscribe(c, new Object[0]);
    }
    
    /**
     * Removes the concentrations, transforms and annotations for the given compound. If the compound is
     * not in this meta profile, return null. Otherwise, returns an opaque
     * object that can be passed to {@link #restore}.
     */
    public Object removeConcept(final CompoundKey conc) {
        Object result = null;
        if (hasConcept(conc)) {
            // Snapshot layout read by restore: [0] compound, [1] concentration, [2] its transforms
            // map, [3] annotations.
            result = new Object[] {
                conc,
                getConcentration(conc),
                transformsFor(conc),
                getAnnotations(conc),
            };
            setConcentration(conc, Concentration.UNKNOWN);
            // Iterates a fresh map from transformsFor, so clearing transforms does not change the
            // collection being walked.
            for (Iterator i = transformsFor(conc).keySet().iterator(); i.hasNext();) setTransform((ClusterKey) i.next(), TransformPpm.DEFAULT);
            // Once the last part is cleared, invalidate drops the compound from the concepts and
            // fires a concept-removed event.
            setAnnotations(conc, (Annotations) null);
        }
        return result;
    }
    
    
    @Override
    protected void invalidate(final CompoundKey conc) {
        if (conc == null) return;
        
        boolean added = false;
        boolean removed = false;
        synchronized(concepts) {
            // A compound is a concept iff it has a concentration, annotations or a transform.
            if (hasConcentration(conc) || hasAnnotations(conc) || hasTransforms(conc)) {
                added = !concepts.contains(conc);
                if (added) concepts.add(conc);
            } else {
                removed = concepts.contains(conc);
                if (removed) concepts.remove(conc);
            }
        }
        
        // Called on every invalidation. The stored fit style is replaced only when the compound
        // has just become a concept.
        loadPeakMode(conc, added);
                
        // Concept events fire outside the lock, after the fit style is loaded.
        if (added) notifyConcept(conc, true);
        else if (removed) notifyConcept(conc, false);
    }
    
    @Override
    public EventBus getNotifier() {
        if (notifier == null) notifier = new EventBus();
        return notifier;
    }
    
    private void notifyConcept(final CompoundKey conc, final boolean added) {
        getNotifier().fireAll(p -> ((ProfileListener) p).onConceptStateChanged(conc, added, isEnabled()));
    }
    
    /** Returns the set of concepts in this profile. Never returns null. */
    public SortedSet getConcepts() { synchronized(concepts) { return Sets.newTreeSet(concepts); } }
    
    /** Returns true iff the concentration is known to this profile. */
    public boolean hasConcept(final CompoundKey conc) {
        if (conc == null) return false;
        synchronized(concepts) { return concepts.contains(conc); }
    }
    
    /** Returns the number of concepts known to this profile. */
    public int conceptCount() { synchronized(concepts) { return concepts.size(); } }
    
    /**
     * Restores this meta profile to a previous state.
     * 
     * @param obj (Nullable. If null, does nothing.)
     * 
     * @see #removeConcept
     */
    public void restore(final Object obj) {
        // Null is what removeConcept returns for a compound that was not a concept.
        if (obj == null) return;
        
        final Object[] set = (Object[]) obj;
        CompoundKey conc = (CompoundKey) set[0];
        setConcentration(conc, (Concentration) set[1]);
        setAnnotations(conc, (Annotations) set[3]);
        
        Map modes = (Map) set[2];
        // Transforms the compound has now but the snapshot lacks are reset to DEFAULT. The
        // snapshot's transforms are then reapplied.
        for (Iterator i = Sets.difference(transformsFor(conc).keySet(), modes.keySet()).iterator(); i.hasNext();) {
            setTransform((ClusterKey) i.next(), TransformPpm.DEFAULT);  // clear any extra transform
        }
        for (Iterator i = modes.keySet().iterator(); i.hasNext();) {
            ClusterKey key = (ClusterKey) i.next();
            setTransform(key, (TransformPpm) modes.get(key));
        }
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other instanceof FlagBase == false) return false;
        MetaProfile that = (MetaProfile) other;
        
        boolean result = (this.copyConcentrations().equals(that.copyConcentrations())) &&
            (this.copyTransforms().equals(that.copyTransforms())) &&
            (this.copyAnnotations().equals(that.copyAnnotations()));
        if (result) {
            synchronized(that) {
                assert this.concepts.equals(that.concepts);
            }
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Sums the hashes of the same three maps that equals compares.
        return copyConcentrations().hashCode() + copyTransforms().hashCode() + copyAnnotations().hashCode();
    }
    
    @Override
    public String toString() {
        // countTransforms(null) counts transforms of all compounds.
        return StringUtils2.format(
            "[MetaProfile: %d concs, %d xforms, %d anns]",
            concentrationCount(), countTransforms(null), annotationCount()
        );
    }
    
    public final void forEachConcept(Consumer consumer) {
        Preconditions.checkArgument(consumer != null);
        concepts.forEach(consumer);
    }

    /** Returns true iff the compound is fitted: it has a concentration, set by hand or by an autofit. */
    public boolean isFitted(final CompoundKey conc) {
        return hasConcentration(conc);
    }

    /** Returns true iff a fit moved clusters of the compound away from their place in the library. */
    public boolean hasExclusions(final CompoundKey conc) {
        return conc != null && hasTransforms(conc);
    }

    /** Returns the compounds of this profile. Never null. */
    public Set getCompounds() {
        return getConcepts();
    }

    /** Loads the fit style of every compound of a profile just read from the library. */
    public void initialize() {
        // Loads with override on, so each concept takes the fit style of its chosen file if it has
        // one.
        for (Object conc : getConcepts()) loadPeakMode((CompoundKey) conc, true);
    }

    /** Loads the fit styles again from the library and tells the listeners that every compound may have changed. */
    public void refresh() {
        initialize();
        // Listeners get a snapshot of the concepts taken after the styles are reloaded.
        final Set concs = getConcepts();
        getNotifier().fireAll(p -> ((ProfileListener) p).onConceptsChanged(concs, isEnabled()));
    }
}
