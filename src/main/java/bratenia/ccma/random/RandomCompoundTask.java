/*
 * Fills a new Compound with random clusters of random peaks spread over a fixed position range and
 * swaps it into the document's state, clearing highlight and selection and marking the document
 * modified. run must be called on the FX thread, which it asserts after the base run.
 */
package bratenia.ccma.random;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import java.util.Set;

/**
 * Replaces the document's compound with a randomly generated one.
 */
public final class RandomCompoundTask extends BaseCommand {

	public RandomCompoundTask(final Document _document) {
		super(true, true);
		// A null document is rejected at construction, so run can use the field without checking
		// it.
		if (_document == null) throw new IllegalArgumentException();
		this.document = _document;
	}

	@Override
	public void run() {
		super.run();
		FxThreads.assertThread(true);

		// Create new compound.
		final Compound compound = new Compound();
		populateCompound(compound);

		// Set new compound into the document state.
		final DocumentState state = document.getState();
		state.setHighlight((Set) null);
		state.setSelection(null, null);
		state.setCompound(compound);
		state.setModified(true);
	}
	
	
	private final void populateCompound(final Compound _compound) {
		_compound.setName("Random Compound");
		// Math.random() * 8 lies in [0,8) and rounds to 0 through 8, so a compound gets 2 to 10
		// clusters; the same formula gives each cluster 2 to 10 peaks.
		final int clusterCount = 2 + (int) Math.round(Math.random() * 8);
		// The 1.0 to 9.0 range is split into equal slices, one per cluster; with 4 clusters each
		// slice is 2.0 wide, starting at 1.0, 3.0, 5.0 and 7.0.
		final double width = range.width() / clusterCount;
		double start = range.lowerBound();
		for (int i = 0; i < clusterCount; i++) {
			_compound.addCluster();
			
			final int peakCount = 2 + (int) Math.round(Math.random() * 8);
			for (int k = 0; k < peakCount; k++) {
				// Each peak position falls inside its cluster's slice; height lies in [0.5,4.0)
				// and variance in [1.0,2.0).
				final double pos = start + (width * (Math.random()));
				final double height = 0.5 + (Math.random() * 3.5);
				final double variance = 1.0 + ((Math.random() * 1));
				_compound.addPeak(i,
						Expression.valueOf(Double.valueOf(height)),
						Expression.valueOf(Double.valueOf(pos)),
						Expression.valueOf(Double.valueOf(variance)));
			}
			// Cluster bounds extend one unit past each side of the slice, for example 0.0 to 4.0
			// for the slice 1.0 to 3.0.
			_compound.setClusterAlpha(i, Expression.valueOf(Double.valueOf(start - 1)));
			_compound.setClusterBeta(i, Expression.valueOf(Double.valueOf(start + width + 1)));
			start += width;
		}
	}

	
	private final Document document;
	public static final DoubleRange range = new DoubleRange(1.0, 9.0);
	
}
