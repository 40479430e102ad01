/*
 * Imports small spectrum resources through ImportService with the format's default parameters and
 * checks what comes out. The uncompressed file must give a 512-point spectrum whose local maxima
 * fall at the expected chemical shifts. A line broadening of 3.0 must be recorded as an effect and
 * must lower the top of the range. The compressed file and a plain text file must both give no
 * contents and an entry whose message is checked.
 */
package bratenia.ccma.mnova.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.JavaFX;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.core.conversion.input.Messages;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.data.spectrum.effect.ExpFidwEffect;
import bratenia.ccma.core.importer.nmr.ImportResult;
import bratenia.ccma.core.importer.nmr.ImportService;
import bratenia.ccma.core.importer.nmr.WarningEntry;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.spectrum.PeakList;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * one1d.mnova: one page, one spectrum list, one packed (real) uncompressed 1D frequency-domain spectrum of 512 points
 * at 400 MHz from 10 ppm down to -0.5 ppm, of Lorentzian lines at 5.0, 2.0 and 0 ppm. compressed.mnova: the same,
 * marked compressed.
 */
class MnovaImportTest
{
    /**
     * Built once from the format's default settings and shared by every test; the line-broadening
     * test copies it field by field.
     */
    private static final ImportParameters PARAMS = MnovaSpectrum.newDefaultSettings().getSettings().createDefaults();

    @BeforeAll
    static void startFx()
    {
        JavaFX.initialize();
    }

    private static Path resource(String name) throws URISyntaxException
    {
        // Path.of on the resource URI works only while the resources are plain files on the
        // classpath, not entries inside a jar.
        return Path.of(MnovaImportTest.class.getResource(name).toURI());
    }

    @Test
    void theFirstUncompressed1dSpectrumIsImported() throws URISyntaxException
    {
        final Path path = resource("one1d.mnova");
        // The format must be recognized from the path alone.
        assertEquals(FidSource.MNOVA, FidSource.fromPath(path));

        final ImportResult result = ImportService.importFile(path, PARAMS);
        // The entries are passed as the failure message, so a refused import shows its warnings.
        assertNotNull(result.getContents(), result.getEntries().toString());
        final PeakList spectrum = (PeakList) result.getContents().getSpectrum();
        assertEquals(512, spectrum.getFreqDomainSize());
        // 512 points spanning 10 ppm to -0.5 ppm cover 10.5 ppm, and at 400 MHz that gives 10.5 ×
        // 400 = 4200 Hz of spectral width.
        assertEquals(4200.0, spectrum.getSpectralWidth(), 1e-3);

        final double[] points = spectrum.getPeaks();
        final List<Double> peaks = new ArrayList<>();
        // A point counts as a peak when it is above 0.5 and is a local maximum; >= on the left and
        // > on the right count a flat top only once, at its last equal point.
        for (int i = 1; i < points.length - 1; i++)
        {
            if (points[i] > 0.5 && points[i] >= points[i - 1] && points[i] > points[i + 1])
            {
                // The spectrum runs from 10 ppm downward, so peaks found by rising index come out
                // in the order 5.0, 2.0, 0.0.
                peaks.add(spectrum.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, i));
            }
        }
        final double[] expected = {5.0, 2.0, 0.0};
        assertEquals(expected.length, peaks.size(), peaks.toString());
        for (int i = 0; i < expected.length; i++)
        {
            // The tolerance of 0.02 ppm is about one point, since 10.5 ppm over 511 steps is about
            // 0.0205 ppm per point.
            assertEquals(expected[i], peaks.get(i), 0.02, peaks.toString());
        }
    }

    @Test
    void lineBroadeningMakesTheLinesLowerAndIsRecorded() throws URISyntaxException
    {
        final ImportParameters d = PARAMS;
        // Every parameter is copied from the defaults except the ninth, the broadening, set to
        // 3.0, and the last, set to null.
        final ImportResult result = ImportService.importFile(resource("one1d.mnova"), new ImportParameters(
            d.getSampleSetup(), d.getReferenceSetup(), d.getSolventSetup(), d.getAcquisitionSetup(), d.getZeroFill(),
            d.isAutoPhasing(), d.getBaselineCorrection(), d.getShimCorrection(), 3.0, d.isWaterSuppression(), null));
        assertNotNull(result.getContents(), result.getEntries().toString());
        final PeakList broad = (PeakList) result.getContents().getSpectrum();
        // The recorded effect must carry the 3.0 broadening and the 512-point size.
        assertTrue(broad.getEffectHistory().getEffects().contains(new ExpFidwEffect(3.0, 512)));
        final PeakList plain = (PeakList) ImportService.importFile(resource("one1d.mnova"), PARAMS).getContents()
            .getSpectrum();
        // Broadening spreads each line, so the highest value in the spectrum must fall below that
        // of the unbroadened import.
        assertTrue(broad.getRange().upperBound() < plain.getRange().upperBound());
    }

    @Test
    void aCompressedSpectrumIsRefused() throws URISyntaxException
    {
        final ImportResult result = ImportService.importFile(resource("compressed.mnova"), PARAMS);
        assertNull(result.getContents());
        assertFalse(WarningEntry.areCompatible(result.getEntries()));
        // The expected message is formatted with the running build version.
        assertEquals(Messages.printf(Messages.convErrorMnovaCompressedDesc$, BuildInfo.getVersion()),
            result.getEntries().get(0).getMessage());
    }

    @Test
    void aFileOfNeitherKindIsRefusedWithAMessage(@TempDir Path dir) throws IOException
    {
        // The file carries the .jdf name but holds plain text, so the import must fail with an
        // error that names the file.
        final Path path = Files.writeString(dir.resolve("notes.jdf"), "not a spectrum");
        final ImportResult result = ImportService.importFile(path, PARAMS);
        assertNull(result.getContents());
        assertTrue(result.getEntries().get(0).isError());
        assertTrue(result.getEntries().get(0).getMessage().contains("notes.jdf"));
    }
}
