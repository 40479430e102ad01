package bratenia.ccma.cache.set;

import bratenia.ccma.cache.key.CompoundKey;

import com.google.common.base.Preconditions;

import java.util.Objects;
import java.util.UUID;

/**
 * A named set of compounds, known by its UUID. A subclass decides which compounds the set holds.
 * Two sets are equal when they are of the same class and have the same UUID and name.
 */
public abstract class CompoundSet {

    private final UUID uuid;
    private final String name;
    private final boolean preferred;

    /**
     * @param uuid the set's unique id; not null
     * @param name the set's name; not null
     * @param preferred true if the set is offered before the others
     */
    protected CompoundSet(final UUID uuid, final String name, final boolean preferred) {
        Preconditions.checkNotNull(uuid);
        Preconditions.checkNotNull(name);
        this.uuid = uuid;
        this.name = name;
        this.preferred = preferred;
    }

    /** Returns true if the set holds the given compound. */
    public abstract boolean contains(CompoundKey key);

    /** Returns the set's unique id. Never null. */
    public UUID getUuid() {
        return uuid;
    }

    /** Returns the set's name. Never null. */
    public String getName() {
        return name;
    }

    /**
     * Returns the set that this set narrows, or null. The library's sets stand alone: a subclass that narrows
     * another set returns it.
     */
    public CompoundSet getParent() {
        return null;
    }

    /** Returns true if the set is offered before the others. */
    public boolean isPreferred() {
        return preferred;
    }

    @Override
    public boolean equals(final Object other) {
        boolean same = (other == this);
        if (!same && other != null && other.getClass() == getClass()) {
            final CompoundSet set = (CompoundSet) other;
            same = uuid.equals(set.uuid) && name.equals(set.name);
        }
        return same;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name);
    }

    @Override
    public String toString() {
        return "[CompoundSet: " + name + "]";
    }
}
