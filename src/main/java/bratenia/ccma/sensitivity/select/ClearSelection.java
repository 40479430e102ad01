/*
 * Command that empties a document's selected peaks and clusters. When no compound is loaded, or
 * both selection sets are already empty, it changes no state and marks itself silent instead.
 */
package bratenia.ccma.sensitivity.select;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import java.util.Set;

/*
 * Clears the current selection of a document.
 */
public final class ClearSelection extends BaseCommand
{
	private final Document document;

	public ClearSelection(final Document doc)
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
		if (state.getCompound() == null)
		{
			// Nothing loaded
			setSilent(true);
		}
		else
		{
			// Skip if nothing to de-select
			final Set<Integer> selectedClusters = state.getSelectedClusters();
			final Set<ClusterPeak> selectedCells = state.getSelectedPeaks();
			// Both sets are read without a null check, so while a compound is loaded the state
			// must return non-null sets.
			if (selectedClusters.isEmpty() && selectedCells.isEmpty())
			{
				setSilent(true);
			}
			else
			{
				// Both setters receive null rather than empty sets, and peaks are cleared before
				// clusters.
				state.setSelectedPeaks(null);
				state.setSelectedClusters(null);
			}
		}
	}
}
