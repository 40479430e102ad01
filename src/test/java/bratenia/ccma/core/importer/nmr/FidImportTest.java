/*
 * Checks where an NMR import's starting settings come from. A JEOL FID import starts from auto
 * zero fill, spline baseline and auto phasing. Settings saved for the MNOVA source become that
 * source's next import parameters. The Processor reads separate phasing preferences for a JEOL FID
 * and a processed JEOL file. A last test checks the path an import is saved to.
 */
package bratenia.ccma.core.importer.nmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.importer.nmr.fid.FidImport;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.processor.ProcessorHost;
import bratenia.ccma.profiler.control.commands.file.OpenCommand;
import bratenia.utils.fxthread.ThreadBoundSupplier;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings an import starts with are the user's, as the preferences keep them, for the file's kind (a JEOL file
 * processed or an FID); a save changes them.
 */
class FidImportTest
{
    /**
     * Absolute so the Processor's open command finds the files wherever it resolves paths.
     */
    private static final Path JEOL = Path.of("src/test/resources/bratenia/ccma/jeol").toAbsolutePath();

    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void theSavedSettingsOfTheSourceAreTheImportsSettings()
    {
        // The FidImport is run directly and its result is the ImportParameters the import would
        // start with.
        final ImportParameters jeol = new FidImport(null, FidSource.JEOL, JEOL.resolve("lines.jdf")).run().getResult();
        assertEquals(ImportTask.ImportMode.AUTO.getValue(), jeol.getZeroFill());
        assertEquals(BaselineType.CMX_SPLINE, jeol.getBaselineCorrection().getType());
        assertTrue(jeol.isAutoPhasing());

        final ImportTask mnova = ImportService.newImportTask(FidSource.MNOVA);
        // createDefaults supplies every setup the new parameters copy, so only line broadening and
        // water suppression differ.
        final ImportParameters saved = mnova.getSettings().createDefaults();
        assertFalse(saved.isWaterSuppression());
        // The 1.5 and true are the line broadening and water suppression the reload must return;
        // everything else is carried over from the defaults.
        mnova.getSettings().saveSettings(new ImportParameters(saved.getSampleSetup(), saved.getReferenceSetup(),
            saved.getSolventSetup(), saved.getAcquisitionSetup(), saved.getZeroFill(), saved.isAutoPhasing(),
            saved.getBaselineCorrection(), saved.getShimCorrection(), 1.5, true, null));
        // Even with no file, an MNOVA import starts from the settings just saved.
        final ImportParameters loaded = new FidImport(null, FidSource.MNOVA, null).run().getResult();
        assertTrue(loaded.isWaterSuppression());
        assertEquals(1.5, loaded.getLineBroadening(), 0.0);
    }

    /** @return whether the Processor phased the JEOL test file of the name when it imported it */
    private static boolean importedPhased(String name)
    {
        // The ProcessorHost is built on the FX thread and then used from the test thread.
        final ProcessorHost processor = ThreadBoundSupplier.getOnFxThread(ProcessorHost::new);
        // executeAndWait blocks until the open command has finished, so the effect history is
        // complete when read.
        processor.getInvoker().executeAndWait(new OpenCommand(processor, new CnxOptions(JEOL.resolve(name))));
        // The file counts as phased if any applied effect is a PhasingEffect.
        return processor.getProjectState().getPeakList().getEffectHistory().getEffects().stream()
            .anyMatch(e -> e instanceof PhasingEffect);
    }

    @Test
    void aProcessedJeolFileFollowsItsOwnSettingsAndAnFidTheFids()
    {
        // Opposite values for the two preference keys show which key each file kind reads.
        Prefs.setBoolean("converter.import.jeolfid.phasing.auto", true);
        Prefs.setBoolean("converter.import.jeolprocessed.phasing.auto", false);
        assertTrue(importedPhased("lines.jdf"));
        assertFalse(importedPhased("processed.jdf"));
    }

    @Test
    void anImportIsSavedBesideItsFileAsCnx()
    {
        // The converted path keeps the directory and swaps the extension for cnx.
        assertEquals(Path.of("data", "sample.cnx"), PathHelper.convertPath(Path.of("data", "sample.jdf")));
    }
}
