package bratenia.ccma.cache.set;

import bratenia.ccma.cache.key.CompoundKey;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A compound set that lists its compounds: one of the user's sets. Two list sets are equal when they also list the
 * same compounds.
 */
public class ListCompoundSet extends CompoundSet {

    private final ImmutableSet<CompoundKey> keys;

    /**
     * @param uuid the set's unique id; not null
     * @param name the set's name; not null
     * @param keys the compounds of the set; copied
     */
    public ListCompoundSet(final UUID uuid, final String name, final Set<CompoundKey> keys) {
        super(uuid, name, true);
        this.keys = ImmutableSet.copyOf(keys);
    }

    /**
     * Copies a set under another name.
     *
     * @param set the set to copy; not null
     * @param name the copy's name; not null
     */
    public ListCompoundSet(final ListCompoundSet set, final String name) {
        this(set.getUuid(), name, set.keys);
    }

    /** Returns the compounds of the set. Never null. */
    public Set<CompoundKey> getKeys() {
        return keys;
    }

    @Override
    public boolean contains(final CompoundKey key) {
        return keys.contains(key);
    }

    @Override
    public boolean equals(final Object other) {
        return super.equals(other) && keys.equals(((ListCompoundSet) other).keys);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + keys.hashCode();
    }

    /**
     * A changeable set of compound keys, in the order they were added, from which a changed list set is made.
     */
    public static final class KeySet extends LinkedHashSet<CompoundKey> {

        private static final long serialVersionUID = 1L;

        /**
         * @param keys the keys to start with; copied
         */
        public KeySet(final Collection<CompoundKey> keys) {
            super(keys);
        }
    }
}
