/*
 * Reads an optional array of paths, stored under the key "imported.files", from the same option
 * map that DocumentOptions reads.
 */
package bratenia.ccma.application.options;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;
import java.util.Map;

/**
 * Defines the public interface for reading the options that can be passed to
 * the library manager.
 */
public final class ImportedFilesOptions extends DocumentOptions
{
    private final Path[] mImportedFiles;

    public ImportedFilesOptions( Path... importedFiles )
    {
        // A null varargs array gives a null map, so getImportedFiles later returns null; Guava's
        // ImmutableMap.of also rejects null values.
        this(
                importedFiles == null ? null : ImmutableMap.<String, Object> of(
                        "imported.files", importedFiles));
    }

    public ImportedFilesOptions( Map<String, ?> source )
    {
        super(source);

        Path[] importedFiles = null;

        if ( source != null )
        {
            if ( source.containsKey("imported.files") )
            {
                // A value that is not a Path[] fails here with ClassCastException.
                importedFiles = (Path[]) source.get("imported.files");
            }
        }

        mImportedFiles = importedFiles;
    }

    public Path[] getImportedFiles()
    {
        // Returns a shallow copy, so callers cannot reorder or replace the stored entries.
        return mImportedFiles == null ? null : mImportedFiles.clone();
    }
}
