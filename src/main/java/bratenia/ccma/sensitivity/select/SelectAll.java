/*
 * Builds a selection of every cluster index in the document's current compound and every peak cell
 * of each, then passes both sets to the document state in one setSelection call on the FX thread.
 * With no compound, two empty sets are passed.
 */
package bratenia.ccma.sensitivity.select;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/*
 * Selects all clusters and all cells.
 */
public final class SelectAll extends BaseCommand
{
	private final Document document;

	public SelectAll(final Document doc)
	{
		super(true, false);

		Preconditions.checkNotNull(doc);
		this.document = doc;
	}

	@Override
	public void run()
	{
		super.run();

		// Asserted after super.run(), so the selection is only built on the FX thread.
		FxThreads.assertThread(true);

		final DocumentState state = document.getState();

		// Compute the selected sets
		final Compound compound = state.getCompound();
		// A TreeSet keeps the cluster indices ascending, so the peak loop below visits clusters in
		// order.
		final Set<Integer> allClusters = Sets.newTreeSet();
		final Set<ClusterPeak> allCells = Sets.newHashSet();
		if (compound != null)
		{
			final int nClusterCount = compound.getClusterCount();
			for (int i = 0; i < nClusterCount; i++)
			{
				allClusters.add(i);
			}

			for (final Integer nCluster : allClusters)
			{
				// For example, two clusters with 3 and 1 peaks give four cells: (0,0), (0,1),
				// (0,2) and (1,0).
				final int nPeakCount = compound.getPeakCount(nCluster);
				for (int j = 0; j < nPeakCount; j++)
				{
					allCells.add(new ClusterPeak(nCluster, j));
				}
			}
		}

		state.setSelection(allClusters, allCells);
	}
}
