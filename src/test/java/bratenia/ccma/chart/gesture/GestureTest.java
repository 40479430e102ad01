/*
 * Tests two chart gestures on a TestChart, building and driving each one inside fx(...) and
 * asserting outside it on the values that call returns. The key test installs a recording
 * KeyNudgeGesture subclass on the chart pane and fires two key presses. It then runs the commands
 * the chart collected and compares each recorded vertical magnitude with the pane's y scale. The
 * click test fires a synthetic click on a ClickCrosshair's hit area and checks the data point it
 * reports. It then begins and ends a chart bus activity to watch the crosshair's style classes
 * follow it.
 */
package bratenia.ccma.chart.gesture;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.chart.TestChart;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Keys nudge through the chart's commands; the crosshair reports clicks in data coordinates. */
class GestureTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        // Starts the application once for the whole class, with a JUnit temporary directory as its
        // home, before any test builds a chart.
        Unlicensed.start(home);
    }

    /** Records the nudges it applies. */
    private static final class Nudge extends KeyNudgeGesture
    {
        /**
         * Each magnitude applyVertical receives, in call order, so the test can read back what
         * running the command did.
         */
        final List<Double> vertical = new ArrayList<>();

        /**
         * The constructor takes the chart and key combination, which lets install accept
         * Nudge::new as its factory.
         */
        Nudge(Chart chart, KeyCodeCombination combination)
        {
            super(chart, combination);
        }

        @Override
        protected void applyVertical(double magnitude)
        {
            vertical.add(magnitude);
        }

        /**
         * Horizontal nudges are ignored; both keys the test presses move the chart vertically.
         */
        @Override
        protected void applyHorizontal(double magnitude)
        {
        }
    }

    @Test
    void anArrowKeyRunsItsNudgeCommandTenPixelsOrOneWithShift()
    {
        // The work runs on the FX thread and comes back as a plain array, so the assertions below
        // run on the test thread.
        final double[] result = fx(() -> {
            final TestChart chart = new TestChart();
            final ChartPane pane = chart.getChartPane();
            KeyNudgeGesture.install(chart, pane, Nudge::new);
            // An unmodified up arrow is expected to nudge ten pixels, converted to data units by
            // the pane's y scale.
            Event.fireEvent(pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.UP, false, false, false, false));
            // The first boolean of this KeyEvent constructor is shiftDown, so this is shift+S,
            // which is expected to nudge one pixel in the negative direction.
            Event.fireEvent(pane, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.S, true, false, false, false));
            // The gesture hands its commands to the chart, which records them in executed; running
            // them here is what fills each Nudge's vertical list.
            chart.executed.forEach(Runnable::run);
            // The executed commands are cast to Nudge because install built them with the factory
            // passed in above.
            final List<Double> nudges = new ArrayList<>(((Nudge) chart.executed.get(0)).vertical);
            nudges.addAll(((Nudge) chart.executed.get(1)).vertical);
            // With a y scale of 0.5, this array would hold the command count 2, then 5.0 for the
            // up key, then -0.5 for shift+S, then 0.5 itself.
            return new double[] {chart.executed.size(), nudges.get(0), nudges.get(1), pane.getYScale()};
        });
        assertEquals(2, result[0]);
        assertEquals(10 * result[3], result[1], 1e-9);
        assertEquals(-result[3], result[2], 1e-9);
    }

    @Test
    void aClickReportsItsDataPointAndTheOverlayMarksDisabledInput()
    {
        // Filled by the anonymous crosshair's onClick, which receives the click already converted
        // to data coordinates.
        final List<Point2D> clicks = new ArrayList<>();
        final TestChart chart = fx(TestChart::new);
        final ClickCrosshair crosshair = fx(() -> new ClickCrosshair(chart) {
            @Override
            protected void onClick(Point2D coord, boolean extended)
            {
                clicks.add(coord);
            }
        });
        fx(() -> {
            final ChartPane pane = chart.getChartPane();
            // The data point (300, 50) is mapped to pane coordinates, so a correct round trip
            // reports about that point back, within the 1.0 tolerance below.
            final Point2D screen = pane.dataToScreenPoint(new Point2D(300, 50));
            // One primary-button click with no modifiers and with stillSincePress set to true, the
            // last boolean before the null pick result.
            Event.fireEvent(crosshair.getHitArea(), new MouseEvent(MouseEvent.MOUSE_CLICKED, screen.getX(),
                screen.getY(), 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false,
                false, true, null));
            // Beginning a bus activity is expected to make the crosshair carry the
            // user-input-disabled style class.
            chart.bus.begin("test");
            return null;
        });
        fx(() -> null);    // the bus tells its listeners later on the FX thread
        assertEquals(300, clicks.get(0).getX(), 1.0);
        assertEquals(50, clicks.get(0).getY(), 1.0);
        assertTrue(fx(() -> crosshair.getStyleClass().contains("user-input-disabled")));
        chart.bus.end("test");
        // The fx(() -> null) call drains the FX queue again, so the bus's notification for end has
        // reached the crosshair before the checks.
        fx(() -> null);
        assertFalse(fx(() -> crosshair.getStyleClass().contains("user-input-disabled")));
        // This chart is not expected to put the no-spectrum-loaded class on the crosshair.
        assertFalse(fx(() -> crosshair.getStyleClass().contains("no-spectrum-loaded")));
    }
}
