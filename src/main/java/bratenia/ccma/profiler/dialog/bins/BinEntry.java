package bratenia.ccma.profiler.dialog.bins;

import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * A bin of spectral binning: its label and its range, in ppm.
 */
public final class BinEntry
{
    private final String label;
    private final DoubleRange range;

    /**
     * @param label the label of the bin
     * @param range the range of the bin, in ppm
     */
    public BinEntry(String label, DoubleRange range)
    {
        Preconditions.checkNotNull(label);
        Preconditions.checkNotNull(range);
        this.label = label;
        this.range = range;
    }

    /** @return the label of the bin */
    public String getLabel()
    {
        return label;
    }

    /** @return the range of the bin, in ppm */
    public DoubleRange getRange()
    {
        return range;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BinEntry && label.equals(((BinEntry) o).label) && range.equals(((BinEntry) o).range);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(label, range);
    }

    @Override
    public String toString()
    {
        return label + " " + range;
    }
}
