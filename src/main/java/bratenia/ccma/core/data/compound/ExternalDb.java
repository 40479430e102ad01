package bratenia.ccma.core.data.compound;

import java.util.Locale;

/**
 * The external compound databases that a reference compound's metadata may refer to. A metadata file stores a
 * database by its index.
 */
public enum ExternalDb
{
    HMDB(0, "HMDB"),
    PUBCHEM(1, "PubChem"),
    KEGG(2, "KEGG"),
    CHEBI(3, "ChEBI");

    private final int index;
    private final String displayName;

    private ExternalDb(int index, String displayName)
    {
        this.index = index;
        this.displayName = displayName;
    }

    /** @return the number under which the database is stored. */
    public int getIndex()
    {
        return index;
    }

    /**
     * @param text a database's index, such as "0", or its name, such as "HMDB", in any case.
     * @return the database, or null if the text names none.
     */
    public static ExternalDb parse(String text)
    {
        if (text == null)
        {
            return null;
        }
        String trimmed = text.trim();
        for (ExternalDb db : values())
        {
            if (Integer.toString(db.index).equals(trimmed) || db.displayName.equalsIgnoreCase(trimmed)
                || db.name().equals(trimmed.toUpperCase(Locale.ROOT)))
            {
                return db;
            }
        }
        return null;
    }

    /** @return the database's name. */
    @Override
    public String toString()
    {
        return displayName;
    }
}
