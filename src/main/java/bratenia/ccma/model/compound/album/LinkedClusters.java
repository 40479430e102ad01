package bratenia.ccma.model.compound.album;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

/**
 * Clusters by identifier, with the links between the J levels of clusters that share a coupling.
 */
abstract class LinkedClusters
{
    private final SortedMap<Integer, SpectrumCluster> clusters = Maps.newTreeMap();
    private final Map<ClusterJLevel, ClusterJLevel> links = Maps.newLinkedHashMap();

    /** Removes every cluster and link. */
    public void initClusters()
    {
        clusters.clear();
        links.clear();
    }

    /** @param cluster a cluster, which replaces any of the same identifier. */
    public void addCluster(SpectrumCluster cluster)
    {
        Preconditions.checkNotNull(cluster);
        clusters.put(cluster.getClusterID(), cluster);
    }

    /**
     * @param clusterID a cluster's identifier.
     * @return the cluster, or null if there is none of that identifier.
     */
    public SpectrumCluster getCluster(int clusterID)
    {
        return clusters.get(clusterID);
    }

    /** @return the clusters, in the order of their identifier. */
    public List<SpectrumCluster> getClusters()
    {
        return ImmutableList.copyOf(clusters.values());
    }

    /**
     * Links two J levels that share a coupling. A missing level is not linked.
     *
     * @param from the level of the first cluster.
     * @param to the level of the second cluster.
     */
    public void linkJLevels(ClusterJLevel from, ClusterJLevel to)
    {
        if (from != null && to != null)
        {
            links.put(from, to);
        }
    }

    /** @return the links, from the level of each link's first cluster to that of its second. */
    public Map<ClusterJLevel, ClusterJLevel> getLinks()
    {
        return Collections.unmodifiableMap(links);
    }

    /**
     * @param level a J level.
     * @return the level linked to it, in either direction, or null if it has none.
     */
    public ClusterJLevel findLink(ClusterJLevel level)
    {
        ClusterJLevel linked = links.get(level);
        if (linked == null)
        {
            for (Map.Entry<ClusterJLevel, ClusterJLevel> link : links.entrySet())
            {
                if (link.getValue() == level)
                {
                    linked = link.getKey();
                }
            }
        }
        return linked;
    }
}
