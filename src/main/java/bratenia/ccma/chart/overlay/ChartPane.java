package bratenia.ccma.chart.overlay;

import bratenia.ccma.a.c.c.zoom.ZoomBox;
import bratenia.ccma.a.c.c.zoom.ZoomableNode;
import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.curve.Curve;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.ui.chart.overlay.ChartInteraction;
import bratenia.ccma.widget.Widget;
import bratenia.ccma.widget.WidgetSet;
import bratenia.utils.ColorUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.text.Text;

/**
 * The chart view of a module window: it plots the spectrum of its {@link ChartState} (x in the spectrum's points,
 * labelled in ppm; y in its intensity) and the state's lines over it, with a legend of the named lines. The mouse
 * wheel and a rubber band ({@link ZoomBox}) zoom it, and {@link ChartState}'s actions zoom and pan it; overlays
 * and gestures are added to it as widgets. Created by the window that is its {@link Chart}, on the FX thread.
 */
public class ChartPane extends ZoomableNode {

    private final ChartState state;
    private final ChartCanvas canvas = new ChartCanvas(this);
    private final ChartInteraction interaction = new ChartInteraction();
    private final Group shades = new Group();
    private final Group lines = new Group();
    private final Group axes = new Group();
    private final ChartLegend legend;
    private final InvalidationListener redrawListener = observable -> redraw();
    private ZoomBox zoomBox = null;

    /**
     * @param chart the window that shows this pane, whose {@link Chart#getChartPane()} returns it once created
     * @param bus the window's event bus, which tells whether the window takes user input
     */
    public ChartPane(Chart chart, EventBus bus) {
        super(chart);
        FxThreads.assertThread(true);
        getStyleClass().add("chart-pane");
        setFocusTraversable(true);
        setPrefSize(Sizes.em(50), Sizes.em(30));
        setMinSize(Sizes.em(12), Sizes.em(8));
        setInsets(new Insets(Sizes.em(0.8), Sizes.em(1.2), Sizes.em(2.6), Sizes.em(5.5)));
        shades.setVisible(false);
        state = new ChartState(chart, this, bus);
        legend = new ChartLegend(state);
        // Above the overlays, such as a crosshair, whose hit areas cover the plot: the legend takes its own clicks
        legend.getProperties().put(WidgetSet.TOP_LAYER, Boolean.TRUE);
        getWidgets().add(new Widget(shades, lines, axes));
        getWidgets().add(legend);
        getZoomController().setDisabled(true);

        viewBoundsProperty().addListener(redrawListener);
        visibleBoundsProperty().addListener(redrawListener);
        state.getCurves().forEach(this::follow);
        state.getCurves().addListener((ListChangeListener<ChartCurve>) change -> {
            while (change.next()) {
                change.getRemoved().forEach(this::unfollow);
                change.getAddedSubList().forEach(this::follow);
            }
            redraw();
        });

        // The zoom box needs the chart to answer this pane, so it comes once the pane is shown
        sceneProperty().addListener((observable, oldScene, scene) -> {
            if (scene != null && zoomBox == null) {
                zoomBox = new ZoomBox(chart);
            }
        });
    }

    private void follow(ChartCurve curve) {
        for (Observable property : curve.lineProperties()) {
            property.addListener(redrawListener);
        }
    }

    private void unfollow(ChartCurve curve) {
        for (Observable property : curve.lineProperties()) {
            property.removeListener(redrawListener);
        }
    }

    /** @return the state of this chart */
    public final ChartState getChartState() {
        return state;
    }

    /** @return what the graph export draws this chart from */
    public final ChartCanvas getCanvas() {
        return canvas;
    }

    /** @return the pointer interactions in progress on this chart */
    public final ChartInteraction getInteraction() {
        return interaction;
    }

    @Override
    protected List<PeakList> getDataSeries() {
        return (state.getSpectrum() == null) ? Collections.emptyList() : Collections.singletonList(state.getSpectrum());
    }

    /** Lays out the plot for the state's new spectrum and shows the whole of it. */
    void spectrumChanged() {
        layoutAxes();
        getZoomController().reset();
        getZoomController().setDisabled(state.getSpectrum() == null);
        redraw();
    }

    /** @param shaded true to fill the area under each line, as the graph export may */
    void setShaded(boolean shaded) {
        shades.setVisible(shaded);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        legend.place(getVisibleBounds());
    }

    // DRAWING ------------------------------------------------------------------------------------

