/*
 * Tests how the chart pane lays out its axes for the test spectrum and how it draws itself for
 * export. Everything that touches the pane runs on the FX thread through fx(), which hands the SVG
 * text back to the test thread for checking. The application is started unlicensed in a temporary
 * home once.
 */
package bratenia.ccma.chart;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.utils.svg.SvgExport;

import java.io.StringWriter;
import java.nio.file.Path;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chart lays out its axes from the spectrum and draws itself for the graph export. */
class ChartPaneTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void theAxesAreLaidOutFromThePeakListAndLabelledInPpm()
    {
        final String svg = fx(() -> {
            final TestChart chart = new TestChart();
            final ChartPane pane = chart.getChartPane();

            // x: the spectrum's points; y: its intensities, with room above and below
            final Rectangle2D plot = pane.getPlotBounds();
            // x runs over the spectrum's 1000 points. y reaches below 0 and above the highest peak
            // of 100.
            assertEquals(new Rectangle2D(0, plot.getMinY(), 1000, plot.getHeight()), plot);
            assertTrue(plot.getMinY() < 0 && plot.getMaxY() > 100, plot.toString());
            // With no zoom, the view covers the whole plot.
            assertEquals(pane.getPlotBounds(), pane.getViewBounds());

            // Point 300 is 6 ppm: its label is centred on it
            final Text six = (Text) pane.lookupAll(".chart-axis-label").stream()
                .filter(label -> "6".equals(((Text) label).getText())).findFirst().get();
            // The spectrum runs from 9 ppm at point 0 down 0.01 ppm per point, so point 300 is 9 -
            // 300 × 0.01 = 6 ppm. The centre of the label "6" must lie within half a pixel of
            // where point 300 is drawn.
            assertEquals(pane.dataToScreen(300.0, true), six.getBoundsInParent().getCenterX(), 0.5);

            final StringWriter out = new StringWriter();
            SvgExport.writeSvg(chart.getCanvas().exportSvg(null, null, null, false, null), out);
            // An image with 300 × 200 bounds is 300 wide, while the canvas itself stays 600 wide.
            final Image image = chart.getCanvas().exportImage(null, new Rectangle2D(0, 0, 300, 200), null, null, true, null);
            assertEquals(300, image.getWidth());
            assertEquals(600, chart.getCanvas().getWidth());
            return out.toString();
        });
        // The SVG must hold the spectrum as a polyline, plus the axis text "6" and "ppm".
        assertTrue(svg.contains("<polyline"));
        assertTrue(svg.matches("(?s).*>\\s*6\\s*<.*"));
        assertTrue(svg.matches("(?s).*>\\s*ppm\\s*<.*"));
    }
}
