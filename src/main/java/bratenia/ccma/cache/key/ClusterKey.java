package bratenia.ccma.cache.key;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * Addresses one cluster of a compound by the compound's key and the cluster's index.
 * Keys sort by compound, then by cluster.
 */
public final class ClusterKey implements Comparable<ClusterKey> {

    private final CompoundKey compound;
    private final int cluster;

    /**
     * @param compound the compound's key; not null
     * @param cluster the cluster's index within the compound
     */
    public ClusterKey(final CompoundKey compound, final int cluster) {
        Preconditions.checkNotNull(compound);
        this.compound = compound;
        this.cluster = cluster;
    }

    /** Returns the compound's key. Never null. */
    public CompoundKey getCompoundKey() {
        return compound;
    }

    /** Returns the cluster's index within the compound. */
    public int getClusterIndex() {
        return cluster;
    }

    @Override
    public int compareTo(final ClusterKey other) {
        final int order = compound.compareTo(other.compound);
        return (order != 0) ? order : Integer.compare(cluster, other.cluster);
    }

    @Override
    public boolean equals(final Object other) {
        boolean same = (other == this);
        if (!same && other instanceof ClusterKey) {
            final ClusterKey key = (ClusterKey) other;
            same = cluster == key.cluster && compound.equals(key.compound);
        }
        return same;
    }

    @Override
    public int hashCode() {
        return Objects.hash(compound, cluster);
    }
}
