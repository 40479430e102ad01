package bratenia.ccma.model.compound.album.rules;

/**
 * A J coupling shared by two clusters, as parsed from a pHData or template block: the J level of one cluster is
 * linked to the J level of the other. The setters take the text of the album's tags.
 */
public class ClusterLink
{
    private int cluster1ID = -1;
    private int cluster2ID = -1;
    private int jLevel1Index = -1;
    private int jLevel2Index = -1;

    public void setCluster1ID(String text)
    {
        cluster1ID = ParseHelper.parseInt(text);
    }

    public void setCluster2ID(String text)
    {
        cluster2ID = ParseHelper.parseInt(text);
    }

    public void setJLevel1Index(String text)
    {
        jLevel1Index = ParseHelper.parseInt(text);
    }

    public void setJLevel2Index(String text)
    {
        jLevel2Index = ParseHelper.parseInt(text);
    }

    public int getCluster1ID()
    {
        return cluster1ID;
    }

    public int getCluster2ID()
    {
        return cluster2ID;
    }

    public int getJLevel1Index()
    {
        return jLevel1Index;
    }

    public int getJLevel2Index()
    {
        return jLevel2Index;
    }

    /** @return true if both clusters and both J levels are given. */
    public boolean isValid()
    {
        return cluster1ID >= 0 && cluster2ID >= 0 && jLevel1Index >= 0 && jLevel2Index >= 0;
    }
}
