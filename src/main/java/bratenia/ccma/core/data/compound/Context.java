package bratenia.ccma.core.data.compound;

import bratenia.ccma.chemistry.MolecularWeight;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

/**
 * The immutable metadata of a reference compound: its CCID, names, structure file, formula, molecular weight, CAS
 * numbers, references into external databases, InChI, SMILES and additional information.
 */
public final class Context
{
    /** The metadata of a compound that has none. */
    public static final Context EMPTY = new Context(-1L, "", "", ImmutableSortedSet.of(), "", Formulas.unknown(),
        MolecularWeight.UNKNOWN, "", ImmutableSortedSet.of(), ImmutableSortedMap.of(), "", "", "",
        ImmutableSortedMap.of(), false);

    /**
     * Every field is non-null, and the sets and maps are immutable, so the getters hand them out
     * without copying.
     */
    private final long ccid;
    private final String commonName;
    private final String iupacName;
    private final SortedSet<String> alternateNames;
    private final String structureFile;
    private final String molecularFormula;
    private final MolecularWeight molecularWeight;
    private final String primaryCasNumber;
    private final SortedSet<String> alternateCasNumbers;
    private final SortedMap<ExternalDb, String> externalReferences;
    private final String inchiKey;
    private final String inchiString;
    private final String smilesCode;
    private final SortedMap<String, String> additionalInfo;
    private final boolean isSystem;

    /**
     * Private, so every instance comes from create or is EMPTY. EMPTY's CCID of -1 and its unknown
     * weight are values create rejects, so EMPTY is the only context that has them.
     */
    private Context(long ccid, String commonName, String iupacName, SortedSet<String> alternateNames,
        String structureFile, String molecularFormula, MolecularWeight molecularWeight, String primaryCasNumber,
        SortedSet<String> alternateCasNumbers, SortedMap<ExternalDb, String> externalReferences, String inchiKey,
        String inchiString, String smilesCode, SortedMap<String, String> additionalInfo, boolean isSystem)
    {
        this.ccid = ccid;
        this.commonName = commonName;
        this.iupacName = iupacName;
        this.alternateNames = alternateNames;
        this.structureFile = structureFile;
        this.molecularFormula = molecularFormula;
        this.molecularWeight = molecularWeight;
        this.primaryCasNumber = primaryCasNumber;
        this.alternateCasNumbers = alternateCasNumbers;
        this.externalReferences = externalReferences;
        this.inchiKey = inchiKey;
        this.inchiString = inchiString;
        this.smilesCode = smilesCode;
        this.additionalInfo = additionalInfo;
        this.isSystem = isSystem;
    }

    /**
     * Creates a compound's metadata; the sets and maps are copied. No argument may be null.
     *
     * @param ccid the compound's CCID, at least 1.
     * @param externalReferences the compound's identifier in each external database that knows it.
     * @param additionalInfo further information, by name.
     * @return the metadata.
     * @throws IllegalArgumentException if the CCID is below 1 or the molecular weight is unknown.
     */
    @SuppressWarnings("unchecked")
    public static Context create(Long ccid, String commonName, String iupacName, Set alternateNames,
        String structureFile, String molecularFormula, MolecularWeight molecularWeight, String primaryCasNumber,
        Set alternateCasNumbers, Map externalReferences, String inchiKey, String inchiString, String smilesCode,
        Map additionalInfo, boolean isSystem)
    {
        // The CCID is a Long. A null one throws NullPointerException when it is unboxed here,
        // before any other check.
        Preconditions.checkArgument(ccid >= 1L, "CCID below 1: %s", ccid);
        // A null molecular weight throws NullPointerException here.
        Preconditions.checkArgument(!molecularWeight.isUnknown(), "unknown molecular weight");
        // The copies sort the names and the CAS numbers, and order the maps by key. This makes
        // equals independent of the caller's order. Guava's copies also reject null elements and
        // keys.
        return new Context(ccid, Preconditions.checkNotNull(commonName), Preconditions.checkNotNull(iupacName),
            ImmutableSortedSet.copyOf((Set<String>) alternateNames), Preconditions.checkNotNull(structureFile),
            Preconditions.checkNotNull(molecularFormula), molecularWeight,
            Preconditions.checkNotNull(primaryCasNumber), ImmutableSortedSet.copyOf((Set<String>) alternateCasNumbers),
            ImmutableSortedMap.copyOf((Map<ExternalDb, String>) externalReferences),
            Preconditions.checkNotNull(inchiKey), Preconditions.checkNotNull(inchiString),
            Preconditions.checkNotNull(smilesCode), ImmutableSortedMap.copyOf((Map<String, String>) additionalInfo),
            isSystem);
    }

