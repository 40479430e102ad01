/*
 * Maps the template element of a format 2 album to objects and assembles them into a Template. The
 * digester rules create a Cluster, a JLevel or a ClusterLink for each matching element, fill it
 * from the element's attributes and pass it to the root object's add. buildTemplate then walks
 * that list in order, attaching the pending levels to the next cluster and linking levels only
 * once both clusters exist.
 */
package bratenia.ccma.album.rules.v2;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.model.compound.album.SnapshotCluster;
import bratenia.ccma.model.compound.album.SpectrumCluster;
import bratenia.ccma.model.compound.album.Template;
import bratenia.ccma.model.compound.album.rules.Cluster;
import bratenia.ccma.model.compound.album.rules.ClusterLink;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * This is the digester rule set for version 2 of the
 * template portion of the album format for Oddjob: the clusters,
 * their splitting levels and the links between levels.
 */
public class TemplateRuleSet extends RuleSetBase {
    @Override
    public String getNamespaceURI() {
        // The digester applies these rules only to elements in this namespace.
        return "bratenia:oddjob:album:2";
    }

    @Override
    public void addRuleInstances(Digester digester) {
        digester.addObjectCreate("*/template/cluster", Cluster.class.getName());
        // addSetRoot calls add on the root object when the element ends. A split ends inside its
        // cluster, so it reaches the list before that cluster, which is the order buildTemplate
        // relies on.
        digester.addSetRoot("*/template/cluster", "add", Object.class.getName());
        // The call takes one parameter, the text of the clusterID attribute, which the digester
        // converts to the setter's parameter type.
        digester.addCallMethod("*/template/cluster", "setClusterID", 1);
        digester.addCallParam("*/template/cluster", 0, "clusterID");

        digester.addObjectCreate("*/template/cluster/clusterSplitting/split",
                SnapshotCluster.JLevel.class.getName());
        digester.addSetRoot("*/template/cluster/clusterSplitting/split", "add", Object.class.getName());
        digester.addCallMethod("*/template/cluster/clusterSplitting/split", "setJLevelIndex", 1);
        digester.addCallParam("*/template/cluster/clusterSplitting/split", 0, "level");

        digester.addObjectCreate("*/template/clusterLink", ClusterLink.class.getName());
        digester.addSetRoot("*/template/clusterLink", "add", Object.class.getName());
        // Each of the four setters takes one attribute, and all of them fire when the clusterLink
        // element ends.
        digester.addCallMethod("*/template/clusterLink", "setCluster1ID", 1);
        digester.addCallParam("*/template/clusterLink", 0, "cluster1ID");
        digester.addCallMethod("*/template/clusterLink", "setCluster2ID", 1);
        digester.addCallParam("*/template/clusterLink", 0, "cluster2ID");
        digester.addCallMethod("*/template/clusterLink", "setJLevel1Index", 1);
        digester.addCallParam("*/template/clusterLink", 0, "level1");
        digester.addCallMethod("*/template/clusterLink", "setJLevel2Index", 1);
        digester.addCallParam("*/template/clusterLink", 0, "level2");
    }

    /**
     * Given the objects parsed from a template block, build the template.
     *
     * @param data The objects parsed; the levels of a cluster precede it
     * @return the template, or null if a link names a missing cluster or level
     */
    public static Template buildTemplate(List data) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        Template template = new Template();
        // Levels wait here until the cluster that encloses them arrives. Any levels left after the
        // last cluster are never attached.
        List pendingJLevels = Lists.newArrayList();
        for (Object entry : data) {
            if (entry instanceof SnapshotCluster.JLevel) {
                pendingJLevels.add(entry);
            } else if (entry instanceof Cluster) {
                SpectrumCluster cluster = new SpectrumCluster();
                cluster.setClusterID(((Cluster) entry).getClusterID());
                for (Object pending : pendingJLevels) {
                    SnapshotCluster.JLevel level = (SnapshotCluster.JLevel) pending;
                    // A level of index 0 is skipped; every other level is added with its coupling
                    // in Hz.
                    if (level.getJLevelIndex() != 0) {
                        cluster.addJLevel(level.getJLevelIndex(), -1, level.getJCouplingHz(), FrequencyUnit.HZ);
                    }
                }
                // Clearing the list gives the next cluster only its own levels. For example, split
                // 1, split 2, cluster A, split 1, cluster B gives A levels 1 and 2 and gives B
                // level 1.
                pendingJLevels.clear();
                template.addCluster(cluster);
            } else if (entry instanceof ClusterLink) {
                ClusterLink link = (ClusterLink) entry;
                SpectrumCluster cluster1 = template.getCluster(link.getCluster1ID());
                SpectrumCluster cluster2 = template.getCluster(link.getCluster2ID());
                // A link can only name clusters that came earlier in the list. A link that names a
                // later or absent cluster, or a level its cluster lacks, refuses the whole
                // template.
                if (cluster1 == null || cluster2 == null
                        || cluster1.getJLevel(link.getJLevel1Index()) == null
                        || cluster2.getJLevel(link.getJLevel2Index()) == null) {
                    Log.logObject("Template link to a missing cluster or J level");
                    return null;
                }
                template.linkJLevels(cluster1.getJLevel(link.getJLevel1Index()),
                        cluster2.getJLevel(link.getJLevel2Index()));
            } else {
                // Objects of any other type are logged and skipped; they do not refuse the
                // template.
                Log.logObject("Unrecognized type");
            }
        }
        return template;
    }
}
