package bratenia.ccma.core.importer.nmr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.ccma.core.importer.nmr.fid.FidImport;
import bratenia.ccma.core.importer.nmr.fid.FidSource;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings an import starts with are the user's, as the preferences keep them; a save changes them. */
class FidImportTest
{
    @BeforeAll
    static void start(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    @Test
    void theSavedSettingsOfTheSourceAreTheImportsSettings()
    {
        final ImportParameters jeol = new FidImport(null, FidSource.JEOL).run().getResult();
        assertEquals(ImportTask.ImportMode.AUTO.getValue(), jeol.getZeroFill());
        assertEquals(BaselineType.CMX_SPLINE, jeol.getBaselineCorrection().getType());
        assertTrue(jeol.isAutoPhasing());

        final ImportTask mnova = ImportService.newImportTask(FidSource.MNOVA);
        final ImportParameters saved = mnova.getSettings().createDefaults();
        assertFalse(saved.isWaterSuppression());
        mnova.getSettings().saveSettings(new ImportParameters(saved.getSampleSetup(), saved.getReferenceSetup(),
            saved.getSolventSetup(), saved.getAcquisitionSetup(), saved.getZeroFill(), saved.isAutoPhasing(),
            saved.getBaselineCorrection(), saved.getShimCorrection(), 1.5, true, null));
        final ImportParameters loaded = new FidImport(null, FidSource.MNOVA).run().getResult();
        assertTrue(loaded.isWaterSuppression());
        assertEquals(1.5, loaded.getLineBroadening(), 0.0);
    }

    @Test
    void anImportIsSavedBesideItsFileAsCnx()
    {
        assertEquals(Path.of("data", "sample.cnx"), PathHelper.convertPath(Path.of("data", "sample.jdf")));
    }
}
