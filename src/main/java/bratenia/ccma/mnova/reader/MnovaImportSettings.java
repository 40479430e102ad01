/*
 * Supplies, loads and stores the import parameters for this format. createDefaults builds fixed
 * values, loadSettings reads them back from Prefs under the converter.import.mnova keys, and
 * saveSettings writes them under the same keys after letting the superclass store the common
 * settings. A single lazily created instance is shared through getInstance. Both factory methods
 * build ImportParameters the same way, in AUTO mode with a null last argument, and differ in the
 * values and in the flag passed to the setup getters.
 */
package bratenia.ccma.mnova.reader;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.ImportDefaults;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.formats.ImportSettings;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.ccma.core.spectrum.baseline.spline.BaselineSettings;

/**
 * Stores and loads the import settings for Mnova files.
 */
class MnovaImportSettings extends ImportSettings
{
    /**
     * Created on the first getInstance call and reused afterwards; the private constructor keeps
     * other code from making more instances.
     */
    private static MnovaImportSettings instance = null;

    private MnovaImportSettings()
    {
    }

    static ImportSettings getInstance()
    {
        if (instance == null)
            instance = new MnovaImportSettings();

        return instance;
    }

    /**  {@inheritDoc} */
    @Override
    public ImportParameters createDefaults()
    {
        // The baseline correction wraps the type found by name from ImportDefaults; the setup
        // getters get false here, whereas loadSettings passes true.
        final boolean  computeWaterSuppression        = false;
        final double   lineBroadening                 = 0.0d;
        final ImportParameters.BaselineType baselineCorrectionDefaultType = ImportParameters.BaselineType.fromName(ImportDefaults.DEFAULT_MNOVA_BCTYPE);
        final ImportParameters.BaselineCorrection baselineCorrection = new ImportParameters.BaselineCorrection(baselineCorrectionDefaultType);
        final double   shimCorrection                 = -1.0d;
        final boolean  shouldPhaseSpectrum            = false;

        return new ImportParameters(
                                             getSampleSetup(false)        ,
                                             getReferenceSetup(false)        ,
                                             getSolventSetup(false)    ,
                                             getAcquisitionSetup(false)   ,
                                             ImportTask.ImportMode.AUTO.getValue(),
        /* shouldPhaseSpectrum           */  shouldPhaseSpectrum            ,
        /* baselineCorrection            */  baselineCorrection             ,
        /* shimCorrection                */  shimCorrection                 ,
        /* lineBroadening                */  lineBroadening                 ,
        /* computeWaterSuppression       */  computeWaterSuppression        ,
                                             null);
    }

    /** {@inheritDoc} */
    @Override
    public ImportParameters loadSettings()
    {
        // Each key read here must match the key saveSettings writes, or a saved value will not be
        // found on the next load.
        final boolean waterSuppression       = Prefs.getBoolean (Prefs.class == null ? null : "converter.import.mnova.watersuppression");
        final double  lineBroadening         = Prefs.getDouble  ("converter.import.mnova.linebroadening");
        // The type and its optional settings are read from the two keys that saveSettings writes
        // them under.
        final ImportParameters.BaselineCorrection baselineCorrection  = loadBaselineCorrection("converter.import.mnova.bctype", "converter.import.mnova.bcsettings");
        final double  shimCorrection         = Prefs.getDouble  ("converter.import.mnova.shimcorrection");
        final boolean phasing                = Prefs.getBoolean ("converter.import.mnova.phasing.auto");

        return new ImportParameters(
                                             getSampleSetup(true)         ,
                                             getReferenceSetup(true)         ,
                                             getSolventSetup(true)     ,
                                             getAcquisitionSetup(true)    ,
                                             ImportTask.ImportMode.AUTO.getValue(),
        /* shouldPhaseSpectrum           */  phasing                        ,
        /* baselineCorrection            */  baselineCorrection             ,
        /* shimCorrection                */  shimCorrection                 ,
        /* lineBroadening                */  lineBroadening                 ,
        /* computeWaterSuppression       */  waterSuppression               ,
                                             null);
    }

    @Override
    public void saveSettings(ImportParameters parameters)
    {
        // Common settings stored via super
        super.saveSettings(parameters);

        // Mnova settings
        Prefs.set(    "converter.import.mnova.watersuppression" , parameters.isWaterSuppression());
        Prefs.set(    "converter.import.mnova.linebroadening"   , parameters.getLineBroadening());
        // The baseline type is stored by its key rather than as an object.
        Prefs.set(    "converter.import.mnova.bctype"           , parameters.getBaselineCorrection().getType().getKey());
        String optSettings = BaselineSettings.settingsToString(parameters.getBaselineCorrection().getSettings());

        // An empty settings string is not written, so whatever value the bcsettings key already
        // held stays in place and is what loadSettings sees next.
        if (!optSettings.isEmpty())
            Prefs.set("converter.import.mnova.bcsettings", optSettings);

        // Shim correction and the auto-phasing flag are written last, under the keys loadSettings
        // reads as shimcorrection and phasing.auto.
        Prefs.set(    "converter.import.mnova.shimcorrection"   , parameters.getShimCorrection());
        Prefs.set(    "converter.import.mnova.phasing.auto"     , parameters.isAutoPhasing());
    }
}
