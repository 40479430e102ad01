package bratenia.ccma.core.model.info;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * The metadata of the library's compounds by CCID, as their compounds state it: the name and the molecular weight.
 */
public final class CompoundDatabase
{
    private CompoundDatabase()
    {
    }

    /**
     * @param ccid a compound's CCID
     * @return the metadata of the library's compound of that CCID, or {@link Context#EMPTY}, whose molecular weight is
     *     unknown, if the library holds no such compound with a known molecular weight
     */
    public static Context lookup(long ccid)
    {
        for (ChosenFile row : ChangeManager.getInfoSource().getEntries())
        {
            final Compound compound = (ccid >= 1 && row.getCompoundId() == ccid)
                ? ChangeManager.getInstance().getCompound(row.getKey()) : null;
            if (compound != null && !compound.getMolecularWeight().isUnknown())
            {
                return Context.create(ccid, compound.getName(), "", ImmutableSet.of(), "", Context.Formulas.unknown(),
                    compound.getMolecularWeight(), "", ImmutableSet.of(), ImmutableMap.of(), "", "", "",
                    ImmutableMap.of(), false);
            }
        }
        return Context.EMPTY;
    }
}
