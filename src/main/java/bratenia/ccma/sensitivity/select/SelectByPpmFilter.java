package bratenia.ccma.sensitivity.select;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Sets;

import java.util.Set;

/*
 * Selects all clusters and cells within the range of ppm values specified by the filter. If no ppm
 * values are specified, does nothing.
 */
public final class SelectByPpmFilter extends BaseCommand
{
	private final Document document;

	public SelectByPpmFilter(final Document doc)
	{
		super(true, false);

		if (doc == null)
			throw new IllegalArgumentException();
		this.document = doc;
	}

	@Override
	public void run()
	{
		super.run();

		FxThreads.assertThread(true);

		final DocumentState state = document.getState();
		final DoubleRange filterRange = state.getFilterRange(FrequencyUnit.PPM);

		// Compute selected sets
		final Set<Integer> selectedClusters = Sets.newTreeSet();
		final Set<ClusterPeak> selectedCells = Sets.newHashSet();

		final Compound compound = state.getCompound();

		// In CLUSTER mode, select all cells of a cluster that has a cell in the filter range
		final boolean clusterMode = (state.getMode() == DocumentState.Mode.CLUSTER);
		// A zero-width range means no filter is set. The command goes silent and the current
		// selection is left as it was, not cleared.
		if (compound == null || filterRange.isPoint())
		{
			setSilent(true);
		}
		else
		{
			// Select cells within the range of the filter
			for (int i = 0; i < compound.getClusterCount(); i++)
			{
				final int nPeakCount = compound.getPeakCount(i);
				// A fresh set per cluster lets clusters with no matching cell be skipped. Such
				// clusters are not selected even in CLUSTER mode.
				final Set<ClusterPeak> matchedCells = Sets.newHashSet();
				for (int j = 0; j < nPeakCount; j++)
				{
					final double peakX = compound.getPeakPosition(i, j);
					if (filterRange.contains(peakX))
					{
						matchedCells.add(new ClusterPeak(i, j));
					}
				}

				// Cluster has at least one cell in filtered range...
				if (matchedCells.size() > 0)
				{
					// In CLUSTER mode, all cells are selected. Otherwise, only the matched
					// cells are selected.
					if (clusterMode)
					{
						// This re-adds the cells that already matched, which is harmless because
						// the set drops duplicates.
						for (int j = 0; j < nPeakCount; j++)
						{
							matchedCells.add(new ClusterPeak(i, j));
						}
					}

					selectedClusters.add(i);
					selectedCells.addAll(matchedCells);
				}
			}

			// Clusters and peaks are replaced by two separate calls, both only when a compound and
			// a filter exist.
			state.setSelectedClusters(selectedClusters);
			state.setSelectedPeaks(selectedCells);
		}
	}
}
