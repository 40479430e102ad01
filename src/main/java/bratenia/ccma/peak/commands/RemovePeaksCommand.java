package bratenia.ccma.peak.commands;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.app.ui.actions.HistoryGuard;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.sensitivity.select.SelectIndices;
import bratenia.ccma.workspace.order.ClusterOrder;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The selected Compound peaks are removed. If clusters become empty, then they are removed. A
 * neighbouring peak or cluster may be selected before the removal. The cluster bounds are reset
 * if the cluster value falls outside of them.
 */
public final class RemovePeaksCommand extends BaseCommand {

    private final Document document;
    /**
     * Sorted ascending by create; the inverse shares this list.
     */
    private final List peaksToRemove;
    /**
     * Peak states at the same positions as peaksToRemove.
     */
    private List savedValues;
    private List emptiedClusterIds;
    private List emptiedClusterNames;
    /**
     * Maps a cluster id, in the numbering before emptied clusters were removed, to its previous
     * {alpha, beta} bounds.
     */
    private Map savedLabels;
    private final boolean trackChanges;

    /**
     * Private constructor used internally for reversing the <code>RemovePeaksCommand</code>. The
     * list of selected peaks to be removed is required and the saved fields hold the state of
     * the compound from before the peaks were removed.
     */
    private RemovePeaksCommand(Document document, List selectedPeaks, List savedValues,
            List emptiedClusterIds, List emptiedClusterNames, Map savedLabels,
            boolean trackChanges, boolean inv) {
        super(true, true, inv);
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(document.getState().getCompound());
        Preconditions.checkNotNull(selectedPeaks);
        setShortDescription(UiStrings.removePeaksUndoMenuName$);
        setLongDescription(UiStrings.removePeaksRedoMenuName$);
        this.document = document;
        this.peaksToRemove = selectedPeaks;
        this.savedValues = savedValues;
        this.emptiedClusterIds = emptiedClusterIds;
        this.emptiedClusterNames = emptiedClusterNames;
        this.savedLabels = savedLabels;
        this.trackChanges = trackChanges;
        // The guard starts at construction and is ended in run's finally, so a tracked command is
        // expected to be run.
        if (trackChanges) {
            HistoryGuard.begin(document.getChartPane());
        }
    }

    /**
     * Creates an undoable <code>RemovePeaksCommand</code> for a sorted copy of the selected
     * peaks.
     */
    public static final RemovePeaksCommand create(Document document) {
        Preconditions.checkNotNull(document);
        DocumentState esp = document.getState();
        ArrayList selectedPeaks = new ArrayList(esp.getSelectedPeaks());
        // Ascending order lets restorePeaks reinsert peaks from the lowest index up, so each index
        // is valid when its peak goes back.
        Collections.sort(selectedPeaks);
        return new RemovePeaksCommand(document, selectedPeaks, null, null, null, null, true,
                false);
    }

    @Override
    public Command getInverse() {
        return new RemovePeaksCommand(document, peaksToRemove, savedValues, emptiedClusterIds,
                emptiedClusterNames, savedLabels, false, !isUseLongDescription());
    }

    @Override
    public void run() {
        super.run();
        try {
            FxThreads.assertThread(true);
            DocumentState esp = document.getState();
            if (isUseLongDescription()) {
                // Restore peaks.
                restorePeaks();
                if (!isSilent()) {
                    esp.setModified(true);
                }
            } else {
                // Remove peaks.
                removePeaks();
                if (!isSilent()) {
                    esp.setModified(true);
                }
            }
        } finally {
            HistoryGuard.end(document.getChartPane());
        }
    }

    /** Removes the selected peaks. */
    private final void removePeaks() {
        DocumentState esp = document.getState();
        Compound m = esp.getCompound();
        if (m != null) {
            // An empty list still fills the saved lists, so an inverse can restore nothing without
            // failing. Marking it silent keeps the document unmodified.
            if (peaksToRemove.isEmpty()) {
                setSilent(true);
            }
            savedValues = Lists.newArrayList();
            emptiedClusterIds = Lists.newArrayList();
            emptiedClusterNames = Lists.newArrayList();
            ClusterPeak peak;
            if (!peaksToRemove.isEmpty()) {
                // The neighbour is chosen while the peaks to be removed still exist.
                reselectNeighbour();
            }
            for (int i = 0; i < peaksToRemove.size(); ++i) {
                peak = (ClusterPeak) peaksToRemove.get(i);
                savedValues.add(m.getState(peak.getCluster(), peak.getPeak()));
            }

            // Remove all of the peaks.
            m.removePeaks((ClusterPeak[]) peaksToRemove.toArray(new ClusterPeak[0]));

            // Possibly reset labels.
            savedLabels = saveClusterLabels(m, peaksToRemove);

            // Collect the empty clusters, then remove them from largest id to smallest because
            // removing a cluster decrements the cluster count.
            Iterator it = new GroupPeaksCommand.ClusterIdIterator(peaksToRemove);
            while (it.hasNext()) {
                Integer clusterId = (Integer) it.next();
                if (m.getPeakCount(clusterId.intValue()) == 0) {
                    emptiedClusterIds.add(clusterId);
                    emptiedClusterNames.add(m.getCluster(clusterId));
                }
            }
            // From largest id to smallest, so each remaining id stays valid.
            for (int cluster = emptiedClusterIds.size() - 1; cluster >= 0; --cluster) {
                m.removeCluster((int) emptiedClusterIds.get(cluster));
            }
            for (int i = 0; i < m.getClusterCount(); ++i) {
                assert m.getPeakCount(i) > 0 : "Empty cluster exists!";
            }
        }
    }

