package bratenia.ccma.curve;

import static bratenia.ccma.chart.TestChart.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.chart.TestChart;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.expression.Expression;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A compound's curve over a chart's spectrum: heights in standard intensity, positions in ppm, widths in standard widths. */
class SampledCurveTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void aCompoundPeakIsDrawnInTheChartsPointsAndIntensities()
    {
        // Built and evaluated on the FX thread; the checks run afterwards on the test thread.
        final double[] values = fx(() -> {
            final TestChart chart = new TestChart();
            final Compound compound = new Compound();
            compound.addCluster();
            // Height 2, at 6 ppm, width 1.
            compound.addPeak(0, Expression.parse("2"), Expression.parse("6"), Expression.parse("1"));
            final PeakSumCurve curve = new SampledCurve(compound, null, chart);
            final PeakList spectrum = chart.getSpectrum();
            // Half of one standard width, in chart points.
            final double halfWidth = spectrum.getPointScale() / 2.0;
            // Height 2 in standard intensity is twice the spectrum's value at point 900.
            return new double[] {2.0 * spectrum.getPeaks()[900], curve.evaluate(300.0),
                curve.evaluate(300.0 + halfWidth), curve.evaluate(0.0)};
        });
        assertEquals(values[0], values[1], 1e-9);       // 6 ppm is point 300; SI is the calibration peak's height
        assertEquals(values[0] / 2.0, values[2], 1e-9);  // the width at half height is the standard width
        assertEquals(0.0, values[3]);                    // negligible far away on the chart
    }
}