    /** Draws the lines and the axes for the part of the plot shown. */
    private void redraw() {
        shades.getChildren().clear();
        lines.getChildren().clear();
        axes.getChildren().clear();
        final PeakList spectrum = state.getSpectrum();
        if (spectrum == null) {
            return;
        }
        final Rectangle2D visible = getVisibleBounds();
        final Rectangle2D view = getViewBounds();
        final double top = visible.getMinY() - 1.0;
        final double bottom = visible.getMaxY() + 1.0;
        final double baseline = clamp(dataToScreen(0.0, false), top, bottom);
        final int columns = Math.max(1, (int) Math.ceil(visible.getWidth()));
        final double step = view.getWidth() / columns;
        final double[] xs = new double[2];
        final double[] ys = new double[2];
        for (ChartCurve line : state.getCurves()) {
            if (!line.isVisible() || line.getSource() == null) {
                continue;
            }
            final Curve curve = line.getSource().getCurve(new DoubleRange(view.getMinX(), view.getMaxX()));
            final double[] points = new double[columns * 4];
            for (int i = 0; i < columns; i++) {
                // The lowest and highest point within each column of pixels, in their x order
                final double x0 = view.getMinX() + i * step;
                curve.evaluateRange(x0, x0 + step, xs, ys);
                for (int k = 0; k < 2; k++) {
                    points[4 * i + 2 * k] = dataToScreen(xs[k], true);
                    points[4 * i + 2 * k + 1] = clamp(dataToScreen(ys[k], false), top, bottom);
                }
            }
            final Color color = (line.getColor() == null) ? Color.BLACK : line.getColor();
            final Polyline polyline = new Polyline(points);
            polyline.setStroke(color);
            polyline.setFill(null);
            polyline.getStyleClass().add("chart-line");
            lines.getChildren().add(polyline);

            final Polygon shade = new Polygon(points);
            shade.getPoints().addAll(points[points.length - 2], baseline, points[0], baseline);
            shade.setFill(ColorUtils.withOpacity(color, 0.25));
            shade.setStroke(null);
            shades.getChildren().add(shade);
        }
        drawAxes(spectrum, visible, view);
    }

    /** Draws the x axis labelled in ppm and the intensity axis. */
    private void drawAxes(PeakList spectrum, Rectangle2D visible, Rectangle2D view) {
        final double tick = Sizes.em(0.4);
        axes.getChildren().addAll(
                new Line(visible.getMinX(), visible.getMaxY(), visible.getMaxX(), visible.getMaxY()),
                new Line(visible.getMinX(), visible.getMinY(), visible.getMinX(), visible.getMaxY()));

        final double ppmA = spectrum.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, view.getMinX());
        final double ppmB = spectrum.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, view.getMaxX());
        final double ppmStep = niceStep(Math.abs(ppmB - ppmA), visible.getWidth() / Sizes.em(7));
        final DecimalFormat ppmFormat = format(ppmStep);
        for (long k = (long) Math.ceil(Math.min(ppmA, ppmB) / ppmStep); k * ppmStep <= Math.max(ppmA, ppmB); k++) {
            final double x = dataToScreen(spectrum.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, k * ppmStep), true);
            final Text label = label(ppmFormat.format(k * ppmStep), VPos.TOP);
            label.relocate(x - label.getLayoutBounds().getWidth() / 2.0, visible.getMaxY() + tick);
            axes.getChildren().addAll(new Line(x, visible.getMaxY(), x, visible.getMaxY() + tick), label);
        }
        final Text unit = label(FrequencyUnit.PPM.key(), VPos.TOP);
        unit.relocate(visible.getMinX() - unit.getLayoutBounds().getWidth() - tick, visible.getMaxY() + tick);
        axes.getChildren().add(unit);

        final double yStep = niceStep(view.getHeight(), visible.getHeight() / Sizes.em(4));
        final DecimalFormat yFormat = (Math.max(Math.abs(view.getMinY()), Math.abs(view.getMaxY())) >= 1.0e5)
                ? new DecimalFormat("0.##E0") : format(yStep);
        for (long k = (long) Math.ceil(view.getMinY() / yStep); k * yStep <= view.getMaxY(); k++) {
            final double y = dataToScreen(k * yStep, false);
            final Text label = label(yFormat.format(k * yStep), VPos.CENTER);
            label.relocate(visible.getMinX() - tick - Sizes.em(0.2) - label.getLayoutBounds().getWidth(),
                    y - label.getLayoutBounds().getHeight() / 2.0);
            axes.getChildren().addAll(new Line(visible.getMinX() - tick, y, visible.getMinX(), y), label);
        }
    }

    private static Text label(String text, VPos origin) {
        final Text label = new Text(text);
        label.setTextOrigin(origin);
        label.getStyleClass().add("chart-axis-label");
        return label;
    }

    /** @return a step of 1, 2 or 5 times a power of ten that divides the span into about the given count */
    private static double niceStep(double span, double count) {
        final double raw = span / Math.max(1.0, count);
        final double magnitude = Math.pow(10.0, Math.floor(Math.log10(raw)));
        final double normal = raw / magnitude;
        return magnitude * ((normal < 1.5) ? 1.0 : (normal < 3.0) ? 2.0 : (normal < 7.0) ? 5.0 : 10.0);
    }

    /** @return a format with as many decimals as the step needs */
    private static DecimalFormat format(double step) {
        final int decimals = Math.max(0, (int) -Math.floor(Math.log10(step) + 1.0e-9));
        final DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format;
    }

    private static double clamp(double value, double min, double max) {
        return Math.min(max, Math.max(min, value));
    }
}
