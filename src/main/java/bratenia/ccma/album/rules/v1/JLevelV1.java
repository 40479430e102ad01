package bratenia.ccma.album.rules.v1;

import bratenia.ccma.model.compound.album.SnapshotCluster;

/**
 * A splitting level as parsed from a format 1 pHData block, which also gives its splitting factor.
 */
public class JLevelV1 extends SnapshotCluster.JLevel {
    private String splittingFactor = null;

    public void setSplittingFactor(String text) {
        splittingFactor = text;
    }

    /** @return the splitting factor as written, or null if the block gives none. */
    public String getSplittingFactor() {
        return splittingFactor;
    }
}
