package bratenia.ccma.core.importer.nmr;

import bratenia.ccma.cnxfile.CnxContents;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * What an import gives: the document made from the spectrometer file, and the log of the import.
 */
public final class ImportResult
{
    private final CnxContents contents;
    private final List<ImportEntry> entries;

    /**
     * @param contents the imported document, or null if the file could not be imported
     * @param entries the log of the import: its errors and warnings
     */
    public ImportResult(CnxContents contents, List<ImportEntry> entries)
    {
        this.contents = contents;
        this.entries = ImmutableList.copyOf(entries);
    }

    /** @return the imported document, or null if the file could not be imported */
    public CnxContents getContents()
    {
        return contents;
    }

    /** @return the log of the import: its errors and warnings */
    public List<ImportEntry> getEntries()
    {
        return entries;
    }
}
