package bratenia.ccma.peak.commands;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.NoSuchElementException;
import java.util.Set;

/** Command to move the selected ClusterPeaks from their respective clusters into a new
 * cluster. The original cluster information is stored in order to turn around and 
 * put the selected peaks back into their original clusters. */
public final class GroupPeaksCommand extends BaseCommand {

    private final Document document;
    /**
     * The sorted selected peaks. The inverse receives the same list.
     */
    private List selectedPeaks;
    /**
     * Distinct ids of the clusters that lost peaks, ascending, with their cluster objects at the
     * same positions in clusterNames.
     */
    private List clusterIds;
    private List clusterNames;
    /**
     * Ids, in the numbering before removal, of the clusters emptied by grouping.
     */
    private Set emptyClusters;
    private final boolean updateSelection;

    /** Default constructor for an undoable GroupPeaksCommand. */
    public GroupPeaksCommand(Document document) {
        // Forward direction with selection update; the inverse is built with updateSelection
        // false.
        this(document, false, null, null, null, null, true);
    }

    private GroupPeaksCommand(Document document, boolean useLongDescription, List selectedPeaks,
            List clusterIds, List clusterNames, Set emptyClusters,
            boolean updateSelection) {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(document.getState().getCompound());
        setShortDescription(UiStrings.groupPeaksUndoMenuName$);
        setLongDescription(UiStrings.groupPeaksRedoMenuName$);
        this.document = document;
        this.selectedPeaks = selectedPeaks;
        this.clusterIds = clusterIds;
        this.clusterNames = clusterNames;
        this.emptyClusters = emptyClusters;
        this.updateSelection = updateSelection;
    }

