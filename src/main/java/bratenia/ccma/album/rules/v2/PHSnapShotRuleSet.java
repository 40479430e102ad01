/*
 * Reads the version 2 pHData format in two stages. addRuleInstances registers Digester rules that
 * pass a PHSnapShot and a flat run of Cluster, SnapshotCluster.JLevel, Peak and ClusterLink
 * objects to the parse's root object. In that run the PHSnapShot comes first, and each cluster's
 * splits and peaks come just ahead of the cluster itself. buildPHSnapShot walks a list in that
 * order, uses the AlbumBuilder to create a Snapshot, holds J-levels and peaks until their cluster
 * arrives, and links J-levels as ClusterLink objects appear. It then compares the snapshot's links
 * with the builder's template and returns null when anything fails to match.
 */
package bratenia.ccma.album.rules.v2;

import bratenia.ccma.model.compound.album.AlbumBuilder;
import bratenia.ccma.model.compound.album.ClusterJLevel;
import bratenia.ccma.model.compound.album.ClusterPeak;
import bratenia.ccma.model.compound.album.Snapshot;
import bratenia.ccma.model.compound.album.SnapshotCluster;
import bratenia.ccma.model.compound.album.SpectrumCluster;
import bratenia.ccma.model.compound.album.Template;
import bratenia.ccma.model.compound.album.rules.Cluster;
import bratenia.ccma.model.compound.album.rules.ClusterLink;
import bratenia.ccma.model.compound.album.rules.PHSnapShot;
import bratenia.ccma.model.compound.album.rules.Peak;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.PhValue;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * This is the digester rule set for version 2 of the
 * pHData portion of the album format for Oddjob.
 */
public class PHSnapShotRuleSet extends RuleSetBase {
    @Override
    public String getNamespaceURI() {
        return "bratenia:oddjob:album:2";
    }

    @Override
    public void addRuleInstances(Digester digester) {
        digester.addObjectCreate("*/pHData", PHSnapShot.class.getName());
        // addFirst fires when pHData closes, after all its children were added, which places the
        // PHSnapShot at index 0 where buildPHSnapShot looks for it.
        digester.addSetRoot("*/pHData", "addFirst", Object.class.getName());
        digester.addCallMethod("*/pHData", "setPHSnapShotID", 1);
        // Each CallParam fills the parameter array of the CallMethod registered just before it, so
        // pHID goes to setPHSnapShotID.
        digester.addCallParam("*/pHData", 0, "pHID");
        digester.addCallMethod("*/pHData/pH", "setPH", 0);
        digester.addCallMethod("*/pHData/concentration", "setConcentration", 0);
        digester.addCallMethod("*/pHData/calciumConcentration", "setCalciumConcentration", 0);
        digester.addCallMethod("*/pHData/acquisitionTime", "setAcquisitionTime", 0);

        digester.addObjectCreate("*/pHData/cluster", Cluster.class.getName());
        digester.addSetRoot("*/pHData/cluster", "add", Object.class.getName());
        digester.addCallMethod("*/pHData/cluster", "setClusterID", 1);
        digester.addCallParam("*/pHData/cluster", 0, "clusterID");
        digester.addCallMethod("*/pHData/cluster/clusterCenterPPM", "setCenterPPM", 0);
        digester.addCallMethod("*/pHData/cluster/heightAsPercentageOfDSS", "setHeightSi", 0);
        digester.addCallMethod("*/pHData/cluster/widthAsPercentageOfDSS", "setWidthSw", 0);
        // The two attributes go to swapped positions: maxValuePpm becomes the first argument and
        // minValuePpm the second.
        digester.addCallMethod("*/pHData/cluster/transformWindow", "setTransformWindowPPM", 2);
        digester.addCallParam("*/pHData/cluster/transformWindow", 1, "minValuePpm");
        digester.addCallParam("*/pHData/cluster/transformWindow", 0, "maxValuePpm");
        digester.addCallMethod("*/pHData/cluster/exchange", "setExchangeFactor", 0);
        digester.addCallMethod("*/pHData/cluster/afactor", "setAFactor", 0);
        digester.addCallMethod("*/pHData/cluster/t2", "setT2", 0);

        digester.addObjectCreate("*/pHData/cluster/clusterSplitting/split",
                SnapshotCluster.JLevel.class.getName());
        // Each split is handed to the root when it closes, ahead of its enclosing cluster;
        // buildPHSnapShot relies on that order.
        digester.addSetRoot("*/pHData/cluster/clusterSplitting/split", "add", Object.class.getName());
        digester.addCallMethod("*/pHData/cluster/clusterSplitting/split/jcoupling",
                "setJCouplingHz", 0);
        digester.addCallMethod("*/pHData/cluster/clusterSplitting/split", "setJLevelIndex", 1);
        digester.addCallParam("*/pHData/cluster/clusterSplitting/split", 0, "level");

        digester.addObjectCreate("*/pHData/cluster/peak", Peak.class.getName());
        // Peaks likewise reach the root before their cluster, which is closed later.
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
        // Each setter is paired with the CallParam right after it, so these four pairs must keep
        // this interleaved order.
        digester.addCallMethod("*/pHData/clusterLink", "setCluster1ID", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "cluster1ID");
        digester.addCallMethod("*/pHData/clusterLink", "setCluster2ID", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "cluster2ID");
        digester.addCallMethod("*/pHData/clusterLink", "setJLevel1Index", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "level1");
        digester.addCallMethod("*/pHData/clusterLink", "setJLevel2Index", 1);
        digester.addCallParam("*/pHData/clusterLink", 0, "level2");
    }

