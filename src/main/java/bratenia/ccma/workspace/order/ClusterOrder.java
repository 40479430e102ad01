package bratenia.ccma.workspace.order;

import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.compound2.Compound;

import com.google.common.base.Preconditions;

import java.util.Comparator;

/**
 * Orders a compound's peaks as they lie along the spectrum: by position (ppm), then by cluster and peak index.
 * Positions are evaluated when compared, so the compound must not change while the order is used.
 */
public final class ClusterOrder implements Comparator<ClusterPeak>
{
    private final Compound compound;

    /** @param compound the compound whose peaks are ordered. */
    public ClusterOrder(Compound compound)
    {
        Preconditions.checkNotNull(compound);
        this.compound = compound;
    }

    @Override
    public int compare(ClusterPeak a, ClusterPeak b)
    {
        int result = Double.compare(compound.getPeakPosition(a.getCluster(), a.getPeak()),
            compound.getPeakPosition(b.getCluster(), b.getPeak()));
        return result != 0 ? result : a.compareTo(b);
    }
}
