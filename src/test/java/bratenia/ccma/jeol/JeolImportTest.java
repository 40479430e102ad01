/*
 * Tests the JEOL import from file to spectrum. Each test resolves a bundled resource, takes
 * default parameters from a JeolSpectrum import task, runs ImportService.importFile and inspects
 * the PeakList it yields. The FID test also writes the contents to a cnx file and reads it back.
 * The broadening test imports one FID twice, with and without broadening, and compares the two
 * results. The processed test checks the width derived from the axis and the transient count. The
 * shared helper peaksOver turns local maxima into ppm positions, and the tests compare these with
 * the known line positions.
 */
package bratenia.ccma.jeol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.data.spectrum.effect.BaselineEffect;
import bratenia.ccma.core.data.spectrum.effect.ExpFidwEffect;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.importer.nmr.ImportResult;
import bratenia.ccma.core.importer.nmr.ImportService;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.spectrum.PeakList;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * lines.jdf: a 2048-point complex FID (32-bit floats) at 400 MHz, 3000 Hz wide and centred at 3.5 ppm, of four
 * Lorentzian lines at 0 (the reference), 1.33, 3.0 and 5.0 ppm, each 3 Hz wide. processed.jdf: a 512-point real
 * spectrum at 400 MHz from 10 ppm down to -0.5 ppm, of lines at 0 and 2.0 ppm.
 */
class JeolImportTest
{
    @BeforeAll
    static void startFx()
    {
        JavaFX.initialize();
    }

