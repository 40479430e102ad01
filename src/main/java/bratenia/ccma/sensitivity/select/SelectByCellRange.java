package bratenia.ccma.sensitivity.select;

import bratenia.ccma.customizer.Document;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

/*
 * Selects all clusters and all cells that fall within a specified range of ClusterPeaks.
 */
public final class SelectByCellRange extends BaseCommand
{
	private final Document		document;
	private final ClusterPeak	startCell;
	private final ClusterPeak	endCell;

	public SelectByCellRange(final Document doc, final ClusterPeak startCell, final ClusterPeak endCell)
	{
		super(true, false);

		Preconditions.checkNotNull(doc);
		Preconditions.checkNotNull(startCell);
		Preconditions.checkNotNull(endCell);
		// The compound must already exist when the command is built. It is read again and checked
		// in run().
		Preconditions.checkNotNull(doc.getState().getCompound());

		this.document = doc;
		this.startCell = startCell;
		this.endCell = endCell;
	}

	@Override
	public void run()
	{
		super.run();

		FxThreads.assertThread(true);

		final Compound compound = document.getState().getCompound();
		Preconditions.checkNotNull(compound);

		// Get the cell height values
		final double firstValue = compound.getHeight(this.startCell);
		final double lastValue = compound.getHeight(endCell);

		// Create a DoubleRange bounded by those values
		final DoubleRange cellHeightRange = new DoubleRange(firstValue, lastValue);

		// Add all the cells whose height falls within the range to selectedcells
		final Set<ClusterPeak> selectedCells = Sets.newHashSet();

		final int clusterCount = compound.getClusterCount();
		for (int i = 0; i < clusterCount; i++)
		{
			final int peakCount = compound.getPeakCount(i);
			for (int j = 0; j < peakCount; j++)
			{
				final double height = compound.getPeakHeight(i, j);
				// Cells are picked by height value, not by position. Any cell in any cluster whose
				// height lies within the range of the two end cells' heights is selected.
				if (cellHeightRange.contains(height))
				{
					selectedCells.add(new ClusterPeak(i, j));
				}
			}
		}

		// Reuse the code in SelectCells
		final SelectCells selection = new SelectCells(document, selectedCells);
		// The work is handed to SelectCells through the document. The set is empty when no height
		// falls in the range.
		document.execute(selection);
	}
}
