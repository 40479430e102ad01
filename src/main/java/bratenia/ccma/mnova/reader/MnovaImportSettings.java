package bratenia.ccma.mnova.reader;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.ImportDefaults;
import bratenia.ccma.core.conversion.input.ImportParameters;
import bratenia.ccma.core.conversion.input.formats.ImportSettings;
import bratenia.ccma.core.conversion.input.formats.ImportTask;
import bratenia.ccma.core.processing.filters.baseline.BaselineSettings;

/**
 * Stores and loads the import settings for Mnova files.
 */
class MnovaImportSettings extends ImportSettings
{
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
    public ImportParameters getDefaultParameters()
    {
        final boolean  computeWaterSuppression        = false;
        final double   lineBroadening                 = 0.0d;
        final ImportParameters.BaselineType baselineCorrectionDefaultType = ImportParameters.BaselineType.forName(ImportDefaults.DEFAULT_MNOVA_BCTYPE);
        final ImportParameters.BaselineCorrection baselineCorrection = new ImportParameters.BaselineCorrection(baselineCorrectionDefaultType);
        final double   shimCorrection                 = -1.0d;
        final boolean  shouldPhaseSpectrum            = false;

        return new ImportParameters(
                                             referenceSetting(false)        ,
                                             alignmentSetting(false)        ,
                                             normalizationSetting(false)    ,
                                             quantificationSetting(false)   ,
                                             ImportTask.Mode.AUTO.getValue(),
        /* shouldPhaseSpectrum           */  shouldPhaseSpectrum            ,
        /* baselineCorrection            */  baselineCorrection             ,
        /* shimCorrection                */  shimCorrection                 ,
        /* lineBroadening                */  lineBroadening                 ,
        /* computeWaterSuppression       */  computeWaterSuppression        ,
                                             null);
    }

    /** {@inheritDoc} */
    @Override
    public ImportParameters loadParameters()
    {
        final boolean waterSuppression       = Prefs.getBoolean (Prefs.class == null ? null : "converter.import.mnova.watersuppression");
        final double  lineBroadening         = Prefs.getDouble  ("converter.import.mnova.linebroadening");
        final ImportParameters.BaselineCorrection baselineCorrection  = readBaselineCorrection("converter.import.mnova.bctype", "converter.import.mnova.bcsettings");
        final double  shimCorrection         = Prefs.getDouble  ("converter.import.mnova.shimcorrection");
        final boolean phasing                = Prefs.getBoolean ("converter.import.mnova.phasing.auto");

        return new ImportParameters(
                                             referenceSetting(true)         ,
                                             alignmentSetting(true)         ,
                                             normalizationSetting(true)     ,
                                             quantificationSetting(true)    ,
                                             ImportTask.Mode.AUTO.getValue(),
        /* shouldPhaseSpectrum           */  phasing                        ,
        /* baselineCorrection            */  baselineCorrection             ,
        /* shimCorrection                */  shimCorrection                 ,
        /* lineBroadening                */  lineBroadening                 ,
        /* computeWaterSuppression       */  waterSuppression               ,
                                             null);
    }

    @Override
    public void saveParameters(ImportParameters parameters)
    {
        // Common settings stored via super
        super.saveParameters(parameters);

        // Mnova settings
        Prefs.set(    "converter.import.mnova.watersuppression" , parameters.isWaterSuppressionEnabled());
        Prefs.set(    "converter.import.mnova.linebroadening"   , parameters.getLineBroadening());
        Prefs.set(    "converter.import.mnova.bctype"           , parameters.getBaselineCorrection().getType().getName());
        String optSettings = BaselineSettings.serialize(parameters.getBaselineCorrection().getSettings());

        if (!optSettings.isEmpty())
            Prefs.set("converter.import.mnova.bcsettings", optSettings);

        Prefs.set(    "converter.import.mnova.shimcorrection"   , parameters.getShimCorrection());
        Prefs.set(    "converter.import.mnova.phasing.auto"     , parameters.isAutoPhasing());
    }
}
