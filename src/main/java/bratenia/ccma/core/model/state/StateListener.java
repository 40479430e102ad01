package bratenia.ccma.core.model.state;

import bratenia.ccma.cache.set.CompoundSet;

import java.util.Set;

/**
 * Receives the changes of the library's compound sets (see {@link StateEvents}). Each callback is made on the
 * JavaFX thread, after the change.
 */
public interface StateListener
{
    /**
     * @param added the sets that were added, or the new versions of the sets that changed; never null
     * @param removed the sets that were removed, or the old versions of the sets that changed; never null
     * @param active the set to select now, or null
     */
    void stateChanged(Set<CompoundSet> added, Set<CompoundSet> removed, CompoundSet active);
}