    /**
     * Collects the ppm position of each local maximum that rises above share times the range's
     * upper bound, in point order. A point counts when it is at least its left neighbour and
     * strictly above its right one, so a two-point flat top yields only its right point. For
     * example, with share 0.2 and an upper bound of 100, only points above 20 qualify.
     */
    private static List<Double> peaksOver(PeakList spectrum, double share)
    {
        final double[] points = spectrum.getPeaks();
        // The threshold is relative to the range's upper bound for the whole spectrum, not to each
        // line.
        final double max = spectrum.getRange().upperBound();
        final List<Double> peaks = new ArrayList<>();
        // The first and last points are skipped because each candidate needs a neighbour on both
        // sides.
        for (int i = 1; i < points.length - 1; i++)
        {
            if (points[i] > share * max && points[i] >= points[i - 1] && points[i] > points[i + 1])
            {
                // The point index is converted through the spectrum's own axis, so the result
                // depends on its width and reference.
                peaks.add(spectrum.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, i));
            }
        }
        return peaks;
    }

    @Test
    void fidImportPutsThePeaksWhereTheFidsFrequenciesAre(@TempDir Path dir) throws URISyntaxException, IOException
    {
        // The resource URL is turned into a URI before it becomes a Path, which is where
        // URISyntaxException can come from.
        final Path path = Path.of(JeolImportTest.class.getResource("lines.jdf").toURI());
        // The source type is detected from the file itself before anything is imported.
        assertEquals(FidSource.JEOL, FidSource.fromPath(path));

        final ImportParameters params = JeolSpectrum.newFidImportTask().getSettings().createDefaults();
        final ImportResult result = ImportService.importFile(path, params);
        final CnxContents contents = result.getContents();
        // The import's entries serve as the failure message, so a null result shows why the import
        // failed.
        assertNotNull(contents, result.getEntries().toString());
        assertEquals(7, contents.getDetails().getVersion());
        assertEquals(FidSource.JEOL, contents.getDetails().getType());

        // Writing to the temporary directory and loading back checks that the effect history
        // survives a cnx round trip unchanged.
        final Path saved = dir.resolve("lines.cnx");
        CnxFile.write(saved, contents);
        assertEquals(contents.getSpectrum().getEffectHistory(), CnxFile.load(saved).getSpectrum().getEffectHistory());

        final PeakList spectrum = (PeakList) contents.getSpectrum();
        assertEquals(400.0, spectrum.getMagnetFreq(), 1e-9);
        assertEquals(3000.0, spectrum.getSpectralWidth(), 1e-9);
        // The expected 4096 points are twice the FID's 2048.
        assertEquals(4096, spectrum.getFreqDomainSize());
        // The default parameters must leave both a phasing step and a baseline step in the
        // recorded history.
        assertTrue(spectrum.getEffectHistory().getEffects().stream().anyMatch(e -> e instanceof PhasingEffect));
        assertTrue(spectrum.getEffectHistory().getEffects().stream().anyMatch(e -> e instanceof BaselineEffect));

        final List<Double> peaks = peaksOver(spectrum, 0.2);
        // The expected order runs from the highest ppm to the lowest, the order in which peaksOver
        // reports the maxima. A tolerance of 0.01 ppm is 4 Hz at 400 MHz.
        final double[] expected = {5.0, 3.0, 1.33, 0.0};
        assertEquals(expected.length, peaks.size(), peaks.toString());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i], peaks.get(i), 0.01, peaks.toString());
        }
    }

    @Test
    void lineBroadeningMakesTheLinesLowerAndWiderAndIsRecorded() throws URISyntaxException
    {
        final Path path = Path.of(JeolImportTest.class.getResource("lines.jdf").toURI());
        final ImportParameters d = JeolSpectrum.newFidImportTask().getSettings().createDefaults();
        final PeakList plain = (PeakList) ImportService.importFile(path, d).getContents().getSpectrum();
        // Every setting is copied from the defaults except the ninth argument, which is 3.0 (the
        // value the ExpFidwEffect check expects first), and the last, which is null.
        final ImportResult result = ImportService.importFile(path, new ImportParameters(d.getSampleSetup(),
            d.getReferenceSetup(), d.getSolventSetup(), d.getAcquisitionSetup(), d.getZeroFill(), d.isAutoPhasing(),
            d.getBaselineCorrection(), d.getShimCorrection(), 3.0, d.isWaterSuppression(), null));
        assertNotNull(result.getContents(), result.getEntries().toString());

        final PeakList broad = (PeakList) result.getContents().getSpectrum();
        // This relies on equality of effects: a new ExpFidwEffect(3.0, 4096) must equal the one
        // recorded in the history.
        assertTrue(broad.getEffectHistory().getEffects().contains(new ExpFidwEffect(3.0, 4096)));
        // Broadening spreads each line, so the tallest point of the broadened spectrum must fall
        // below the plain one.
        assertTrue(broad.getRange().upperBound() < plain.getRange().upperBound());
        assertEquals(plain.getPointScale() * plain.getHzPerPoint() + 3.0, broad.getPointScale() * broad.getHzPerPoint(),
            1.0);
    }

    @Test
    void processedImportKeepsThePeaksOfTheAxis() throws URISyntaxException
    {
        final Path path = Path.of(JeolImportTest.class.getResource("processed.jdf").toURI());
        final ImportParameters params = JeolSpectrum.newProcessedImportTask().getSettings().createDefaults();
        final ImportResult result = ImportService.importFile(path, params);
        assertNotNull(result.getContents(), result.getEntries().toString());

        final PeakList spectrum = (PeakList) result.getContents().getSpectrum();
        assertEquals(512, spectrum.getFreqDomainSize());
        // The axis spans 10.5 ppm at 400 MHz, which is 4200 Hz from the first point to the last.
        // The 512 points span only 511 intervals, so the full width is 4200 × 512 / 511 ≈ 4208.2
        // Hz.
        assertEquals(10.5 * 400.0 * 512 / 511, spectrum.getSpectralWidth(), 1e-6);
        // The transient count of 8 must be read from the processed file.
        assertEquals(8, spectrum.getNumTransients());
        final List<Double> peaks = peaksOver(spectrum, 0.2);
        assertEquals(2, peaks.size(), peaks.toString());
        // Index order again runs from high to low ppm, so the line at 2.0 ppm comes before the
        // reference at 0.
        assertEquals(2.0, peaks.get(0), 0.02);
        assertEquals(0.0, peaks.get(1), 0.02);
    }
}
