/*
 * Command that turns two cluster indices into a range of cluster center values and selects every
 * cluster whose center falls inside that range. It scans all clusters of the document's compound
 * and collects the matching indices in ascending order. It then hands them to a SelectIndices
 * command executed on the same document, so the actual selection change happens there.
 */
package bratenia.ccma.sensitivity.select;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.compound2.Compound;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/*
 * Selects all clusters whose values fall within the range spanned by two given clusters, along
 * with all their cells.
 */
public final class SelectByValueRange extends BaseCommand
{
	private final Document	document;
	private final int		nStartIndex;
	private final int		nEndIndex;

	public SelectByValueRange(final Document doc, final int nStartIndex, final int nEndIndex)
	{
		super(true, false);

		Preconditions.checkNotNull(doc);
		// Only negative indices are rejected here, because the compound is not known until run.
		Preconditions.checkArgument(nStartIndex > -1);
		Preconditions.checkArgument(nEndIndex > -1);
		this.document = doc;
		this.nStartIndex = nStartIndex;
		this.nEndIndex = nEndIndex;
	}

	@Override
	public void run()
	{
		super.run();

		FxThreads.assertThread(true);

		final Compound compound = document.getState().getCompound();
		// A compound must be loaded when run is called, or checkNotNull throws
		// NullPointerException.
		Preconditions.checkNotNull(compound);

		// Compute the selected sets
		final Set<Integer> selectedClusters = Sets.newTreeSet();
		final double firstValue = compound.getClusterCenter(nStartIndex);
		final double lastValue = compound.getClusterCenter(nEndIndex);

		// The range is built from center values, not indices, so matches need not lie between the
		// two indices. For example, start center 2.0 and end center 4.5 also pick up a cluster at
		// index 9 whose center is 3.0.
		final DoubleRange range = new DoubleRange(firstValue, lastValue);

		final int clusterCount = compound.getClusterCount();
		for (int i = 0; i < clusterCount; i++)
		{
			final double clusterValue = compound.getClusterCenter(i);
			if (range.contains(clusterValue))
			{
				selectedClusters.add(i);
			}
		}

		// Reuse the code in SelectIndices
		final SelectIndices selection = new SelectIndices(document, selectedClusters);
		// This command never writes the state itself; the selection is applied only through the
		// executed SelectIndices.
		document.execute(selection);
	}
}
