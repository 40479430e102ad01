package bratenia.ccma.chart.overlay;

import bratenia.ccma.a.c.c.zoom.ZoomController;
import bratenia.ccma.a.c.c.zoom.ZoomRange;
import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.tasks.PrefManAction;
import bratenia.ccma.application.options.PrefOptions;
import bratenia.ccma.curve.ArrayCurve;
import bratenia.ccma.curve.Curve;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.chart.overlay.zoom.action.OverzoomAction;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.paint.Color;

/**
 * The state of a chart: the spectrum it shows, the curves drawn over it, whether it takes user input, and the
 * View &#9656; Zoom actions. Its changes are fired on the window's {@link EventBus} to the listeners of their
 * {@link Kind}; the bus itself fires {@link EventBus.Source#USER_INPUT}. Must be used on the FX thread.
 */
public final class ChartState {

    /** The kinds of changes of a chart's state. */
    public enum Kind {
        /** Another spectrum is shown, or none. */
        SPECTRUM,
    }

    // VIEW > ZOOM ACTIONS ------------------------------------------------------------------------

    /** Shows a smaller part of the plot. */
    public final ItemConfigurer zoomIn;
    /** Shows a larger part of the plot. */
    public final ItemConfigurer zoomOut;
    /** Fits the intensity axis to the highest point shown. */
    public final ItemConfigurer zoomFit;
    /** Shows the whole plot. */
    public final ItemConfigurer zoomReset;
    /** Magnifies the intensity axis tenfold. */
    public final ItemConfigurer overzoom;
    public final ItemConfigurer panLeft;
    public final ItemConfigurer panRight;
    public final ItemConfigurer panUp;
    public final ItemConfigurer panDown;
    /** Opens the preferences of zooming. */
    public final ItemConfigurer zoomSettings;

    private final Chart chart;
    private final ChartPane pane;
    private final EventBus bus;
    private final ObservableList<ChartCurve> curves = FXCollections.observableArrayList();
    private final ChartCurve spectrumCurve = new ChartCurve(null, null, Color.BLACK, null);
    private PeakList spectrum = null;

    /**
     * @param chart the chart
     * @param pane the chart view
     * @param bus the window's event bus
     */
    ChartState(Chart chart, ChartPane pane, EventBus bus) {
        Preconditions.checkNotNull(chart);
        Preconditions.checkNotNull(pane);
        Preconditions.checkNotNull(bus);
        this.chart = chart;
        this.pane = pane;
        this.bus = bus;
        curves.add(spectrumCurve);

        final ZoomController zoom = pane.getZoomController();
        zoomIn = action(UiStrings.zoomInActionName$, UiStrings.zoomInActionHotKey$,
                () -> zoom.zoomBoth(-0.2, ZoomController.ZoomMode.SINGLE, true));
        zoomOut = action(UiStrings.zoomOutActionName$, UiStrings.zoomOutActionHotKey$,
                () -> zoom.zoomBoth(0.25, ZoomController.ZoomMode.SINGLE, true));
        zoomFit = action(UiStrings.zoomFitActionName$, null, this::fitIntensity);
        zoomReset = action(UiStrings.zoomResetActionName$, UiStrings.zoomResetActionHotKey$,
                () -> zoom.zoomTo(ZoomRange.FULL, ZoomController.ZoomMode.SINGLE, true));
        overzoom = action(UiStrings.overzoomActionName$, null,
                () -> chart.performAction(new OverzoomAction(chart, null)));
        panLeft = action(UiStrings.panLeftActionName$, UiStrings.panLeftActionHotKey$, () -> zoom.pan(-0.1, 0.0));
        panRight = action(UiStrings.panRightActionName$, UiStrings.panRightActionHotKey$, () -> zoom.pan(0.1, 0.0));
        panUp = action(UiStrings.panUpActionName$, UiStrings.panUpActionHotKey$, () -> zoom.pan(0.0, -0.1));
        panDown = action(UiStrings.panDownActionName$, UiStrings.panDownActionHotKey$, () -> zoom.pan(0.0, 0.1));
        zoomSettings = ItemConfigurerBuilder.create().name(UiStrings.zoomSettingsActionName$)
                .onAction(e -> LauncherService.postTask(new PrefManAction(new PrefOptions(PrefMode.GENERAL)), false))
                .build();
    }

    private static ItemConfigurer action(String name, String hotKey, Runnable zoom) {
        return ItemConfigurerBuilder.create().name(name).hotKey(hotKey).onAction(e -> zoom.run()).build();
    }

    // LISTENERS ----------------------------------------------------------------------------------

    /**
     * Notifies a listener of changes, with their key.
     *
     * @param listener the listener
     * @param keys the changes: {@link Kind}s and {@link EventBus.Source#USER_INPUT}; none for all
     */
    public void register(StateListener listener, Object... keys) {
        bus.addListener(listener, keys);
    }

    /** @param listener a listener given to {@link #register}, which is removed for all its keys */
    public void unregister(StateListener listener) {
        bus.removeListener(listener);
    }

    /** @return true while a user action is in progress in the window */
    public boolean isInputDisabled() {
        return !bus.isReady();
    }

    // CONTENT ------------------------------------------------------------------------------------

    /** @return the spectrum shown, whose points are the x axis; null when there is none */
    public PeakList getSpectrum() {
        return spectrum;
    }

    /**
     * Shows a spectrum, with its axes, as the chart's first line, and shows the whole of it.
     *
     * @param newSpectrum the spectrum, or null to show none
     */
    public void setSpectrum(PeakList newSpectrum) {
        FxThreads.assertThread(true);
        spectrum = (newSpectrum == null || newSpectrum.getFid() == null || newSpectrum.getPeaks().length == 0)
                ? null : newSpectrum;
        spectrumCurve.setSource((spectrum == null) ? null : range -> new ArrayCurve(spectrum.getPeaks()));
        pane.spectrumChanged();
        bus.fire(Kind.SPECTRUM, l -> ((StateListener) l).stateChanged(Kind.SPECTRUM));
    }

    /** @return the line of the spectrum, the first of {@link #getCurves()}; name it to list it in the legend */
    public ChartCurve getSpectrumCurve() {
        return spectrumCurve;
    }

    /** @return the lines drawn, in drawing order, starting with the spectrum's */
    public ObservableList<ChartCurve> getCurves() {
        return curves;
    }

    /** Fits the intensity axis to the highest point of the lines drawn within the part of the x axis shown. */
    private void fitIntensity() {
        if (spectrum == null) {
            return;
        }
        final Rectangle2D view = pane.getViewBounds();
        final Rectangle2D plot = pane.getPlotBounds();
        double top = Double.NEGATIVE_INFINITY;
        final double[] xs = new double[2];
        final double[] ys = new double[2];
        for (ChartCurve line : curves) {
            if (line.isVisible() && line.getSource() != null) {
                final Curve curve = line.getSource().getCurve(new DoubleRange(view.getMinX(), view.getMaxX()));
                curve.evaluateRange(view.getMinX(), view.getMaxX(), xs, ys);
                top = Math.max(top, Math.max(ys[0], ys[1]));
            }
        }
        final ZoomRange range = pane.getZoomController().getRange();
        final double fraction = (plot.getMaxY() - 1.05 * top) / plot.getHeight();
        if (top > 0.0 && fraction < range.getYMax()) {
            pane.getZoomController().zoomTo(new ZoomRange(range.getXMin(), range.getXMax(), fraction, range.getYMax()),
                    ZoomController.ZoomMode.SINGLE, true);
        }
    }
}