    public long getCcid()
    {
        return ccid;
    }

    public String getCommonName()
    {
        return commonName;
    }

    /** @return the IUPAC name, or "" if there is none. */
    public String getIupacName()
    {
        return iupacName;
    }

    @SuppressWarnings("rawtypes")
    public SortedSet getAlternateNames()
    {
        // Raw type for callers. The set holds Strings, and any attempt to change it throws
        // UnsupportedOperationException.
        return alternateNames;
    }

    /** @return the name of the structure file, or "" if there is none. */
    public String getStructureFile()
    {
        return structureFile;
    }

    /** @return the molecular formula, or {@link Formulas#unknown()}. */
    public String getMolecularFormula()
    {
        return molecularFormula;
    }

    /** @return the molecular weight, or {@link MolecularWeight#UNKNOWN}. */
    public MolecularWeight getMolecularWeight()
    {
        return molecularWeight;
    }

    /** @return the primary CAS registry number, or "" if there is none. */
    public String getPrimaryCasNumber()
    {
        return primaryCasNumber;
    }

    @SuppressWarnings("rawtypes")
    public SortedSet getAlternateCasNumbers()
    {
        return alternateCasNumbers;
    }

    /** @return the compound's identifier in each external database that knows it, by database. */
    @SuppressWarnings("rawtypes")
    public SortedMap getExternalReferences()
    {
        // The keys are ExternalDb values in their natural order. The map cannot be changed.
        return externalReferences;
    }

    public String getInchiKey()
    {
        return inchiKey;
    }

    public String getInchiString()
    {
        return inchiString;
    }

    public String getSmilesCode()
    {
        return smilesCode;
    }

    /** @return further information, by name. */
    @SuppressWarnings("rawtypes")
    public SortedMap getAdditionalInfo()
    {
        return additionalInfo;
    }

    /** @return true for the metadata of a compound that ships with the suite. */
    public boolean isSystem()
    {
        return isSystem;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Context))
        {
            return false;
        }
        Context that = (Context) obj;
        // Every field is compared. The String and collection fields are never null, so equals is
        // called on them without a check.
        return ccid == that.ccid && isSystem == that.isSystem && commonName.equals(that.commonName)
            && iupacName.equals(that.iupacName) && alternateNames.equals(that.alternateNames)
            && structureFile.equals(that.structureFile) && molecularFormula.equals(that.molecularFormula)
            && molecularWeight.equals(that.molecularWeight) && primaryCasNumber.equals(that.primaryCasNumber)
            && alternateCasNumbers.equals(that.alternateCasNumbers)
            && externalReferences.equals(that.externalReferences) && inchiKey.equals(that.inchiKey)
            && inchiString.equals(that.inchiString) && smilesCode.equals(that.smilesCode)
            && additionalInfo.equals(that.additionalInfo);
    }

    @Override
    public int hashCode()
    {
        // Uses only four fields, all of which equals compares, so equal contexts always hash
        // alike. Contexts that differ only in other fields collide.
        return Objects.hashCode(ccid, commonName, molecularFormula, molecularWeight);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("ccid", ccid).add("name", commonName).toString();
    }

    /** The molecular formulas of compound metadata. */
    public static final class Formulas
    {
        private Formulas()
        {
        }

        /** @return the formula of metadata whose formula is not known. */
        public static String unknown()
        {
            return "";
        }
    }
}
