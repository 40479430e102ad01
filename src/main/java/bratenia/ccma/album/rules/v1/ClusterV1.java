package bratenia.ccma.album.rules.v1;

import bratenia.ccma.model.compound.album.rules.Cluster;

/**
 * A cluster as parsed from a format 1 pHData block, which also gives its number of protons.
 */
public class ClusterV1 extends Cluster {
    private String protonNumber = null;

    public void setProtonNumber(String text) {
        protonNumber = text;
    }

    /** @return the number of protons as written, or null if the block gives none. */
    public String getProtonNumber() {
        return protonNumber;
    }
}
