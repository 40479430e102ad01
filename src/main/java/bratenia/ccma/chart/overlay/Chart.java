package bratenia.ccma.chart.overlay;

import bratenia.ccma.a.c.c.zoom.ZoomController;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.FxThreads;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

/**
 * A module window that shows a spectrum in a chart: what the chart's gestures, overlays, curves and the graph export
 * take from the window.
 * <p>
 * <b>How a window implements it.</b> The window members ({@link #getWindow()}, {@link #execute(Command)},
 * {@link #getType()}) are those of {@link bratenia.ccma.app.binding.CommandHost}, so a module window that extends
 * {@code CommandHost} has them already. It adds {@link #getStatusBar()}, {@link #getCommandTracker()} (usually
 * {@code return getTracker();}) and {@link #getChartPane()}, which returns the {@link ChartPane} it shows: the
 * reusable chart view, created once with the window itself as its chart. All the other members are the chart
 * view's and are answered by that pane through default methods:
 * <pre>
 * public final class MyWindow extends CommandHost implements Chart {
 *     private final ChartPane chartPane;
 *
 *     public MyWindow() {
 *         super(FeatureFlags.PROFILER);
 *         chartPane = new ChartPane(this, getEventBus());    // on the FX thread
 *         ...                                                // place chartPane in the window's content
 *     }
 *
 *     &#64;Override public ChartPane getChartPane() { return chartPane; }
 *     &#64;Override public StatusBar getStatusBar() { return statusBar; }
 *     &#64;Override public BusyTracker getCommandTracker() { return getTracker(); }
 * }
 * </pre>
 * The window then shows its document through the pane's {@link ChartState}: {@code setSpectrum(peakList)} draws the
 * spectrum and its axes, and {@code getCurves().add(new ChartCurve(...))} adds a curve (the fitted sum, a compound,
 * a simulated spectrum) that the legend lists. {@code new ZoomSubmenu(window)} is the View &#9656; Zoom menu.
 */
public interface Chart {

    // THE WINDOW ---------------------------------------------------------------------------------

    /** @return the window, the owner of the chart's dialogs */
    AppWindows getWindow();

    /** @return the window's status bar */
    StatusBar getStatusBar();

    /** @param command work to run on the window's command thread */
    void execute(Command command);

    /** @return the tracker of the window's work in progress: a token added to it shows the window busy */
    BusyTracker getCommandTracker();

    /** @return the module the window runs */
    FeatureFlags getType();

    // THE CHART VIEW -----------------------------------------------------------------------------

    /** @return the chart view shown in the window */
    ChartPane getChartPane();

    /** @return the chart's state: its spectrum, curves, input state and the zoom actions */
    default ChartState getChartState() {
        return getChartPane().getChartState();
    }

    /** @return what the graph export draws the chart from */
    default ChartCanvas getCanvas() {
        return getChartPane().getCanvas();
    }

    /** @return the spectrum shown, whose points are the x axis; null when there is none */
    default PeakList getSpectrum() {
        return getChartState().getSpectrum();
    }

    /** @return the navigator of the chart, which is busy while a zoom is animated */
    default ZoomController getNavigator() {
        return getChartPane().getZoomController();
    }

    /** @return the bounds of the chart's content, in the chart pane's coordinates */
    default ReadOnlyObjectProperty<Bounds> boundsProperty() {
        return getChartPane().boundsProperty();
    }

    /** @return the plot area of the chart, in the chart pane's coordinates */
    default Rectangle2D getVisibleBounds() {
        return getChartPane().getVisibleBounds();
    }

    /**
     * @param point a point in the chart pane's coordinates
     * @return the point in data coordinates: x in the spectrum's points, y in its intensity
     */
    default Point2D toDataPoint(Point2D point) {
        return getChartPane().screenToDataPoint(point);
    }

    /**
     * Runs a view action, such as a zoom, on the FX thread: at once when called there, otherwise later.
     *
     * @param action the action
     */
    default void performAction(Runnable action) {
        if (FxThreads.isFxThread()) {
            action.run();
        } else {
            FxThreads.runLater(action);
        }
    }
}
