/*
 * Gives every ProfileListener callback an empty body, so a listener can extend it and override
 * only the events it handles.
 */
package bratenia.ccma.profile.meta;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;

import java.util.Set;

public class NoOpListener implements ProfileListener {
    
    /**
     * Fired when a compound gains its first, or loses its last, concentration, transform or
     * annotation.
     */
    @Override
    public void onConceptStateChanged(final CompoundKey conc, final boolean added, final boolean enabled) { }
    
    @Override
    public void onConceptsChanged(final Set concs, final boolean enabled) { }
    
    @Override
    public void onTransformChanged(final ClusterKey cluster, final TransformPpm oldValue, final TransformPpm newValue, final boolean enabled) { }
    
    @Override
    public void onConcentrationChanged(final CompoundKey conc, final Concentration oldValue, final Concentration newValue, final boolean enabled) { }
    
    /**
     * Fired when the flag tracker turns active or inactive; no compound is passed.
     */
    @Override
    public void onFlagChanged(boolean newValue) { }
    
    @Override
    public void onAnnotationsChanged(final CompoundKey conc, final Annotations oldValue, final Annotations newValue, final boolean enabled) { }
}
