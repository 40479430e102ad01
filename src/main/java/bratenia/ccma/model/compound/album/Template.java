package bratenia.ccma.model.compound.album;

/**
 * The template of an album: the clusters and splitting trees of its compound, with the J levels that every pH
 * snapshot must link alike.
 */
public final class Template extends LinkedClusters
{
    /**
     * @param level a J level of one of the template's clusters.
     * @return the level linked to it, or null if it has none.
     */
    public ClusterJLevel getLinkedJLevel(ClusterJLevel level)
    {
        return findLink(level);
    }
}
