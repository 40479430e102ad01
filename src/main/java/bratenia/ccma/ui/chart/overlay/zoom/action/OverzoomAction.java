package bratenia.ccma.ui.chart.overlay.zoom.action;

import bratenia.ccma.a.c.c.zoom.ZoomController;
import bratenia.ccma.a.c.c.zoom.ZoomableNode;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;

import com.google.common.base.Preconditions;

/**
 * Magnifies the intensity axis of a chart, keeping the bottom of the shown part in place, so that small peaks near
 * the baseline show. The chart pane is sent a {@link ZoomableNode.OverzoomEvent} first. Run it on the FX thread,
 * through {@link Chart#performAction(Runnable)}.
 */
public final class OverzoomAction implements Runnable {

    /** The magnification when none is given. */
    public static final double DEFAULT_FACTOR = 10.0;

    private final Chart chart;
    private final double factor;

    /**
     * @param chart the chart to overzoom
     * @param factor the magnification, greater than 1; null for {@link #DEFAULT_FACTOR}
     */
    public OverzoomAction(Chart chart, Double factor) {
        Preconditions.checkArgument(chart != null);
        Preconditions.checkArgument(factor == null || factor > 1.0);
        this.chart = chart;
        this.factor = (factor == null) ? DEFAULT_FACTOR : factor;
    }

    @Override
    public void run() {
        final ChartPane pane = chart.getChartPane();
        pane.fireEvent(new ZoomableNode.OverzoomEvent(this, pane));
        pane.getZoomController().zoomY(1.0 / factor - 1.0, ZoomController.ZoomMode.SINGLE, true);
    }
}
