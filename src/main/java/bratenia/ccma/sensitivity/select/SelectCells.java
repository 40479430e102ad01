/*
 * Command that sets a document's selected peaks to a given set of cells and selects the clusters
 * those cells belong to. The single-cell constructor wraps the cell in a new set and delegates to
 * the set constructor. Run copies the input, derives the cells' clusters, replaces the cluster
 * selection only when needed, then always replaces the peak selection.
 */
package bratenia.ccma.sensitivity.select;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Sets;

import java.util.Set;

/*
 * Selects the given cells within a document.
 */
public final class SelectCells extends BaseCommand
{
	private final Document		document;
	private final Set<ClusterPeak>	cells;

	public SelectCells(final Document doc, final ClusterPeak cell)
	{
		this(doc, Sets.newHashSet(cell));

		// This check runs after delegation, so a null cell is first put into the set and only then
		// rejected.
		if (cell == null)
			throw new IllegalArgumentException();
	}

	public SelectCells(final Document doc, final Set<ClusterPeak> cells)
	{
		super(true, false);

		if (doc == null || cells == null)
			throw new IllegalArgumentException();
		this.document = doc;
		// The caller's set is kept as given; run copies it only when applying.
		this.cells = cells;
	}

	@Override
	public void run()
	{
		super.run();

		FxThreads.assertThread(true);

		final DocumentState state = document.getState();

		// All given cells
		final Set<ClusterPeak> finalCells = Sets.newHashSet();
		finalCells.addAll(cells);

		// Make sure the clusters involved are also selected
		boolean needsClusterUpdate = false;
		final Set<Integer> finalClusters = Sets.newTreeSet();

		final Set<Integer> stateClusters = state.getSelectedClusters();
		for (final ClusterPeak item : cells)
		{
			final Integer nCluster = item.getCluster();
			finalClusters.add(nCluster);
			// One missing cluster replaces the whole cluster selection. For example, current
			// clusters {1,2} and cells in clusters 2 and 3 give {2,3}, dropping 1. With an empty
			// cell set nothing is updated, and peaks become an empty set.
			if (!stateClusters.contains(nCluster))
				needsClusterUpdate = true;
		}

		// Possibly update the clusters
		if (needsClusterUpdate)
		{
			state.setSelectedClusters(finalClusters);
		}

		// Update the cells
		state.setSelectedPeaks(finalCells);
	}
}
