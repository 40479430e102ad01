package bratenia.ccma.model.compound.album;

import bratenia.ccma.chemistry.FrequencyUnit;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;

/**
 * A cluster of lines: its identifier and its splitting tree of J levels, which gives its lines. A singlet has one
 * line; each level multiplies the lines by its splitting factor. The lines are numbered by their J index.
 */
public class SpectrumCluster
{
    private int clusterID = -1;
    private final SortedMap<Integer, ClusterJLevel> jLevels = Maps.newTreeMap();
    private final List<ClusterPeak> peaks = Lists.newArrayList(new ClusterPeak(0));

    /** @param clusterID the cluster's identifier. */
    public void setClusterID(int clusterID)
    {
        this.clusterID = clusterID;
    }

    public int getClusterID()
    {
        return clusterID;
    }

    /**
     * Adds a level to the splitting tree, replacing any of the same index, and numbers the lines anew.
     *
     * @param jLevelIndex the level's index.
     * @param splittingFactor into how many lines the level splits each line; not positive for a doublet.
     * @param coupling the level's J coupling.
     * @param unit the unit of the coupling: Hz.
     * @return the level.
     */
    public ClusterJLevel addJLevel(int jLevelIndex, int splittingFactor, double coupling, FrequencyUnit unit)
    {
        Preconditions.checkArgument(unit == FrequencyUnit.HZ, "J couplings are in Hz: %s", unit);
        ClusterJLevel level = new ClusterJLevel(this, jLevelIndex, splittingFactor, coupling);
        jLevels.put(jLevelIndex, level);
        int lines = 1;
        for (ClusterJLevel each : jLevels.values())
        {
            lines *= each.getSplittingFactor();
        }
        peaks.clear();
        for (int jIndex = 0; jIndex < lines; jIndex++)
        {
            peaks.add(new ClusterPeak(jIndex));
        }
        return level;
    }

    /**
     * @param jLevelIndex a level's index.
     * @return the level, or null if the cluster has none of that index.
     */
    public ClusterJLevel getJLevel(int jLevelIndex)
    {
        return jLevels.get(jLevelIndex);
    }

    /** @return the levels of the splitting tree, in the order of their index. */
    public Collection<ClusterJLevel> getJLevels()
    {
        return Collections.unmodifiableCollection(jLevels.values());
    }

    /**
     * @param jIndex a line's J index.
     * @return the line, or null if the cluster has no line of that index.
     */
    public ClusterPeak findPeak(int jIndex)
    {
        return jIndex >= 0 && jIndex < peaks.size() ? peaks.get(jIndex) : null;
    }

    /** @return the cluster's lines, in the order of their J index. */
    public List<ClusterPeak> getPeaks()
    {
        return ImmutableList.copyOf(peaks);
    }
}
