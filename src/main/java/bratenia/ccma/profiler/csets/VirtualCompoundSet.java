package bratenia.ccma.profiler.csets;

import bratenia.ccma.cache.set.CompoundSet;

import java.util.UUID;

/**
 * A compound set that the Profiler makes for its own views rather than one the library stores, such as the compounds
 * of a document. The views that follow the library's compound sets leave it out.
 */
public abstract class VirtualCompoundSet extends CompoundSet
{
    /**
     * @param uuid the set's unique id
     * @param name the set's name
     */
    protected VirtualCompoundSet(UUID uuid, String name)
    {
        super(uuid, name, false);
    }
}