    /** Restore the clusters and peaks before the command was run. */
    private final void restorePeaks() {
        DocumentState esp = document.getState();
        Compound m = esp.getCompound();
        if (m != null) {
            if (peaksToRemove == null || savedValues == null || emptiedClusterIds == null
                    || emptiedClusterNames == null || savedLabels == null) {
                throw new IllegalStateException();
            }
            // Restore empty clusters, from smallest id to largest.
            for (int cluster = 0; cluster < emptiedClusterIds.size(); ++cluster) {
                m.setCluster((int) emptiedClusterIds.get(cluster), emptiedClusterNames.get(cluster));
            }
            // Reset labels if necessary.
            for (Integer clusterId : (Set<Integer>) savedLabels.keySet()) {
                Expression[] v = (Expression[]) savedLabels.get(clusterId);
                m.setClusterAlpha(clusterId, v[0]);
                m.setClusterBeta(clusterId, v[1]);
            }
            for (int i = 0; i < peaksToRemove.size(); ++i) {
                ClusterPeak peak = (ClusterPeak) peaksToRemove.get(i);
                m.setState(peak.getCluster(), peak.getPeak(), savedValues.get(i));
            }
            // Null all saved values.
            savedValues = null;
            emptiedClusterIds = null;
            emptiedClusterNames = null;
            savedLabels = null;
        }
    }
    
    /** Selects the peak or cluster next to the peaks about to be removed. */
    private void reselectNeighbour() {
        if (trackChanges) {
            DocumentState s = document.getState();
            Compound m = s.getCompound();
            Set<Integer> clusterIds = s.getSelectedClusters();
            ClusterOrder order = new ClusterOrder(m);
            // lower and higher are the nearest peaks in ClusterOrder outside the span from the
            // first removed peak to the last. A peak in a selected cluster wins, higher before
            // lower. Otherwise the neighbouring cluster is selected, and with no neighbour the
            // selection is left as it is.
            NavigableSet<ClusterPeak> removeSet = new TreeSet<>(order);
            removeSet.addAll(peaksToRemove);
            NavigableSet<ClusterPeak> allPeaksSet = new TreeSet<>(order);
            for (int c = 0; c < m.getClusterCount(); c++) {
                for (int p = 0; p < m.getPeakCount(c); p++) {
                    ClusterPeak peak = new ClusterPeak(c, p);
                    assert m.isValid(peak);
                    allPeaksSet.add(peak);
                }
            }
            ClusterPeak neighborPeak = null;
            ClusterPeak lower = allPeaksSet.lower(removeSet.first());
            ClusterPeak higher = allPeaksSet.higher(removeSet.last());
            int neighborClusterId = -1;
            if (higher != null && clusterIds.contains(higher.getCluster())) {
                neighborPeak = higher;
            } else if (lower != null && clusterIds.contains(lower.getCluster())) {
                neighborPeak = lower;
            } else if (higher != null) {
                neighborClusterId = higher.getCluster();
            } else if (lower != null) {
                neighborClusterId = lower.getCluster();
            }
            if (neighborPeak != null || neighborClusterId != -1) {
                if (neighborClusterId != -1) {
                    new SelectIndices(document, neighborClusterId).run();
                } else {
                    if (!clusterIds.contains(neighborPeak.getCluster())) {
                        s.setSelectedClusters(Sets.newHashSet(neighborPeak.getCluster()));
                    }
                    s.setSelectedPeaks(Sets.newHashSet(neighborPeak));
                }
            }
        }
    }

    /**
     * Checks the cluster value of each non-empty cluster referred to by the selected peaks
     * against the cluster bounds. If the value is out of range then the violated bound is set to
     * the value. The return value is a Map of the previous bounds of every cluster that was
     * reset, keyed by the cluster id. Doing this once per cluster, separately from removing the
     * peaks, avoids double updates for the same cluster.
     * @param m
     * The Compound object.
     * @param selectedPeaks
     * The removed peaks.
     */
    static Map saveClusterLabels(Compound m, Collection selectedPeaks) {
        Expression rangeExpr[];
        int clusterId;
        DoubleRange range;
        double boundedValue;
        Map labelMap = Maps.newHashMap();
        Iterator clusterTracker = new GroupPeaksCommand.ClusterIdIterator(selectedPeaks);
        while (clusterTracker.hasNext()) {
            clusterId = (int) clusterTracker.next();
            // Invalid ids and clusters left with no peaks are skipped; those clusters are removed
            // afterwards.
            if (m.isValidIndex(clusterId) && m.getPeakCount(clusterId) > 0) {
                range = m.getClusterBounds(clusterId);
                boundedValue = m.getClusterCenter(clusterId);
                if (!range.contains(boundedValue)) {
                    labelMap.put(clusterId,
                            new Expression[] { m.getClusterAlpha(clusterId),
                                    m.getClusterBeta(clusterId) });
                    // The violated bound is set to the exact center, without rounding, and only
                    // one bound changes per cluster.
                    if (boundedValue < range.lowerBound()) {
                        m.setClusterAlpha(clusterId,
                                Expression.valueOf(Double.valueOf(boundedValue)));
                    } else {
                        m.setClusterBeta(clusterId,
                                Expression.valueOf(Double.valueOf(boundedValue)));
                    }
                }
            }
        }
        return labelMap;
    }

}
