package bratenia.ccma.core.importer.nmr;

import java.util.List;

/**
 * An entry of the log of an import that warns of a problem that still leaves the imported spectrum usable.
 */
public class WarningEntry extends ImportEntry
{
    /**
     * @param message the text shown to the user
     */
    public WarningEntry(String message)
    {
        super(message, false);
    }

    /**
     * @param entries the log of an import
     * @return true when no entry forbids using the imported spectrum: none is an error
     */
    public static boolean areCompatible(List<ImportEntry> entries)
    {
        return entries.stream().noneMatch(ImportEntry::isError);
    }

    @Override
    public String toString()
    {
        return "Warning: " + getMessage();
    }
}
