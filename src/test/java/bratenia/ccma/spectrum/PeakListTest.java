/*
 * Checks PeakList's unit conversions on a spectrum built by hand: 1000 points spanning 6000 Hz at
 * 600 MHz, with the calibration peak placed at point 800, which the assertions take as 0 ppm.
 */
package bratenia.ccma.spectrum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.chemistry.ScaleUnit;

import org.junit.jupiter.api.Test;

/** A spectrum's units are measured from its calibration peak. */
class PeakListTest
{
    @Test
    void convertsPointsPpmHzAndIntensitiesThroughTheCalibrationPeak()
    {
        final PeakList peaks = new PeakList();
        peaks.setFreqDomainSize(1000);
        peaks.setSpectralWidth(6000.0);
        peaks.setMagnetFreq(600.0);
        peaks.setCalibPeak(new CalibrationPeak(SampleTypes.DEFAULT_TYPE, Concentration.of(0.5), 0.0, 800.0, 0.0, true));
        final double[] real = new double[1000];
        for (int i = 0; i < real.length; i++)
        {
            final double dx = i - 800.0;
            // A Lorentzian of height 50 centred on point 800. Since 50*16/(16+4dx²) =
            // 50/(1+(dx/2)²), it falls to half height at dx = ±2, so it is 4 points wide.
            real[i] = 50.0 * 16.0 / (16.0 + 4.0 * dx * dx);
        }
        peaks.setFid(Fid.of(real, new double[1000]));

        // 6000 Hz / 600 MHz = 10 ppm over 1000 points, which is 0.01 ppm per point.
        assertEquals(0.01, peaks.getPpmPerPoint(), 1e-12);
        // Point 500 lies 300 points below 800, giving 300 × 0.01 = 3 ppm. 1800 Hz / 600 MHz is
        // likewise 3 ppm, hence point 500 on the next line.
        assertEquals(3.0, peaks.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, 500.0), 1e-9);
        assertEquals(500.0, peaks.convert(FrequencyUnit.HZ, FrequencyUnit.PTS, 1800.0), 1e-9);
        // One point is 6000/1000 = 6 Hz, so a 2-point span is 12 Hz.
        assertEquals(12.0, peaks.convertFrequencySpan(FrequencyUnit.PTS, FrequencyUnit.HZ, 2.0), 1e-9);
        assertEquals(25.0, peaks.convertScale(ScaleUnit.SI, ScaleUnit.PTS, 0.5), 1e-9);
        // The point scale is the 4-point line width of the Lorentzian above.
        assertEquals(4.0, peaks.getPointScale(), 0.1);
    }
}
