package bratenia.ccma.model.compound.album;

import com.google.common.base.Preconditions;

/**
 * One level of a cluster's splitting tree: its index, into how many lines it splits each line above it, and its J
 * coupling. Levels of two clusters may be linked when they share a coupling.
 */
public final class ClusterJLevel
{
    /** The lines each line splits into when an album gives no splitting factor: a doublet. */
    public static final int DEFAULT_SPLITTING_FACTOR = 2;

    private final SpectrumCluster cluster;
    private final int jLevelIndex;
    private final int splittingFactor;
    private final double jCouplingHz;

    ClusterJLevel(SpectrumCluster cluster, int jLevelIndex, int splittingFactor, double jCouplingHz)
    {
        Preconditions.checkNotNull(cluster);
        this.cluster = cluster;
        this.jLevelIndex = jLevelIndex;
        this.splittingFactor = splittingFactor > 0 ? splittingFactor : DEFAULT_SPLITTING_FACTOR;
        this.jCouplingHz = jCouplingHz;
    }

    /** @return the cluster the level belongs to. */
    public SpectrumCluster getCluster()
    {
        return cluster;
    }

    public int getJLevelIndex()
    {
        return jLevelIndex;
    }

    /** @return into how many lines the level splits each line. */
    public int getSplittingFactor()
    {
        return splittingFactor;
    }

    /** @return the J coupling, in Hz. */
    public double getJCouplingHz()
    {
        return jCouplingHz;
    }

    @Override
    public String toString()
    {
        return "C" + cluster.getClusterID() + "J" + jLevelIndex;
    }
}
