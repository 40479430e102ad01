package bratenia.ccma.cache.set;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.core.model.info.CompoundDatabase;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.CompoundInfoSource;
import bratenia.ccma.search.Criterion;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;

/**
 * A compound set whose members are the library's compounds that match its search criteria: all of them, or any of
 * them. Two smart sets are equal when they also have the same criteria and the same way of combining them.
 */
public class SmartCompoundSet extends CompoundSet {

    private final ImmutableList<Criterion> criteria;
    private final boolean matchAll;

    /**
     * @param uuid the set's unique id; not null
     * @param name the set's name; not null
     * @param criteria the criteria of the set; copied, not empty
     * @param matchAll true if a member matches every criterion, false if it matches at least one
     */
    public SmartCompoundSet(final UUID uuid, final String name, final List<Criterion> criteria,
            final boolean matchAll) {
        super(uuid, name, true);
        Preconditions.checkArgument(!criteria.isEmpty());
        this.criteria = ImmutableList.copyOf(criteria);
        this.matchAll = matchAll;
    }

    /**
     * Copies a set under another name.
     *
     * @param set the set to copy; not null
     * @param name the copy's name; not null
     */
    public SmartCompoundSet(final SmartCompoundSet set, final String name) {
        this(set.getUuid(), name, set.criteria, set.matchAll);
    }

    /** Returns the criteria of the set. Never null or empty. */
    public List<Criterion> getCriteria() {
        return criteria;
    }

    /** Returns true if a member matches every criterion, false if it matches at least one. */
    public boolean isMatchAll() {
        return matchAll;
    }

    /**
     * Returns true if the library holds the compound and the compound's row matches the criteria, which see the
     * metadata of the compound's CCID in {@link CompoundDatabase}.
     */
    @Override
    public boolean contains(final CompoundKey key) {
        final CompoundInfoSource source = ChangeManager.getInfoSource();
        final ChosenFile row = source.contains(key) ? source.getCompound(key) : null;
        return row != null && matches(row);
    }

    private boolean matches(final ChosenFile row) {
        boolean result = matchAll;
        for (Criterion criterion : criteria) {
            if (criterion.matches(CompoundDatabase.lookup(row.getCompoundId()), row) != matchAll) {
                result = !matchAll;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean equals(final Object other) {
        return super.equals(other) && criteria.equals(((SmartCompoundSet) other).criteria)
                && matchAll == ((SmartCompoundSet) other).matchAll;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + criteria.hashCode();
    }
}
