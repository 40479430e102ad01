package bratenia.ccma.profiler.dialog.export.pdata;

import bratenia.ccma.chemistry.ConcentrationUnit;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

/**
 * What the export of profiled data writes: the spectra (CNX files) read, the file written and the values written.
 */
public final class PDataResult
{
    private final Path[] sourcePaths;
    private final Path outputPath;
    private final boolean areas;
    private final boolean unknownAsZero;
    private final ConcentrationUnit unit;
    private final boolean combined;

    /**
     * @param sourcePaths the CNX files
     * @param outputPath the file written: .xlsx, .csv or .tsv (the default)
     * @param areas true to write the areas under the compounds' curves, false for their concentrations
     * @param unknownAsZero true to write unknown values as 0 rather than leave them empty
     * @param unit the unit of the concentrations
     * @param combined true for the data matrix, which is written with its metadata
     */
    public PDataResult(Path[] sourcePaths, Path outputPath, boolean areas, boolean unknownAsZero,
            ConcentrationUnit unit, boolean combined)
    {
        Preconditions.checkNotNull(sourcePaths);
        Preconditions.checkNotNull(outputPath);
        this.sourcePaths = sourcePaths.clone();
        this.outputPath = outputPath;
        this.areas = areas;
        this.unknownAsZero = unknownAsZero;
        this.unit = unit;
        this.combined = combined;
    }

    /** @return the CNX files whose data are written */
    public Path[] getSourcePaths()
    {
        return sourcePaths.clone();
    }

    /** @return the file written */
    public Path getOutputPath()
    {
        return outputPath;
    }

    /** @return true to write areas, false for concentrations */
    public boolean isAreas()
    {
        return areas;
    }

    /** @return true to write unknown values as 0 */
    public boolean isUnknownAsZero()
    {
        return unknownAsZero;
    }

    /** @return the unit of the concentrations */
    public ConcentrationUnit getUnit()
    {
        return unit;
    }

    /** @return true for the data matrix */
    public boolean isCombined()
    {
        return combined;
    }
}
