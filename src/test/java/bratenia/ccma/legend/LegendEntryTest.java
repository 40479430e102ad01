/*
 * Checks that a curve added to a test chart's state gets a LegendEntry bound to it. The entry's
 * label must show the curve's name, and its check box must hide the curve. Its swatch model must
 * follow the curve's colour, and it must pass its own colour back only when its action handler
 * runs. All chart work runs inside TestChart.fx.
 */
package bratenia.ccma.legend;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.chart.TestChart;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.curve.PeakSumCurve;

import java.nio.file.Path;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chart's legend shows an entry for each named line, which shows, hides and colours it. */
class LegendEntryTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void theEntryShowsItsLineAndItsCheckBoxAndSwatchChangeIt()
    {
        fx(() -> {
            final TestChart chart = new TestChart();
            final ChartCurve sum = new ChartCurve("Sum Line", "fitted", Color.RED, range -> new PeakSumCurve());
            chart.getChartState().getCurves().add(sum);

            // Only one curve is added, so the first LegendEntry in the chart pane is its entry.
            final LegendEntry entry = (LegendEntry) chart.getChartPane().lookupAll("LegendEntry").iterator().next();
            assertEquals(sum, entry.getTarget());
            // By the casts below, child 0 is the check box and child 2 holds the labels.
            final Node labels = entry.getChildren().get(2);
            assertEquals("Sum Line", ((Label) labels.lookup(".label")).getText());

            ((CheckBox) entry.getChildren().get(0)).fire();
            assertFalse(sum.isVisible());

            final LegendSwatch swatch = (LegendSwatch) entry.swatchProperty().get();
            // A colour set on the curve reaches the swatch model at once.
            sum.setColor(Color.BLUE);
            assertEquals(Color.BLUE, swatch.getModel().getColor());
            // A colour set on the swatch model reaches the curve only after the model's action
            // handler is run, here with a null event.
            swatch.getModel().setColor(Color.GREEN);
            swatch.getModel().onActionProperty().get().handle(null);
            assertEquals(Color.GREEN, sum.getColor());
            return null;
        });
    }
}
