package bratenia.ccma.peak.commands;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.workspace.tasks.clusters.ClusterIdTask;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Provides a "renumber" functionality by reordering
 * clusters according to a new cluster ID order.
 */
public final class ManageClusterIdsCommand extends BaseCommand {

    private final Document document;
    /**
     * Position i holds the old id of the cluster that moves to id i; null until the task has
     * computed it.
     */
    private List newIdOrder = null;

    /** Constructs a cluster ID sort command that sorts the clusters according to
     * the order computed by a cluster ID task.
     * @param document
     * <p><code>newIdOrder = null</code> means that a task has to be run
     * to compute the new order, otherwise that part of the process is
     * short-cut and just the part that renumbers the cluster identifiers is run.
     */
    public ManageClusterIdsCommand(Document document) {
        this(document, null, false);
    }

    /*
     * The constructor that has a list of the new cluster identifier order.
     */
    private ManageClusterIdsCommand(Document document, List newIdOrder, boolean useLongDescription) {
        super(false, true, useLongDescription);
        Preconditions.checkNotNull(document);
        setShortDescription(UiStrings.manageClusterIDsUndoMenuName$);
        setLongDescription(UiStrings.manageClusterIDsRedoMenuName$);
        this.document = document;
        this.newIdOrder = newIdOrder;
    }

    @Override
    public void run() {
        super.run();
        DocumentState esp = document.getState();
        Compound m = esp.getCompound();
        Preconditions.checkNotNull(m);
        try {
            if (newIdOrder == null) {
                esp.beginOperation(getClass().getName());
                ClusterIdTask task = new ClusterIdTask(document.getParentWindow(), m);
                task.execute();
                if (task.isCancelled()) {
                    setSilent(true);
                } else {
                    newIdOrder = (List) task.getResult();
                }
            }
            if (!isSilent()) {
                // The compound and the selection are changed on the FX thread.
                FxThreads.runAndWaitSafely(() -> {
                    renumberClusters();
                    esp.setModified(true);
                    document.getStatusBar().setMessage(UiStrings.manageClusterIDsStatusBarText$);
                });
            }            
        } finally {
            esp.endOperation(getClass().getName());
        }
    }

    /** This does the work using the new ID list. */
    private void renumberClusters() {
        Preconditions.checkNotNull(newIdOrder);
        DocumentState esp = document.getState();
        Compound m = esp.getCompound();
        Preconditions.checkNotNull(m);

        Map<Integer, Object> idMap = Maps.newHashMap();
        for (int i = 0; i < newIdOrder.size(); ++i) {
            int oldcluster = (int) newIdOrder.get(i);
            if (i != oldcluster) {
                // All cluster objects are read before any removal, so later replacements never see
                // clusters that were already moved. Order [2,0,1] maps 0 to old 2, 1 to old 0, and
                // 2 to old 1.
                idMap.put(i, m.getCluster(oldcluster));
            }
        }
        Set<ClusterPeak> selectedPeaks = esp.getSelectedPeaks();
        Set<Integer> selectedClusters = esp.getSelectedClusters();
        // The selection is cleared while ids are being replaced and rebuilt afterwards in the new
        // numbering.
        esp.setSelectedPeaks(null);
        esp.setSelectedClusters(null);
        for (int cluster : idMap.keySet()) {
            // Removing and then setting at the same id replaces the cluster in place.
            m.removeCluster(cluster);
            m.setCluster(cluster, idMap.get(cluster));
        }
        Set<ClusterPeak> newPeakSelection = Sets.newHashSet();
        Set<Integer> newClusterSelection = Sets.newHashSet();
        for (ClusterPeak c : selectedPeaks) {
            int id = c.getCluster();
            // indexOf gives the new id of the old cluster, or -1 if that id is not in the order.
            int i = newIdOrder.indexOf(id);
            if (id != i) {
                newPeakSelection.add(new ClusterPeak(i, c.getPeak()));
            } else {
                newPeakSelection.add(c);
            }
        }
        for (Integer i : selectedClusters) {
            newClusterSelection.add(newIdOrder.indexOf(i));
        }
        esp.setSelectedClusters(newClusterSelection);
        esp.setSelectedPeaks(newPeakSelection);
    }

    @Override
    public Command getInverse() {
        List newList = new ArrayList<>(newIdOrder.size());
        for (int i = 0; i < newIdOrder.size(); ++i) {
            // Entry i becomes the current position of old id i, which reverses the order. [2,0,1]
            // gives [1,2,0].
            newList.add(i, newIdOrder.indexOf(i));
        }
        return new ManageClusterIdsCommand(document, newList, !isUseLongDescription());
    }
}
