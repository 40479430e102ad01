/*
 * Builds the bin list for a binning configuration. findBins makes either evenly spaced bins over a
 * ppm range or one bin per cluster of a stored compound set. It then stores the list back into the
 * BinningTypes and sets progress to complete, even when a targeted search was cancelled and
 * returned nothing.
 */
package bratenia.ccma.profiler.dialog.bins;

import bratenia.ccma.binning.BinningConfig;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Makes the bins of a standard or targeted binning configuration.
 */
public final class BinFinder
{
    /** The half width, in ppm, of the bin of a cluster whose bounds are not known. */
    private static final double CLUSTER_HALF_WIDTH = 0.01;

    private BinFinder()
    {
    }

    /**
     * @param binning the choices of the wizard
     * @param cancel stops the search when set
     * @param progress the progress of the search
     * @return the bins, from high ppm to low; empty if the configuration makes none
     */
    public static List<BinEntry> findBins(BinningTypes binning, Flag cancel, Probability progress)
    {
        final BinningConfig config = binning.getConfiguration();
        final List<BinEntry> bins = config.getMethod() == BinningTypes.BinningMethod.STANDARD
            ? standardBins(config) : targetedBins(config, cancel, progress);
        binning.setBins(bins);
        progress.setProbability(1.0);
        return bins;
    }

    private static List<BinEntry> standardBins(BinningConfig config)
    {
        final List<BinEntry> bins = Lists.newArrayList();
        final DoubleRange range = config.getRange();
        final double size = config.getSize();
        // A missing range, or a size or width that is zero, negative or NaN, gives no bins; the
        // negated comparisons also reject NaN.
        if (range == null || !(size > 0.0) || !(range.width() > 0.0))
        {
            return bins;
        }
        // By number, size is the bin count, rounded, so a size under 0.5 gives no bins. Otherwise
        // size is the width: a range of 0 to 10 with size 3 gives ceil(10/3) = 4 bins.
        final int count = config.getByNumber() ? (int) Math.round(size) : (int) Math.ceil(range.width() / size);
        final double width = config.getByNumber() ? range.width() / count : size;
        for (int i = 0; i < count; i++)
        {
            final double upper = range.upperBound() - i * width;
            // The last bin is clipped at the lower bound; in that example the bins are 10–7, 7–4,
            // 4–1 and 1–0.
            final double lower = Math.max(range.lowerBound(), upper - width);
            // The label is the bin's centre to four decimals, and Locale.ROOT keeps it from
            // depending on the default locale.
            bins.add(new BinEntry(String.format(Locale.ROOT, "%.4f", (upper + lower) / 2.0), new DoubleRange(lower, upper)));
        }
        return bins;
    }

    private static List<BinEntry> targetedBins(BinningConfig config, Flag cancel, Probability progress)
    {
        final List<BinEntry> bins = Lists.newArrayList();
        final CompoundSet set = ChangeManager.getStore().get(config.getCsetUuid());
        if (set == null)
        {
            return bins;
        }
        final Set<CompoundKey> keys = ChangeManager.getInfoSource().getCompoundKeys(ImmutableSet.of(set), false);
        int done = 0;
        for (CompoundKey key : keys)
        {
            if (cancel != null && cancel.isSet())
            {
                // Cancelling discards the bins found so far.
                return Lists.newArrayList();
            }
            final Compound compound = ChangeManager.getInstance().getCompound(key);
            for (int cluster = 0; compound != null && cluster < compound.getClusterCount(); cluster++)
            {
                final DoubleRange bounds = compound.getClusterBounds(cluster);
                double lower = bounds.lowerBound();
                double upper = bounds.upperBound();
                // Bounds that are infinite, empty or inverted are replaced by the span of the
                // cluster's peaks, widened by CLUSTER_HALF_WIDTH on each side; peaks at 1.20 and
                // 1.25 give 1.19 to 1.26.
                if (Double.isInfinite(lower) || Double.isInfinite(upper) || !(upper > lower))
                {
                    lower = Double.POSITIVE_INFINITY;
                    upper = Double.NEGATIVE_INFINITY;
                    for (int peak = 0; peak < compound.getPeakCount(cluster); peak++)
                    {
                        lower = Math.min(lower, compound.getPeakPosition(cluster, peak) - CLUSTER_HALF_WIDTH);
                        upper = Math.max(upper, compound.getPeakPosition(cluster, peak) + CLUSTER_HALF_WIDTH);
                    }
                }
                // A cluster with no peaks keeps lower at +∞ and upper at −∞, so it is skipped
                // here.
                if (upper > lower)
                {
                    bins.add(new BinEntry(key.getName() + " " + (cluster + 1), new DoubleRange(lower, upper)));
                }
            }
            // Progress advances once per compound, including compounds that could not be loaded;
            // with 4 keys it moves in quarters.
            progress.setProbability(++done / (double) keys.size());
        }
        // Bins are sorted by upper bound, highest first; overlapping clusters give overlapping
        // bins, which are not merged.
        bins.sort((a, b) -> Double.compare(b.getRange().upperBound(), a.getRange().upperBound()));
        return bins;
    }
}