    /** Groups the selected peaks from their respective clusters. */
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);
        DocumentState esp = document.getState();
        Compound m = esp.getCompound();
        Preconditions.checkNotNull(m);
        // Without stored peaks, the current peak selection is used.
        if (selectedPeaks == null) {
            Set<ClusterPeak> selection = esp.getSelectedPeaks();
            if (!selection.isEmpty()) {
                ClusterPeak[] selectionArray = selection.toArray(new ClusterPeak[0]);
                // Sorted so the move loop in groupPeaks can walk the peaks from the last one
                // backwards.
                Arrays.sort(selectionArray);
                selectedPeaks = Arrays.asList(selectionArray);
                ClusterIdIterator it = new ClusterIdIterator(selectedPeaks);
                Integer firstClusterId = null;
                if (it.hasNext()) {
                    firstClusterId = (Integer) it.next();
                }
                // All selected peaks in one cluster, and all of that cluster's peaks selected,
                // means there is nothing to group. firstClusterId is set because the selection is
                // not empty.
                if (!it.hasNext() && selectedPeaks.size() == m.getPeakCount(firstClusterId.intValue())) {
                    throw new IllegalStateException("Peaks already grouped as cluster!");
                }
            } else {
                throw new IllegalStateException();
            }
        }
        if (!isSilent()) {
            // The selection is cleared first because cluster and peak ids shift during the change.
            esp.setSelection(null, null);
            if (isUseLongDescription()) {
                ungroupPeaks();
            } else {
                groupPeaks();
            }
            esp.setModified(true);
        }
    }

    /** Returns a new GroupPeaksCommand that can be used to reverse this operation. */
    @Override
    public Command getInverse() {
        return new GroupPeaksCommand(document, !isUseLongDescription(), selectedPeaks, clusterIds,
                clusterNames, emptyClusters, false);
    }

    /** Removes all selected peaks from their respective clusters and creates a new cluster.  */
    private final void groupPeaks() {
        DocumentState esp = document.getState();
        Compound m = esp.getCompound();
        Preconditions.checkNotNull(m);
        // The new cluster is appended, so its id starts as the old count.
        int newClusterId = m.getClusterCount();
        m.addCluster();
        clusterIds = Lists.newArrayList();
        clusterNames = Lists.newArrayList();
        // Store the clusters that changed.
        ClusterIdIterator distinctClusterIdIt = new ClusterIdIterator(selectedPeaks);
        while (distinctClusterIdIt.hasNext()) {
            Integer clusterId = (Integer) distinctClusterIdIt.next();
            clusterIds.add(clusterId);
            // The whole cluster object is saved before any peak leaves it, so ungroupPeaks can put
            // it back as it was.
            clusterNames.add(m.getCluster(clusterId));
        }
        // Move each peak to the new cluster.
        for (int i = selectedPeaks.size() - 1; i >= 0; --i) {
            ClusterPeak peak = (ClusterPeak) selectedPeaks.get(i);
            Object data = m.getState(peak.getCluster(), peak.getPeak());
            m.removePeak(peak);
            m.setState(newClusterId, 0, data);
        }

        // Remove all empty clusters. Track which ones were empty.
        emptyClusters = Sets.newHashSet();
        int lastCluster = m.getClusterCount() - 1;
        // Descending, so each removal only shifts ids already visited. Every emptied cluster lies
        // below the new one, which lowers the new cluster's id by one.
        for (int cluster = lastCluster; cluster >= 0; --cluster) {
            if (m.getPeakCount(cluster) == 0) {
                emptyClusters.add(cluster);
                m.removeCluster(cluster);
                --newClusterId;
            }
        }
        
        // Update the selection, if requested.
        if (updateSelection) {
            Set<ClusterPeak> newSelection = Sets.newHashSet();
            for (int i = 0; i < selectedPeaks.size(); ++i) {
                // The new cluster holds exactly the selected peaks, at indices 0 to size-1.
                newSelection.add(new ClusterPeak(newClusterId, i));
            }
            esp.setSelectedPeaks(newSelection);
            esp.setSelectedClusters(Sets.newHashSet(newClusterId));
        }
        // Check the bounds of the clusters that kept peaks, under their ids after the renumbering.
        List<ClusterPeak> keptClusters = Lists.newArrayList();
        for (Object clusterId : clusterIds) {
            int cluster = (Integer) clusterId;
            if (!emptyClusters.contains(cluster)) {
                // The new id is the old id less the emptied clusters below it. With clusters 1 and
                // 3 emptied, kept cluster 4 becomes 2.
                int removedBefore = 0;
                for (Object empty : emptyClusters) {
                    removedBefore += (Integer) empty < cluster ? 1 : 0;
                }
                keptClusters.add(new ClusterPeak(cluster - removedBefore, 0));
            }
        }
        // Peak index 0 only names the cluster for saveClusterLabels, which adjusts the bounds of
        // clusters that lost peaks.
        RemovePeaksCommand.saveClusterLabels(m, keptClusters);
    }

    /** Undo of grouping is to break up the grouped cluster. */
    private final void ungroupPeaks() {
        Compound m = document.getState().getCompound();
        Preconditions.checkNotNull(m);
        // Ascending, so each saved cluster goes back at its original id. A kept cluster is first
        // removed and replaced by its saved object; an emptied one is simply reinserted. The group
        // cluster then sits last and is removed.
        for (int i = 0; i < clusterIds.size(); ++i) {
            int clusterId = (int) clusterIds.get(i);
            if (!emptyClusters.contains(clusterId)) {
                m.removeCluster(clusterId);
            }
            m.setCluster(clusterId, clusterNames.get(i));
        }
        int lastIndex = m.getClusterCount() - 1;
        m.removeCluster(lastIndex);
        // Cleared so that a later groupPeaks rebuilds them instead of reusing them.
        emptyClusters = null;
        clusterIds = null;
        clusterNames = null;
    }

    /** An iterator over distinct cluster IDs from an untyped collection of
     * {@link ClusterPeak}s. */
    public static class ClusterIdIterator implements Iterator {

        private final NavigableSet sortedIds;
        private Integer currentId;

        /** Iterates through the distinct cluster identifiers referred to in the collection. */
        public ClusterIdIterator(Collection selectionIn) {
            sortedIds = Sets.newTreeSet();
            // Starts before any id, so the first next finds the lowest cluster.
            currentId = -1;
            if (selectionIn == null) {
                selectionIn = Sets.newHashSet(); // Empty set of selections.
            }
            sortedIds.addAll(selectionIn);
            // This search relies on ClusterPeaks ordering by cluster first: looking up (id, 0)
            // finds the first peak whose cluster is at or after id.
            ClusterPeak firstPeak = (ClusterPeak) sortedIds.ceiling(new ClusterPeak(0, 0));
            if (firstPeak != null) {
                // One below the first cluster, so hasNext and next land on it.
                currentId = firstPeak.getCluster() - 1;
            }
        }

        @Override
        public boolean hasNext() {
            return sortedIds.ceiling(new ClusterPeak(currentId + 1, 0)) != null;
        }

        @Override
        public Object next() {
            return nextId();
        }

        /** Returns the next distinct cluster. */
        public Integer nextId() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Integer oldCurrent = currentId;
            currentId += 1;
            ClusterPeak nextPeak = (ClusterPeak) sortedIds
                    .ceiling(new ClusterPeak(currentId, 0));
            if (nextPeak == null) {
                throw new NoSuchElementException();
            }
            currentId = nextPeak.getCluster();
            return currentId;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
