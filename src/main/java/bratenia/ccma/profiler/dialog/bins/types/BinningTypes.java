package bratenia.ccma.profiler.dialog.bins.types;

import bratenia.ccma.binning.BinDefFileIo;
import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.profiler.dialog.bins.BinEntry;
import bratenia.ccma.wizard.ui.WizardOutcome;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.Range;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The choices of the Spectral Binning wizard: the spectra binned, the folder the results are written to, and the
 * binning configuration (how the bins are made, the excluded regions, the line binned and its normalization).
 */
public final class BinningTypes extends WizardOutcome
{
    /** How the bins are made. */
    public enum BinningMethod
    {
        /** Bins of one size, or a number of bins, over a range. */
        STANDARD,
        /** One bin for each cluster of the compounds of a compound set. */
        TARGETED,
        /** The bins of a bin definition file. */
        CUSTOM,
    }

    /** The line that is binned. */
    public enum TargetLine
    {
        /** The spectrum. */
        SPECTRUM,
        /** The spectrum less the sum line of its profiled compounds. */
        SUBTRACTION;

        /** @return the line of that name, or null */
        public static TargetLine fromString(String name)
        {
            for (TargetLine line : values())
            {
                if (line.name().equalsIgnoreCase(name == null ? "" : name.trim()))
                {
                    return line;
                }
            }
            return null;
        }
    }

    /** How the binned values are scaled. */
    public enum Normalization
    {
        /** So that the values of each spectrum add up to 1. */
        TOTAL_AREA,
        /** In standard intensities: scaled to the height of the spectrum's calibration peak. */
        STANDARDIZED;

        /** @return the normalization of that name, or null */
        public static Normalization fromString(String name)
        {
            for (Normalization normalization : values())
            {
                if (normalization.name().equalsIgnoreCase(name == null ? "" : name.trim()))
                {
                    return normalization;
                }
            }
            return null;
        }
    }

    /** The properties of the choices. */
    public enum Property
    {
        FILES, OUTPUT_DIRECTORY, CONFIGURATION
    }

    private Set<Path> files = ImmutableSet.of();
    private Path outputDirectory = null;
    private BinningConfig configuration = null;
    private List<BinEntry> bins = ImmutableList.of();

    @Override
    public String describe()
    {
        return "   CNX Files:        " + files.size() + "\n   Output Folder:    " + outputDirectory
            + "\n   Configuration:    " + configuration;
    }

    /** @return the CNX files binned */
    public Set<Path> getFiles()
    {
        return files;
    }

    /** @param files the CNX files binned */
    public void setFiles(Set<Path> files)
    {
        this.files = ImmutableSet.copyOf(files);
        firePropertyChanged(Property.FILES);
    }

    /** @return the folder the results are written to */
    public Path getOutputDirectory()
    {
        return outputDirectory;
    }

    /** @param directory the folder the results are written to */
    public void setOutputDirectory(Path directory)
    {
        outputDirectory = directory;
        firePropertyChanged(Property.OUTPUT_DIRECTORY);
    }

    /** @return the binning configuration, or null if none is chosen yet */
    public BinningConfig getConfiguration()
    {
        return configuration;
    }

    /** @param configuration the binning configuration */
    public void setConfiguration(BinningConfig configuration)
    {
        this.configuration = configuration;
        firePropertyChanged(Property.CONFIGURATION);
    }

    /** @return how the bins are made */
    public BinningMethod getMethod()
    {
        return configuration.getMethod();
    }

    /** @return the line binned */
    public TargetLine getTargetLine()
    {
        return configuration.getTargetLine();
    }

    /** @return how the binned values are scaled */
    public Normalization getNormalization()
    {
        return configuration.getNormalization();
    }

    /** @return the bins of the bin definition file of a custom configuration; empty if it holds none */
    public List<BinEntry> getCustomBins()
    {
        final List<BinEntry> read = BinDefFileIo.readBinDefFile(configuration.getBinDefFile(), null, null);
        setBins(read == null ? ImmutableList.of() : read);
        return bins;
    }

    /** @param bins the bins made for this configuration, whose border indices are then known */
    public void setBins(List<BinEntry> bins)
    {
        this.bins = ImmutableList.copyOf(bins);
    }

    /** @return the indices of the bins made that reach into an excluded region; they are left out */
    public Set<Integer> getBorderIndices()
    {
        final ImmutableSet.Builder<Integer> indices = ImmutableSet.builder();
        for (int i = 0; i < bins.size(); i++)
        {
            for (DoubleRange region : configuration.getExcludeRegions())
            {
                if (region.overlaps((Range) bins.get(i).getRange()))
                {
                    indices.add(i);
                }
            }
        }
        return indices.build();
    }

    /** @return the excluded regions, in ppm */
    public DoubleRange[] getExcludeRegions()
    {
        return configuration.getExcludeRegions();
    }

    /** @return the compound set of a targeted configuration */
    public UUID getCsetUuid()
    {
        return configuration.getCsetUuid();
    }
}
