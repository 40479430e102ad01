package bratenia.ccma.chart.overlay;

import bratenia.ccma.app.fx.support.property.ColorValueProperty;
import bratenia.ccma.app.fx.support.property.ObservableBounds;
import bratenia.ccma.widget.WidgetPane;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.utils.RectangleUtils;
import bratenia.utils.range.DoubleRange;

import java.util.List;

import javafx.beans.Observable;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;

/*********************************************************************
 * Abstract base for plots. A plot is a set of one or more spectra
 * which share a common bounding box. This<i>PlotBase</i>
 * class provides support for laying out a plot, given one or more
 * spectra.
 */
public abstract class PlotBase extends WidgetPane {
	/*****************************************************************
	 * Layout the requested data series, updating the plot bounds
	 * appropriately.
	 */
	protected final void layoutAxes() {
		//-------------------------------------
		List<PeakList> dataSeries = getDataSeries();
		DoubleRange  xRange = new DoubleRange(0.0, 0.0);
		DoubleRange  yRange = xRange;
		xyLayout: {
			if (dataSeries == null || dataSeries.isEmpty()) break xyLayout;

			PeakList series0 = dataSeries.get(0);
			assert series0 != null;

			// Aggregate the ranges of all data series, expressed in
			// the units of the first series, into overall bounds.

			// Initialize bounds.

			yRange = yRange.hull(series0.getRange());
			xRange = xRange.hull(new DoubleRange(0.0, series0.getFreqDomainSize() - 1));
			for (int idx = 1; idx < dataSeries.size(); idx++) {
				PeakList series1 = dataSeries.get(idx);
				if (series1 == null) continue;

				// Convert the y-bounds for this series into the
				// units of the first series.

				DoubleRange yRange1 = series1.getRange();
				final double yMin1 = series0.convertScale(ScaleUnit.SI, ScaleUnit.PTS, series1.convertScale(ScaleUnit.PTS, ScaleUnit.SI, yRange1.lowerBound()));
				final double yMax1 = series0.convertScale(ScaleUnit.SI, ScaleUnit.PTS, series1.convertScale(ScaleUnit.PTS, ScaleUnit.SI, yRange1.upperBound()));
				yRange = yRange.hull(new DoubleRange(yMin1, yMax1));

				// Do the same for the frequency units.

				final double xMin1 = series0.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, series1.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, 0.0));
				final double xMax1 = series0.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, series1.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, series1.getFreqDomainSize() - 1));
				xRange = xRange.hull(new DoubleRange(xMin1, xMax1));
			}
			if (yRange.isPoint() || xRange.isPoint()) yRange = xRange = new DoubleRange(0.0, 0.0);
		}

		// Compute the actual values, making several assertions
		// about what should be true.

		final double xMin = xRange.lowerBound();
		final double xMax = xRange.upperBound();
		final double yMin;
		final double yMax;
		if (reversed) {
			yMax = yRange.upperBound();
			yMin = yRange.lowerBound();
		} else {
			final double rawYMin = yRange.lowerBound();
			final double rawYMax = yRange.upperBound();
			double       yRangeSize = rawYMax - rawYMin;
			if (yRangeSize == 0.0) yRangeSize = 1.0;
			final double adjustedUpperY = (rawYMax > 0.0)? rawYMax : (yRangeSize / 1000.0);
			final double adjustedLowerY = (rawYMin < 0.0)? rawYMin : (yRangeSize / -1000.0);
			yMax = Math.max(0.07 * yRangeSize, 1.07 * adjustedUpperY);
			yMin = Math.min(0.05 * yRangeSize * -1.0, 1.05 * adjustedLowerY);
		}
		final double width = xMax - xMin + 1;
		final double height = yMax - yMin;

		assert xMin <= xMax : "assertion 1";
		assert yMin <= yMax : "assertion 2";
		assert yMax > 0.0   : "assertion 3";
		assert yMin < 0.0   : "assertion 4";
		assert width > 0.0;
		assert height > 0.0;

		// Establish the plot bounds (getPlotBounds() creates the
		// property on first use).

		getPlotBounds();
		plotBounds.set(new Rectangle2D(xMin, yMin, width, height));
	}

	/*****************************************************************
	 * Obtain the list of peak lists (data series) to plot in this
	 * pane.  This method must be overridden by every subtype of
	 * PlotBase.
	 * @return list of PeakLists (data series).
	 */
	protected abstract List<PeakList> getDataSeries();

	// BASIC PROPERTIES --------------------------------------------

	// When true, the raw y-range is used as the plot's y bounds
	// without padding.

	protected boolean reversed = false;

	// plot insets.

	/**
	 * Specifies the insets within each chart's content area that are not
	 *  used by the plot data.
	 * @return the designated insets, in local coordinates.
	 */
	final public ObjectProperty<Insets> plotInsetsProperty() {
		if (insets == null) insets = new ColorValueProperty<Insets>() {
			{super.set(Insets.EMPTY);}
			@Override public void set(Insets i) {
				// Null means empty insets; negative fields keep the
				// current values.

				if (i == null) i = Insets.EMPTY;
				Insets curr = get();
				super.set(new Insets(
						(i.getTop() >= 0)? i.getTop() : curr.getTop(),
						(i.getRight() >= 0)? i.getRight() : curr.getRight(),
						(i.getBottom() >= 0)? i.getBottom() : curr.getBottom(),
						(i.getLeft() >= 0)? i.getLeft() : curr.getLeft())
				);
			}
		};
		return insets;
	}
	public final void setInsets(Insets i) {plotInsetsProperty().set(i);} 
	private ObjectProperty<Insets> insets = null;

	// plot bounds (immutable).

	/**
	 * Specifies the actual plot area location and size in plot
	 *  coordinates. The insets are not applied to this property.
	 * @return the designated plot area bounds.
	 */
	final public ReadOnlyObjectProperty<Rectangle2D> plotBoundsProperty() {
		if (plotBounds == null) {
			plotBounds = new ObservableBounds<Rectangle2D>() {
				{super.set(DEFAULT_BOUNDS);}

				@Override public void set(Rectangle2D rect) {
					if (rect == null) rect = DEFAULT_BOUNDS;	// Null rectangle is degenerate
					rect = (RectangleUtils.isEmpty(rect))? DEFAULT_BOUNDS : rect;
					super.set(rect);
				}
			};
		}
		return plotBounds.getReadOnlyProperty();
	}
	final public Rectangle2D getPlotBounds() {return plotBoundsProperty().get();}
	private ReadOnlyObjectWrapper<Rectangle2D> plotBounds = null;

	// visible bounds (immutable)

	/**
	 * Specifies the bounds for the subset of the plot that will be
	 *  displayed. This accommodates the insets, so that an
	 *  inset setting of<i>Insets.EMPTY</i>results in the visible
	 *  bounds matching the pane's bounds. A width or height that is
	 *  not positive is replaced by 1.
	 * @return the designated clip bounds, in local coordinates.
	 */
	final public ReadOnlyObjectProperty<Rectangle2D> visibleBoundsProperty() {
		if (visibleBounds == null) {
			visibleBounds = new ObservableBounds<>(DEFAULT_BOUNDS);
			visibleBounds.bind(new ObjectBinding<Rectangle2D>() {
				{
					super.bind(new Observable[] {
						boundsProperty(),
						plotInsetsProperty(),
					});
				}
				@Override protected Rectangle2D computeValue() {
					Bounds b = boundsProperty().get();
					Insets i = plotInsetsProperty().get();
					double w = b.getWidth() - i.getLeft() - i.getRight();
					double h = b.getHeight() - i.getBottom() - i.getTop();
					double x = b.getMinX() + i.getLeft();
					double y = b.getMinY() + i.getTop();
					w = (w <= 0.0)? 1.0 : w;
					h = (h <= 0.0)? 1.0 : h;
					Rectangle2D rect = new Rectangle2D(x, y, w, h);
					return rect;
				}
			});
		}
		return visibleBounds.getReadOnlyProperty();
	}
	final public Rectangle2D getVisibleBounds() {return visibleBoundsProperty().get();}
	private ReadOnlyObjectWrapper<Rectangle2D> visibleBounds = null;

	/** initial defaults. */
	private static final Rectangle2D DEFAULT_BOUNDS = new Rectangle2D(0.0, 0.0, 1.0, 1.0);
}