    /**
     * Given a list of result objects parsed by the album parser, build
     * a Snapshot and check its J-coupling links against the album's template.
     *
     * @param data The objects parsed
     * @param builder The builder that creates the Snapshot and supplies the template
     * @return Snapshot or null if error
     */
    public static Snapshot buildPHSnapShot(List data, AlbumBuilder builder) {
        // Null or empty input is a caller error and throws; malformed content instead makes the
        // method log and return null.
        if (builder == null || data == null || data.isEmpty()) {
            throw new IllegalArgumentException();
        }
        // J-levels and peaks seen since the last cluster; each batch is drained into the next
        // Cluster met and then cleared, so it is applied to exactly one cluster.
        List pendingJLevels = Lists.newArrayList();
        List pendingPeaks = Lists.newArrayList();
        Snapshot snap = null;
        Object firstData = data.get(0);
        // The snapshot must be at index 0, which the addFirst rule arranges; any other first
        // object aborts the build.
        if (firstData instanceof PHSnapShot)	{
            PHSnapShot pHdata = (PHSnapShot)firstData;
            snap = builder.newSnapshot();
            snap.setPHSnapShotID(pHdata.getPHSnapShotID());
            snap.setPH(new PhValue(pHdata.getPH()));
            snap.setConcentration(pHdata.getConcentration());
            snap.setCalciumConcentration(pHdata.getCalciumConcentration());
            snap.setAcquisitionTime(pHdata.getAcquisitionTime());
            // initClusters runs before any newCluster or addCluster call in the loop below.
            snap.initClusters();
        } else {
            Log.logObject("(PHSnapShot 2) Data was not first. Got " + firstData.getClass().getName() + " instead");
            return null;
        }

        // Starts at 1 because index 0 was consumed above; a second PHSnapShot anywhere later
        // aborts with null.
        for (int idx = 1; idx < data.size(); idx++) {
            Object data2 = data.get(idx);
            if (data2 instanceof PHSnapShot) {
                Log.logObject("Two pHSnapShots?");
                return null;
            }

            if (data2 instanceof Cluster) {
                // The result of newCluster is cast to SnapshotCluster, so the builder's snapshot
                // must produce that type.
                SnapshotCluster cluster = (SnapshotCluster)snap.newCluster();
                Cluster src = (Cluster)data2;
                cluster.setClusterID(src.getClusterID());
                // The centre is passed in PPM here, while the peak offsets below are passed in Hz.
                cluster.setCenterPPM(src.getCenterPPM(), FrequencyUnit.PPM);
                cluster.setHeightSi(src.getHeightSi());
                cluster.setWidthSw(src.getWidthSw());
                cluster.setTransformWindowPPM(src.getTransformWindowPPM());
                cluster.setExchangeFactor(src.getExchangeFactor());
                cluster.setAFactor(src.getAFactor());
                cluster.setT2(src.getT2());
                // J-levels and peaks precede their cluster in the parsed list
                SnapshotCluster.JLevel clusterNode;
                Iterator iter = pendingJLevels.iterator();
                while (iter.hasNext()) {
                    clusterNode = (SnapshotCluster.JLevel)iter.next();
                    // J-level index 0 is skipped, so splits with levels 0, 1 and 2 add only
                    // J-levels 1 and 2 to the cluster.
                    if (clusterNode.getJLevelIndex() != 0) {
                        cluster.addJLevel(clusterNode.getJLevelIndex(),
                                -1,
                                clusterNode.getJCouplingHz(), FrequencyUnit.HZ);
                    }
                }
                // Clearing keeps these splits from being added again to the next cluster.
                pendingJLevels.clear();

                ClusterPeak currPeak;
                Peak peak;
                // Peaks are matched only after this cluster's J-levels have been added; a peak
                // whose jindexID findPeak cannot resolve is logged and skipped rather than failing
                // the build.
                iter = pendingPeaks.iterator();
                while (iter.hasNext()) {
                    peak = (Peak)iter.next();
                    currPeak = cluster.findPeak(peak.getJIndexID());
                    if (currPeak == null) {
                        Log.logObject("Could not find peak for " + peak.getJIndexID());
                        continue;
                    }
                    currPeak.setCenterOffsetHz(peak.getCenterOffsetHz(), FrequencyUnit.HZ);
                    currPeak.setHeightOffsetSi(peak.getHeightOffsetSi());
                    currPeak.setWidthOffsetSw(peak.getWidthOffsetSw());
                }
                pendingPeaks.clear();

                // The cluster is added only once it is filled, so later ClusterLink objects can
                // find it by ID.
                snap.addCluster(cluster);

            } else if (data2 instanceof SnapshotCluster.JLevel) {
                pendingJLevels.add(data2);
            } else if (data2 instanceof Peak) {
                pendingPeaks.add(data2);
            } else if (data2 instanceof ClusterLink) {
                // Links look up clusters and J-levels already in the snapshot, so a clusterLink
                // must come after both clusters it names in the parsed list.
                ClusterLink clusterLink = (ClusterLink)data2;
                SpectrumCluster cluster1 = snap.getCluster(clusterLink.getCluster1ID());
                SpectrumCluster cluster2 = snap.getCluster(clusterLink.getCluster2ID());
                ClusterJLevel jLevel1 = cluster1.getJLevel(clusterLink.getJLevel1Index());
                ClusterJLevel jLevel2 = cluster2.getJLevel(clusterLink.getJLevel2Index());
                if (snap != null) {
                    snap.linkJLevels(jLevel1, jLevel2);
                }
            } else {
                // Other objects are logged and ignored, and the build carries on.
                Log.logObject("Unrecognized type");
            }
        }


        // Check the snapshot's J-coupling links against the template
        Template template = builder.getTemplate();
        // Without a template the snapshot is discarded, even when parsing succeeded.
        if (template == null) {
            Log.logObject("The album does not have a template yet.");
            snap = null;
        } else {
            Map templateLinks = template.getLinks();
            Map snapshotLinks = snap.getLinks();
            // Mismatched link counts fail at once; the loop below then checks each template link
            // against the snapshot.
            if (templateLinks.size() != snapshotLinks.size()) {
                Log.logObject("J-coupling links do not match with template at pH " +
                        snap.getPHString());
                snap = null;
            }
            // A false ok skips the loop entirely; the loop also stops at the first failed link.
            boolean ok = snap != null;
            Iterator iter = templateLinks.keySet().iterator();
            while (iter.hasNext() && ok) {
                ClusterJLevel myFrom = (ClusterJLevel)iter.next();
                int fromClusterID = myFrom.getCluster().getClusterID();
                int fromJLevelIndex = myFrom.getJLevelIndex();
                // Example: a template link C1J2 -> C3J1 passes only if the snapshot has cluster 1,
                // that cluster has J-level 2, a link leaves that J-level, and the link ends at
                // cluster 3, J-level 1.
                ClusterJLevel myTo = template.getLinkedJLevel(myFrom);
                int toClusterID = myTo.getCluster().getClusterID();
                int toJLevelIndex = myTo.getJLevelIndex();
                // Each check below runs only if the previous one passed, so later lookups never
                // act on a null left by an earlier one.
                SpectrumCluster previewCluster = snap.getCluster(fromClusterID);
                if (previewCluster == null) {
                    Log.logObject("No cluster " + fromClusterID + " in template");
                    ok = false;
                }
                ClusterJLevel previewFromJLevel = null;
                if (ok) {
                    previewFromJLevel = previewCluster.getJLevel(fromJLevelIndex);
                    if (previewFromJLevel == null) {
                        Log.logObject("No C" + fromClusterID + "J" + fromJLevelIndex + " in template");
                        ok = false;
                    }
                }
                ClusterJLevel previewToJLevel = null;
                if (ok) {
                    // The link is looked up with the snapshot's own J-level object, not the
                    // template's.
                    previewToJLevel = snap.findLink(previewFromJLevel);
                    if (previewToJLevel == null) {
                        Log.logObject("No link found for C" + fromClusterID + "J" + fromJLevelIndex);
                        ok = false;
                    }
                }
                if (ok && (toClusterID != previewToJLevel.getCluster().getClusterID() ||
                        toJLevelIndex != previewToJLevel.getJLevelIndex())) {
                    Log.logObject("Link C" + fromClusterID + "J" + fromJLevelIndex + "->C" +
                            previewToJLevel.getCluster().getClusterID() + "J" +
                            previewToJLevel.getJLevelIndex() + " does not match template C" +
                            toClusterID + "J" + toJLevelIndex);
                    ok = false;
                }
            }
            // Any failed check discards the whole snapshot rather than returning it partly
            // validated.
            if (!ok) {
                snap = null;
            }
        }
        // Null here means a check above failed and was logged.
        return snap;
    }
}
