package bratenia.ccma.a.c.c.zoom;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.PlatformPrefs;
import bratenia.ccma.chart.TestChart;
import bratenia.ccma.chart.overlay.ChartPane;

import java.nio.file.Path;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wheel, the rubber band and View > Zoom change the part of the plot shown. */
class ZoomTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
        // Animation is off so that the range read right after each event is the final one, not a
        // step of a transition.
        Prefs.setBoolean(PlatformPrefs.GRAPHS_ANIMATION, false);
    }

    @Test
    void theWheelZoomsTheIntensityAxisAboutTheBaselineAndWithShortcutBothAxes()
    {
        final ZoomRange[] ranges = fx(() -> {
            final ChartPane pane = new TestChart().getChartPane();
            Event.fireEvent(pane, scroll(40.0, false));
            final ZoomRange wheel = pane.getZoomController().getRange();
            // This second event acts on the range already zoomed by the first, not on a fresh
            // chart.
            Event.fireEvent(pane, scroll(-40.0, true));
            return new ZoomRange[] {wheel, pane.getZoomController().getRange()};
        });
        // Wheel up: 20% in on y, the bottom kept; shortcut + wheel down: 20% out on both axes, x at most all of it
        assertArrayEquals(new double[] {0.0, 1.0, 0.2, 1.0}, fractions(ranges[0]), 1e-12);
        // Worked: the y span goes from 0.8 to 0.8 × 1.2 = 0.96, and with the bottom at 1.0 that
        // gives 1.0 − 0.96 = 0.04. The x span would grow to 1.2, so it is held at 0..1.
        assertArrayEquals(new double[] {0.0, 1.0, 0.04, 1.0}, fractions(ranges[1]), 1e-12);
    }

    @Test
    void aRubberBandOverTheTopLeftQuarterShowsTheTopLeftOfTheData()
    {
        final Rectangle2D[] bounds = fx(() -> {
            final ChartPane pane = new TestChart().getChartPane();
            final Rectangle2D plot = pane.getPlotBounds();
            final Rectangle2D shown = pane.getVisibleBounds();
            // The drag runs from the top-left corner of the visible bounds to its centre, which
            // covers the top-left quarter.
            final double x = shown.getMinX();
            final double y = shown.getMinY();
            Event.fireEvent(pane, mouse(MouseEvent.MOUSE_PRESSED, x, y));
            Event.fireEvent(pane, mouse(MouseEvent.MOUSE_DRAGGED, x + shown.getWidth() / 2, y + shown.getHeight() / 2));
            Event.fireEvent(pane, mouse(MouseEvent.MOUSE_RELEASED, x + shown.getWidth() / 2, y + shown.getHeight() / 2));
            return new Rectangle2D[] {plot, pane.getViewBounds()};
        });
        final Rectangle2D plot = bounds[0];
        final Rectangle2D view = bounds[1];
        // Each edge only has to be within 1% of the plot's width or height.
        assertEquals(plot.getMinX(), view.getMinX(), 0.01 * plot.getWidth());
        assertEquals(plot.getMinX() + plot.getWidth() / 2, view.getMaxX(), 0.01 * plot.getWidth());
        assertEquals(plot.getMaxY(), view.getMaxY(), 0.01 * plot.getHeight());
        assertEquals(plot.getMaxY() - plot.getHeight() / 2, view.getMinY(), 0.01 * plot.getHeight());
    }

    @Test
    void theZoomSubmenuZoomsInAndResets()
    {
        final ZoomRange[] ranges = fx(() -> {
            final TestChart chart = new TestChart();
            final ZoomSubmenu menu = new ZoomSubmenu(chart);
            menu.getItems().get(0).fire();
            final ZoomRange zoomedIn = chart.getNavigator().getRange();
            // Item 3 is checked to be the reset entry before it is fired, so a reordered menu
            // fails here rather than at the range check.
            assertEquals(chart.getChartState().zoomReset.getName(), menu.getItems().get(3).getText());
            menu.getItems().get(3).fire();
            return new ZoomRange[] {zoomedIn, chart.getNavigator().getRange()};
        });
        // Zoom in trims x by 0.1 on each side, leaving 0.8 of it, and trims y by 0.2 with the
        // bottom kept.
        assertArrayEquals(new double[] {0.1, 0.9, 0.2, 1.0}, fractions(ranges[0]), 1e-12);
        assertEquals(ZoomRange.FULL, ranges[1]);
    }

    private static double[] fractions(ZoomRange range)
    {
        return new double[] {range.getXMin(), range.getXMax(), range.getYMin(), range.getYMax()};
    }

    private static ScrollEvent scroll(double deltaY, boolean shortcut)
    {
        // Shortcut sets both controlDown and metaDown, so the shortcut modifier counts as held on
        // every platform.
        return new ScrollEvent(ScrollEvent.SCROLL, 300, 200, 300, 200, false, shortcut, false, shortcut, false, false,
            0, deltaY, 0, deltaY, 1.0, 1.0, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
            ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null);
    }

    private static MouseEvent mouse(EventType<MouseEvent> type, double x, double y)
    {
        // The primary button is reported held on every event, release included. stillSincePress is
        // true only on the press, so the drag counts as movement.
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
            false, false, type == MouseEvent.MOUSE_PRESSED, null);
    }
}
