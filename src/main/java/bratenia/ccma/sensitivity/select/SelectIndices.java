/*
 * Selects whole clusters by index on the FX thread. Each index in the given set becomes a selected
 * cluster, and every peak of that cluster becomes a selected cell. Both sets go to the document
 * state together in one setSelection call. The single-index constructor wraps its argument in a
 * one-element sorted set first.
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
 * Selects the given indices within a document.
 */
public final class SelectIndices extends BaseCommand
{
	private final Document	document;
	/**
	 * A raw set. Each element is cast to Integer in run, so any other element type makes that cast
	 * throw ClassCastException.
	 */
	private final Set		indices;

	public SelectIndices(final Document doc, final int nIndex)
	{
		this(doc, createIndexSet(nIndex));
	}

	public SelectIndices(final Document doc, final Set indices)
	{
		super(true, false);

		Preconditions.checkNotNull(doc);
		this.document = doc;
		this.indices = indices;
	}

	@Override
	public void run()
	{
		super.run();

		FxThreads.assertThread(true);

		final DocumentState state = document.getState();

		// Compute the selected sets
		final Set<Integer> selectedClusters = Sets.newTreeSet();
		final Set<ClusterPeak> selectedCells = Sets.newHashSet();

		final Compound compound = state.getCompound();
		// Unlike SelectAll, which selects nothing when there is no compound, this command needs a
		// compound at run time and fails its null check otherwise.
		Preconditions.checkNotNull(compound);

		for (final Object obj : indices)
		{
			// For example, indices {2}, where cluster 2 has 3 peaks, select cluster 2 and the
			// cells (2,0), (2,1) and (2,2).
			final Integer nCluster = (Integer) obj;
			selectedClusters.add(nCluster);

			final int nPeakCount = compound.getPeakCount(nCluster);
			for (int j = 0; j < nPeakCount; j++)
			{
				selectedCells.add(new ClusterPeak(nCluster, j));
			}
		}

		state.setSelection(selectedClusters, selectedCells);
	}

	// Sorted set holding the single given index
	private static final Set createIndexSet(final int nIndex)
	{
		final Set<Integer> set = Sets.newTreeSet();
		set.add(nIndex);
		return set;
	}
}
