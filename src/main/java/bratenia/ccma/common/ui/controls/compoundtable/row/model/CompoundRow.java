package bratenia.ccma.common.ui.controls.compoundtable.row.model;

import bratenia.ccma.cache.key.CompoundKey;

import com.google.common.base.Preconditions;

/**
 * The values a compound table shows for one compound, beyond those of the library's row; subclasses hold them as
 * properties.
 */
public class CompoundRow
{
    private final CompoundKey key;

    /** @param key the compound of the row; not null. */
    public CompoundRow(CompoundKey key)
    {
        Preconditions.checkNotNull(key);
        this.key = key;
    }

    /** @return the compound of the row. */
    public CompoundKey getKey()
    {
        return key;
    }
}
