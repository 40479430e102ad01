package bratenia.ccma.cache.set;

import bratenia.ccma.cache.key.CompoundKey;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.UUID;

/**
 * A compound set that lists its compounds. Two list sets are equal when they also list the same compounds.
 */
public class ListCompoundSet extends CompoundSet {

    private final ImmutableSet<CompoundKey> keys;

    /**
     * @param uuid the set's unique id; not null
     * @param name the set's name; not null
     * @param keys the compounds of the set; copied
     */
    public ListCompoundSet(final UUID uuid, final String name, final Set<CompoundKey> keys) {
        super(uuid, name, false);
        this.keys = ImmutableSet.copyOf(keys);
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
}
