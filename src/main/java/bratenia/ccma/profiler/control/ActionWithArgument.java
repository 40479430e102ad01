package bratenia.ccma.profiler.control;

import bratenia.ccma.cache.key.CompoundKey;

/**
 * Listens to the compounds of a Profiler document: their concentrations and the compounds that the document holds.
 * Called on the FX thread.
 */
public interface ActionWithArgument
{
    /** The compounds or their computed concentrations changed. */
    void changed();

    /** The document was replaced or closed: every compound is new. */
    void reset();

    /**
     * The concentration of a compound changed.
     *
     * @param key the compound
     * @param userModified true if the user changed it, false if it was computed
     */
    void concentrationChanged(CompoundKey key, boolean userModified);
}
