package bratenia.ccma.cache.key;

/**
 * Addresses one peak of a compound by its cluster index and its peak index within that cluster.
 * Keys sort by cluster, then by peak.
 */
public final class ClusterPeak implements Comparable<ClusterPeak> {

    private final int cluster;
    private final int peak;

    /**
     * @param cluster the cluster index
     * @param peak the peak index within the cluster
     */
    public ClusterPeak(final int cluster, final int peak) {
        this.cluster = cluster;
        this.peak = peak;
    }

    /** Returns the cluster index. */
    public int getCluster() {
        return cluster;
    }

    /** Returns the peak index within the cluster. */
    public int getPeak() {
        return peak;
    }

    @Override
    public int compareTo(final ClusterPeak other) {
        final int order = Integer.compare(cluster, other.cluster);
        return (order != 0) ? order : Integer.compare(peak, other.peak);
    }

    @Override
    public boolean equals(final Object other) {
        boolean same = (other == this);
        if (!same && other instanceof ClusterPeak) {
            final ClusterPeak key = (ClusterPeak) other;
            same = cluster == key.cluster && peak == key.peak;
        }
        return same;
    }

    @Override
    public int hashCode() {
        return 31 * cluster + peak;
    }
}
