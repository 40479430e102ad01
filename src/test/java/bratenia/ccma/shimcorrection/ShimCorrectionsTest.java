/*
 * Checks shim correction of an imported JEOL spectrum, both when it is done during import and when
 * it is run as an undoable edit. importLines copies the JEOL import defaults into a new
 * ImportParameters, puts in the given shim width and null as the last argument, and returns the
 * imported PeakList. Each test then reads the line width as point scale times hertz per point. It
 * also checks the last entry of the spectrum's effect history. The JavaFX toolkit is started once,
 * before any test runs.
 */
package bratenia.ccma.shimcorrection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.data.spectrum.effect.Effect;
import bratenia.ccma.core.data.spectrum.effect.ShimCorrection;
import bratenia.ccma.core.importer.nmr.ImportResult;
import bratenia.ccma.core.importer.nmr.ImportService;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.gui.Annotator;
import bratenia.ccma.gui.actions.undo.edits.spectrum.ShimCorrectionEdit;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.command.Command;
import bratenia.utils.command.CommandInvoker;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShimCorrectionsTest
{
    @BeforeAll
    static void startFx()
    {
        JavaFX.initialize();
    }

    /** Imports the JEOL FID of 3 Hz wide lines (see JeolImportTest), shim corrected to the given width in Hz. */
    private static PeakList importLines(double shimWidthHz) throws URISyntaxException
    {
        // The resource URL is turned into a Path through its URI, which can throw
        // URISyntaxException; that is why importLines and its callers declare it.
        final Path path = Path.of(ShimCorrectionsTest.class.getResource("/bratenia/ccma/jeol/lines.jdf").toURI());
        final ImportParameters d = ImportService.newImportTask(FidSource.JEOL).getSettings().createDefaults();
        // shimWidthHz is the ninth constructor argument and every other argument comes from the
        // defaults. The tests pass -1 for the spectrum they treat as plain and 2.0 for a corrected
        // one.
        final ImportParameters params = new ImportParameters(d.getSampleSetup(), d.getReferenceSetup(),
            d.getSolventSetup(), d.getAcquisitionSetup(), d.getZeroFill(), d.isAutoPhasing(),
            d.getBaselineCorrection(), shimWidthHz, d.getLineBroadening(), d.isWaterSuppression(), null);
        final ImportResult result = ImportService.importFile(path, params);
        // The import entries are used as the assertion message, so a failed import reports what
        // went wrong.
        assertNotNull(result.getContents(), result.getEntries().toString());
        // The spectrum is cast to PeakList, so an import that yields another spectrum type fails
        // here with a ClassCastException.
        return (PeakList) result.getContents().getSpectrum();
    }

    @Test
    void theReferencePeakIsFoundAndItsLineNarrowedToTheWantedWidth() throws URISyntaxException
    {
        final PeakList plain = importLines(-1);
        // createShimCorrection works on the plain spectrum. Its peak index must lie within half a
        // point of the calibration peak, so both name the same point.
        final ShimCorrection correction = ShimCorrections.createShimCorrection(plain, true);
        assertNotNull(correction);
        assertEquals(plain.getCalibPeak().getPeakIndex(), correction.getPeakIndex(), 0.5);
        // The sample's lines are about 3 Hz wide, so the plain width must lie between 2 and 4 Hz.
        assertEquals(3.0, plain.getPointScale() * plain.getHzPerPoint(), 1.0);

        final PeakList corrected = importLines(2.0);
        final List<Effect> effects = corrected.getEffectHistory().getEffects();
        // The shim correction must be the newest effect, applied after the others during import;
        // the effect list is printed if it is not.
        assertTrue(effects.get(effects.size() - 1) instanceof ShimCorrection, effects.toString());
        // With a wanted width of 2.0 Hz, the measured width must lie between 1.5 and 2.5 Hz.
        assertEquals(2.0, corrected.getPointScale() * corrected.getHzPerPoint(), 0.5);
    }

    @Test
    void theEditCorrectsTheSpectrumAndIsUndoneAndRedone() throws URISyntaxException
    {
        final PeakList peaks = importLines(-1);
        // Kept so the undone spectrum can be compared with the values from before the edit.
        final double[] before = peaks.getPeaks();
        // Only getSession matters to the edit: the session lambda hands it the spectrum. execute
        // and annotate do nothing, because the edit is run on the invoker directly.
        final Annotator annotator = new Annotator()
        {
            @Override
            public Session getSession()
            {
                return () -> peaks;
            }

            @Override
            public void execute(Command edit)
            {
            }

            @Override
            public void annotate(Iterable<?> points)
            {
            }
        };
        // The invoker is stopped in the finally block, so it is shut down even when an assertion
        // fails.
        final CommandInvoker invoker = new CommandInvoker("ShimTest", null);
        try
        {
            // executeAndWait returns only after the edit has run, so the assertions below see the
            // corrected spectrum.
            invoker.executeAndWait(new ShimCorrectionEdit(annotator, 2.0));
            final double[] corrected = peaks.getPeaks();
            assertEquals(2.0, peaks.getPointScale() * peaks.getHzPerPoint(), 0.5);
            assertTrue(peaks.getEffectHistory().getEffects().get(peaks.getEffectHistory().getEffects().size() - 1)
                instanceof ShimCorrection);

            // Undo must give back exactly the values from before the edit, and redo exactly the
            // corrected values.
            invoker.undo();
            assertArrayEquals(before, peaks.getPeaks());
            invoker.redo();
            assertArrayEquals(corrected, peaks.getPeaks());
        }
        finally
        {
            invoker.stop();
        }
    }
}
