package bratenia.ccma.a.c.c.zoom;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.PlatformPrefs;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.util.Duration;

/**
 * Controls which part of a {@link ZoomableNode}'s plot is shown: its {@link ZoomRange}. Zooming changes the range's
 * width or height by a fraction of it: x about the centre of the shown part, y about its bottom edge, where a
 * spectrum's baseline lies. Must be used on the FX thread.
 */
public final class ZoomController {

    /** How a zoom step combines with a zoom still being animated. */
    public enum ZoomMode {
        /** A step on its own: it starts from the range shown now. */
        SINGLE,
        /** One of a series of quick steps, such as wheel turns: it starts where the previous step ends. */
        SERIAL,
    }

    /** The smallest fraction of the plot that can be shown along the y axis. */
    private static final double MIN_SPAN = 1.0e-6;

    /** The fewest data points that can be shown along the x axis. */
    private static final double MIN_POINTS = 4.0;

    /** The length of an animated zoom. */
    private static final Duration ANIMATION = Duration.millis(200);

    private final ZoomableNode node;
    private final ReadOnlyObjectWrapper<ZoomRange> range = new ReadOnlyObjectWrapper<>(ZoomRange.FULL);
    private final BooleanProperty disabled = new SimpleBooleanProperty(false);
    private final ReadOnlyBooleanWrapper busy = new ReadOnlyBooleanWrapper(false);
    private Timeline animation = null;
    private ZoomRange target = ZoomRange.FULL;

    /**
     * @param chart the chart the node belongs to
     * @param node the node whose plot is zoomed, in whose data units the x span is limited
     */
    public ZoomController(Chart chart, ZoomableNode node) {
        Preconditions.checkArgument(chart != null && node != null);
        this.node = node;
    }

    /** Stops any animation and shows the whole plot again. */
    public void reset() {
        stopAnimation();
        target = ZoomRange.FULL;
        range.set(ZoomRange.FULL);
    }

    /** @return the part of the plot shown; never null */
    public ReadOnlyObjectProperty<ZoomRange> rangeProperty() {
        return range.getReadOnlyProperty();
    }

    public ZoomRange getRange() {
        return range.get();
    }

    /** @return true while zooming is off, as when the chart has nothing to plot: zoom requests are then ignored */
    public BooleanProperty disabledProperty() {
        return disabled;
    }

    public boolean isDisabled() {
        return disabled.get();
    }

    public void setDisabled(boolean value) {
        disabled.set(value);
    }

    /** @return true while a zoom is animated */
    public ReadOnlyBooleanProperty busyProperty() {
        return busy.getReadOnlyProperty();
    }

    /**
     * Shows the given part of the plot.
     *
     * @param newRange the part to show
     * @param mode SINGLE, or SERIAL for one of a quick series of steps
     * @param animate true to animate the change, if the preference allows it
     */
    public void zoomTo(ZoomRange newRange, ZoomMode mode, boolean animate) {
        Preconditions.checkNotNull(newRange);
        FxThreads.assertThread(true);
        if (isDisabled()) {
            return;
        }
        final ZoomRange from = getRange();
        stopAnimation();
        target = newRange;
        if (animate && !newRange.equals(from) && Prefs.getBoolean(PlatformPrefs.GRAPHS_ANIMATION)) {
            busy.set(true);
            final DoubleProperty progress = new SimpleDoubleProperty(0.0);
            final Timeline timeline = new Timeline(new KeyFrame(ANIMATION, new KeyValue(progress, 1.0)));
            progress.addListener((o, old, value) -> {
                if (animation == timeline) {
                    range.set(interpolate(from, newRange, value.doubleValue()));
                }
            });
            timeline.setOnFinished(event -> {
                if (animation == timeline) {
                    animation = null;
                    range.set(newRange);
                    busy.set(false);
                }
            });
            animation = timeline;
            timeline.play();
        } else {
            range.set(newRange);
        }
    }

    /**
     * Widens (a positive amount) or narrows (a negative amount) the shown part of the x axis about its centre.
     *
     * @param amount the change of the width, as a fraction of it
     * @param mode SINGLE, or SERIAL for one of a quick series of steps
     * @param animate true to animate the change, if the preference allows it
     */
    public void zoomX(double amount, ZoomMode mode, boolean animate) {
        zoom(amount, 0.0, mode, animate);
    }

    /**
     * Heightens (a positive amount) or lowers (a negative amount) the shown part of the y axis about its bottom edge.
     *
     * @param amount the change of the height, as a fraction of it
     * @param mode SINGLE, or SERIAL for one of a quick series of steps
     * @param animate true to animate the change, if the preference allows it
     */
    public void zoomY(double amount, ZoomMode mode, boolean animate) {
        zoom(0.0, amount, mode, animate);
    }

    /**
     * Zooms both axes by the same amount, as {@link #zoomX} and {@link #zoomY} do.
     */
    public void zoomBoth(double amount, ZoomMode mode, boolean animate) {
        zoom(amount, amount, mode, animate);
    }

    /**
     * Moves the shown part within the plot, stopping at its edges.
     *
     * @param dx the move to the right, as a fraction of the shown width
     * @param dy the move downward, as a fraction of the shown height
     */
    public void pan(double dx, double dy) {
        final ZoomRange r = getRange();
        final double width = r.getXMax() - r.getXMin();
        final double height = r.getYMax() - r.getYMin();
        final double left = Math.min(1.0 - width, Math.max(0.0, r.getXMin() + dx * width));
        final double top = Math.min(1.0 - height, Math.max(0.0, r.getYMin() + dy * height));
        zoomTo(new ZoomRange(left, left + width, top, top + height), ZoomMode.SINGLE, true);
    }

    private void zoom(double xAmount, double yAmount, ZoomMode mode, boolean animate) {
        final ZoomRange r = (mode == ZoomMode.SERIAL) ? target : getRange();
        final double plotWidth = node.getPlotBounds().getWidth();
        final double width = span(r.getXMax() - r.getXMin(), xAmount, Math.min(1.0, MIN_POINTS / plotWidth));
        final double center = (r.getXMin() + r.getXMax()) / 2.0;
        final double left = Math.min(1.0 - width, Math.max(0.0, center - width / 2.0));
        final double bottom = r.getYMax();
        final double height = span(bottom - r.getYMin(), yAmount, MIN_SPAN);
        final double top = Math.max(0.0, bottom - height);
        zoomTo(new ZoomRange(left, left + width, top, Math.min(1.0, top + height)), mode, animate);
    }

    private static double span(double span, double amount, double min) {
        return Math.min(1.0, Math.max(min, span * (1.0 + amount)));
    }

    private static ZoomRange interpolate(ZoomRange from, ZoomRange to, double t) {
        return new ZoomRange(
                from.getXMin() + (to.getXMin() - from.getXMin()) * t,
                from.getXMax() + (to.getXMax() - from.getXMax()) * t,
                from.getYMin() + (to.getYMin() - from.getYMin()) * t,
                from.getYMax() + (to.getYMax() - from.getYMax()) * t);
    }

    private void stopAnimation() {
        if (animation != null) {
            final Timeline timeline = animation;
            animation = null;
            timeline.stop();
            busy.set(false);
        }
    }
}
