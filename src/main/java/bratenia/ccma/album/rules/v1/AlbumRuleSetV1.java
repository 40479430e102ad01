package bratenia.ccma.album.rules.v1;

import bratenia.ccma.model.compound.album.rules.ClusterLink;
import bratenia.ccma.model.compound.album.rules.Peak;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * This is the digester rule set for version 1 of the
 * album file format for Oddjob.
 */
public class AlbumRuleSetV1 extends RuleSetBase {
    @Override
    public String getNamespaceURI() {
        // Digester applies the rules added by this set only to elements in this namespace.
        return "bratenia:oddjob:album:1";
    }

    @Override
    public void addRuleInstances(Digester digester) {
        digester.addObjectCreate("*/pHData", PHSnapShotV1.class.getName());
        // addFirst runs when pHData closes, after every child has already been added with add, so
        // the snapshot ends up ahead of its clusters, splits, peaks and links in the root's
        // sequence.
        digester.addSetRoot("*/pHData", "addFirst", Object.class.getName());
        // The one-argument setter takes the pHID attribute supplied by the next rule; each
        // CallParam fills the parameter array of the CallMethod registered just before it.
        digester.addCallMethod("*/pHData", "setPHSnapShotID", 1);
        digester.addCallParam("*/pHData", 0, "pHID");

        // A parameter count of zero passes the element's body text as the single argument.
        digester.addCallMethod("*/pHData/pH", "setPH", 0);
        digester.addCallMethod("*/pHData/concentration", "setConcentration", 0);
        digester.addCallMethod("*/pHData/calciumConcentration", "setCalciumConcentration", 0);
        digester.addCallMethod("*/pHData/t2", "setT2", 0);
        digester.addCallMethod("*/pHData/acquisitionTime", "setAcquisitionTime", 0);

        digester.addObjectCreate("*/pHData/cluster", ClusterV1.class.getName());
        digester.addSetRoot("*/pHData/cluster", "add", Object.class.getName());
        digester.addCallMethod("*/pHData/cluster", "setClusterID", 1);
        digester.addCallParam("*/pHData/cluster", 0, "clusterID");

        digester.addCallMethod("*/pHData/cluster/protonNumber", "setProtonNumber", 0);
        digester.addCallMethod("*/pHData/cluster/clusterCenterPPM", "setCenterPPM", 0);
        digester.addCallMethod("*/pHData/cluster/heightAsPercentageOfDSS", "setHeightSi", 0);
        digester.addCallMethod("*/pHData/cluster/widthAsPercentageOfDSS", "setWidthSw", 0);
        digester.addCallMethod("*/pHData/cluster/exchange", "setExchangeFactor", 0);
        digester.addCallMethod("*/pHData/cluster/afactor", "setAFactor", 0);

        digester.addObjectCreate("*/pHData/cluster/clusterSplitting/split",
                JLevelV1.class.getName());
        // Each split is passed to the root when it closes, before the enclosing cluster closes, so
        // all of a cluster's splits precede that cluster in the root's sequence.
        digester.addSetRoot("*/pHData/cluster/clusterSplitting/split", "add", Object.class.getName());
        digester.addCallMethod("*/pHData/cluster/clusterSplitting/split/splittingFactor",
                "setSplittingFactor", 0);
        digester.addCallMethod("*/pHData/cluster/clusterSplitting/split/jcoupling",
                "setJCouplingHz", 0);
        digester.addCallMethod("*/pHData/cluster/clusterSplitting/split", "setJLevelIndex", 1);
        digester.addCallParam("*/pHData/cluster/clusterSplitting/split", 0, "level");

        digester.addObjectCreate("*/pHData/cluster/peak", Peak.class.getName());
        // Peaks, like splits, reach the root ahead of the cluster that contains them.
        digester.addSetRoot("*/pHData/cluster/peak", "add", Object.class.getName());
        digester.addCallMethod("*/pHData/cluster/peak", "setJIndexID", 1);
        digester.addCallParam("*/pHData/cluster/peak", 0, "jindexID");

        digester.addCallMethod("*/pHData/cluster/peak/centerOffsetHz", "setCenterOffsetHz", 0);
        digester.addCallMethod("*/pHData/cluster/peak/heightOffsetAsPercentageOfDSS",
                "setHeightOffsetSi", 0);
        digester.addCallMethod("*/pHData/cluster/peak/widthOffsetAsPercentageOfDSS",
                "setWidthOffsetSw", 0);

        digester.addObjectCreate("*/pHData/clusterLink", ClusterLink.class.getName());
        digester.addSetRoot("*/pHData/clusterLink", "add", Object.class.getName());
        // Each of the four setters is paired with the CallParam right after it, so these pairs
        // must stay in this order; cluster1ID with level1 and cluster2ID with level2 name the two
        // ends of the link by cluster ID and J-level index.
        digester.addCallMethod("*/pHData/clusterLink", "setCluster1ID", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "cluster1ID");
        digester.addCallMethod("*/pHData/clusterLink", "setCluster2ID", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "cluster2ID");
        digester.addCallMethod("*/pHData/clusterLink", "setJLevel1Index", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "level1");
        digester.addCallMethod("*/pHData/clusterLink", "setJLevel2Index", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "level2");
    }
}
