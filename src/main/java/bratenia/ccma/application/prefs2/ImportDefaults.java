package bratenia.ccma.application.prefs2;

import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.formats.ImportTask;

public final class ImportDefaults {

    //
    // Import Parameter - Sample Type/Cohort Name
    //
    public static final String CSI = "converter.import.csi";
    public static final int DEFAULT_CSI = SampleTypes.getId(SampleTypes.DEFAULT_TYPE);

    //
    // Import Parameters - Sample Concentration
    //
    public static final String CSI_CONC = "converter.import.csi.concentration";
    public static final double DEFAULT_CSI_CONC = 0.5d;

    //
    // Import Parameter - pH
    //
    public static final String PH = "converter.import.ph";
    public static final double DEFAULT_PH = -999d;

    //
    // Import Parameter - pH Uncertainty
    //
    public static final String PH_UNCERTAINTY = "converter.import.ph.uncertainty";
    public static final double DEFAULT_PH_UNCERTAINTY = 0.5d;

    //
    // Bruker 1r Baseline Correction Type
    //
    public static final String BRUKER_1R_BCTYPE = "converter.import.bruker1r.bctype";
    public static final String DEFAULT_BRUKER_1R_BCTYPE =
            ImportParameters.BaselineType.NONE.getKey();

    //
    // Bruker 1r Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String BRUKER_1R_BCSETTINGS = "converter.import.bruker1r.bcsettings";
    public static final String DEFAULT_BRUKER_1R_BCSETTINGS =
            "** use hardcoded default **";

    //
    // Bruker 1r Water Suppression
    //
    public static final String BRUKER_1R_WATER_SUPPRESSION = "converter.import.bruker1r.watersuppression";
    public static final boolean DEFAULT_BRUKER_1R_WATER_SUPPRESSION = false;

    //
    // Bruker 1r Line Broadening
    //
    public static final String BRUKER_1R_LINE_BROADENING = "converter.import.bruker1r.linebroadening";
    public static final double DEFAULT_BRUKER_1R_LINE_BROADENING = 0d;

    //
    // Bruker 1r Shim Correction
    //
    public static final String BRUKER_1R_SHIM_CORRECTION = "converter.import.bruker1r.shimcorrection";
    public static final double DEFAULT_BRUKER_1R_SHIM_CORRECTION = -1d;

    //
    // Bruker 1r Auto-Phasing
    //
    public static final String BRUKER_1R_AUTO_PHASING = "converter.import.bruker1r.phasing.auto";
    public static final boolean DEFAULT_BRUKER_1R_AUTO_PHASING = false;

    //
    // Bruker FID Baseline Correction Type
    //
    public static final String BRUKER_FID_BCTYPE = "converter.import.brukerfid.bctype";
    public static final String DEFAULT_BRUKER_FID_BCTYPE =
            ImportParameters.BaselineType.CMX_SPLINE.getKey();

    //
    // Bruker FID Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String BRUKER_FID_BCSETTINGS = "converter.import.brukerfid.bcsettings";
    public static final String DEFAULT_BRUKER_FID_BCSETTINGS =
            "** use hardcoded default **";

    //
    // Bruker FID Line Broadening
    //
    public static final String BRUKER_FID_LINE_BROADENING = "converter.import.brukerfid.linebroadening";
    public static final double DEFAULT_BRUKER_FID_LINE_BROADENING = 0d;

    //
    // Bruker FID Shim Correction
    //
    public static final String BRUKER_FID_SHIM_CORRECTION = "converter.import.brukerfid.shimcorrection";
    public static final double DEFAULT_BRUKER_FID_SHIM_CORRECTION = -1d;

    //
    // Bruker FID Auto-Phasing
    //
    public static final String BRUKER_FID_AUTO_PHASING = "converter.import.brukerfid.phasing.auto";
    public static final boolean DEFAULT_BRUKER_FID_AUTO_PHASING = true;

    //
    // Bruker FID Reverse Peak Positions
    //
    public static final String BRUKER_FID_REVERSE = "converter.import.brukerfid.reverse";
    public static final boolean DEFAULT_BRUKER_FID_REVERSE = false;

    //
    // Bruker FID Water Suppression
    //
    public static final String BRUKER_FID_WATER_SUPPRESSION = "converter.import.brukerfid.watersuppression";
    public static final boolean DEFAULT_BRUKER_FID_WATER_SUPPRESSION = false;

    //
    // Bruker FID Zero Fill
    //
    public static final String BRUKER_FID_ZERO_FILL = "converter.import.brukerfid.zerofill";
    public static final int DEFAULT_BRUKER_FID_ZERO_FILL = ImportTask.ImportMode.AUTO.getValue();

    //
    // JCAMP FID Baseline Correction Type
    //
    public static final String JCAMP_FID_BCTYPE = "converter.import.jcampfid.bctype";
    public static final String DEFAULT_JCAMP_FID_BCTYPE =
            ImportParameters.BaselineType.CMX_SPLINE.getKey();

    //
    // JCAMP FID Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String JCAMP_FID_BCSETTINGS = "converter.import.jcampfid.bcsettings";
    public static final String DEFAULT_JCAMP_FID_BCSETTINGS =
            "** use hardcoded default **";

    //
    // JCAMP FID Line Broadening
    //
    public static final String JCAMP_FID_LINE_BROADENING = "converter.import.jcampfid.linebroadening";
    public static final double DEFAULT_JCAMP_FID_LINE_BROADENING = 0d;

    //
    // JCAMP FID Shim Correction
    //
    public static final String JCAMP_FID_SHIM_CORRECTION = "converter.import.jcampfid.shimcorrection";
    public static final double DEFAULT_JCAMP_FID_SHIM_CORRECTION = -1d;

    //
    // JCAMP FID Auto-Phasing
    //
    public static final String JCAMP_FID_AUTO_PHASING = "converter.import.jcampfid.phasing.auto";
    public static final boolean DEFAULT_JCAMP_FID_AUTO_PHASING = true;

    //
    // JCAMP FID Water Suppression
    //
    public static final String JCAMP_FID_WATER_SUPPRESSION = "converter.import.jcampfid.watersuppression";
    public static final boolean DEFAULT_JCAMP_FID_WATER_SUPPRESSION = false;

    //
    // JCAMP FID Zero Fill
    //
    public static final String JCAMP_FID_ZERO_FILL = "converter.import.jcampfid.zerofill";
    public static final int DEFAULT_JCAMP_FID_ZERO_FILL = ImportTask.ImportMode.AUTO.getValue();

    //
    // JCAMP (Processed) Baseline Correction Type
    //
    public static final String JCAMP_BCTYPE = "converter.import.jcamp.bctype";
    public static final String DEFAULT_JCAMP_BCTYPE =
            ImportParameters.BaselineType.NONE.getKey();

    //
    // JCAMP (Processed) Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String JCAMP_BCSETTINGS = "converter.import.jcamp.bcsettings";
    public static final String DEFAULT_JCAMP_BCSETTINGS =
            "** use hardcoded default **";

    //
    // JCAMP (Processed) Line Broadening
    //
    public static final String JCAMP_LINE_BROADENING = "converter.import.jcamp.linebroadening";
    public static final double DEFAULT_JCAMP_LINE_BROADENING = 0d;

    //
    // JCAMP (Processed) Shim Correction
    //
    public static final String JCAMP_SHIM_CORRECTION = "converter.import.jcamp.shimcorrection";
    public static final double DEFAULT_JCAMP_SHIM_CORRECTION = -1d;

    //
    // JCAMP (Processed) Auto-Phasing
    //
    public static final String JCAMP_AUTO_PHASING = "converter.import.jcamp.phasing.auto";
    public static final boolean DEFAULT_JCAMP_AUTO_PHASING = false;

    //
    // JCAMP (Processed) Water Suppression
    //
    public static final String JCAMP_WATER_SUPPRESSION = "converter.import.jcamp.watersuppression";
    public static final boolean DEFAULT_JCAMP_WATER_SUPPRESSION = false;

    //
    // JEOL FID Baseline Correction Type
    //
    public static final String JEOL_FID_BCTYPE = "converter.import.jeolfid.bctype";
    public static final String DEFAULT_JEOL_FID_BCTYPE =
            ImportParameters.BaselineType.CMX_SPLINE.getKey();

    //
    // JEOL FID Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String JEOL_FID_BCSETTINGS = "converter.import.jeolfid.bcsettings";
    public static final String DEFAULT_JEOL_FID_BCSETTINGS =
            "** use hardcoded default **";

    //
    // JEOL FID Line Broadening
    //
    public static final String JEOL_FID_LINE_BROADENING = "converter.import.jeolfid.linebroadening";
    public static final double DEFAULT_JEOL_FID_LINE_BROADENING = 0d;

    //
    // JEOL FID Shim Correction
    //
    public static final String JEOL_FID_SHIM_CORRECTION = "converter.import.jeolfid.shimcorrection";
    public static final double DEFAULT_JEOL_FID_SHIM_CORRECTION = -1d;

    //
    // JEOL FID Auto-Phasing
    //
    public static final String JEOL_FID_AUTO_PHASING = "converter.import.jeolfid.phasing.auto";
    public static final boolean DEFAULT_JEOL_FID_AUTO_PHASING = true;

    //
    // JEOL FID Water Suppression
    //
    public static final String JEOL_FID_WATER_SUPPRESSION = "converter.import.jeolfid.watersuppression";
    public static final boolean DEFAULT_JEOL_FID_WATER_SUPPRESSION = false;

    //
    // JEOL FID Zero Fill
    //
    public static final String JEOL_FID_ZERO_FILL = "converter.import.jeolfid.zerofill";
    public static final int DEFAULT_JEOL_FID_ZERO_FILL = ImportTask.ImportMode.AUTO.getValue();

    //
    // JEOL (Processed) Baseline Correction Type
    //
    public static final String JEOL_PROC_BCTYPE = "converter.import.jeolprocessed.bctype";
    public static final String DEFAULT_JEOL_PROC_BCTYPE =
            ImportParameters.BaselineType.NONE.getKey();

    //
    // JEOL (Processed) Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String JEOL_PROC_BCSETTINGS = "converter.import.jeolprocessed.bcsettings";
    public static final String DEFAULT_JEOL_PROC_BCSETTINGS =
            "** use hardcoded default **";

    //
    // JEOL (Processed) Line Broadening
    //
    public static final String JEOL_PROC_LINE_BROADENING = "converter.import.jeolprocessed.linebroadening";
    public static final double DEFAULT_JEOL_PROC_LINE_BROADENING = 0d;

    //
    // JEOL (Processed) Shim Correction
    //
    public static final String JEOL_PROC_SHIM_CORRECTION = "converter.import.jeolprocessed.shimcorrection";
    public static final double DEFAULT_JEOL_PROC_SHIM_CORRECTION = -1d;

    //
    // JEOL (Processed) Auto-Phasing
    //
    public static final String JEOL_PROC_AUTO_PHASING = "converter.import.jeolprocessed.phasing.auto";
    public static final boolean DEFAULT_JEOL_PROC_AUTO_PHASING = false;

    //
    // JEOL (Processed) Water Suppression
    //
    public static final String JEOL_PROC_WATER_SUPPRESSION = "converter.import.jeolprocessed.watersuppression";
    public static final boolean DEFAULT_JEOL_PROC_WATER_SUPPRESSION = false;

    //
    // MNova Baseline Correction Type
    //
    public static final String MNOVA_BCTYPE = "converter.import.mnova.bctype";
    public static final String DEFAULT_MNOVA_BCTYPE =
            ImportParameters.BaselineType.NONE.getKey();

    //
    // MNova Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String MNOVA_BCSETTINGS = "converter.import.mnova.bcsettings";
    public static final String DEFAULT_MNOVA_BCSETTINGS =
            "** use hardcoded default **";

    //
    // MNova Line Broadening
    //
    public static final String MNOVA_LINE_BROADENING = "converter.import.mnova.linebroadening";
    public static final double DEFAULT_MNOVA_LINE_BROADENING = 0d;

    //
    // MNova Shim Correction
    //
    public static final String MNOVA_SHIM_CORRECTION = "converter.import.mnova.shimcorrection";
    public static final double DEFAULT_MNOVA_SHIM_CORRECTION = -1d;

    //
    // MNova Auto-Phasing
    //
    public static final String MNOVA_AUTO_PHASING = "converter.import.mnova.phasing.auto";
    public static final boolean DEFAULT_MNOVA_AUTO_PHASING = false;

    //
    // MNova Water Suppression
    //
    public static final String MNOVA_WATER_SUPPRESSION = "converter.import.mnova.watersuppression";
    public static final boolean DEFAULT_MNOVA_WATER_SUPPRESSION = false;

    //
    // NMRPipe FID Baseline Correction Type
    //
    public static final String NMRPIPE_FID_BCTYPE = "converter.import.nmrpipefid.bctype";
    public static final String DEFAULT_NMRPIPE_FID_BCTYPE =
            ImportParameters.BaselineType.CMX_SPLINE.getKey();

    //
    // NMRPipe FID Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String NMRPIPE_FID_BCSETTINGS = "converter.import.nmrpipefid.bcsettings";
    public static final String DEFAULT_NMRPIPE_FID_BCSETTINGS =
            "** use hardcoded default **";

    //
    // NMRPipe FID Line Broadening
    //
    public static final String NMRPIPE_FID_LINE_BROADENING = "converter.import.nmrpipefid.linebroadening";
    public static final double DEFAULT_NMRPIPE_FID_LINE_BROADENING = 0d;

    //
    // NMRPipe FID Shim Correction
    //
    public static final String NMRPIPE_FID_SHIM_CORRECTION = "converter.import.nmrpipefid.shimcorrection";
    public static final double DEFAULT_NMRPIPE_FID_SHIM_CORRECTION = -1d;

    //
    // NMRPipe FID Auto-Phasing
    //
    public static final String NMRPIPE_FID_AUTO_PHASING = "converter.import.nmrpipefid.phasing.auto";
    public static final boolean DEFAULT_NMRPIPE_FID_AUTO_PHASING = true;

    //
    // NMRPipe FID Water Suppression
    //
    public static final String NMRPIPE_FID_WATER_SUPPRESSION = "converter.import.nmrpipefid.watersuppression";
    public static final boolean DEFAULT_NMRPIPE_FID_WATER_SUPPRESSION = false;

    //
    // NMRPipe FID Zero Fill
    //
    public static final String NMRPIPE_FID_ZERO_FILL = "converter.import.nmrpipefid.zerofill";
    public static final int DEFAULT_NMRPIPE_FID_ZERO_FILL = ImportTask.ImportMode.AUTO.getValue();

    //
    // NMRPipe (Processed) Baseline Correction Type
    //
    public static final String NMRPIPE_FT_BCTYPE = "converter.import.nmrpipeft.bctype";
    public static final String DEFAULT_NMRPIPE_FT_BCTYPE =
            ImportParameters.BaselineType.NONE.getKey();

    //
    // NMRPipe (Processed) Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String NMRPIPE_FT_BCSETTINGS = "converter.import.nmrpipeft.bcsettings";
    public static final String DEFAULT_NMRPIPE_FT_BCSETTINGS =
            "** use hardcoded default **";

    //
    // NMRPipe (Processed) Line Broadening
    //
    public static final String NMRPIPE_FT_LINE_BROADENING = "converter.import.nmrpipeft.linebroadening";
    public static final double DEFAULT_NMRPIPE_FT_LINE_BROADENING = 0d;

    //
    // NMRPipe (Processed) Shim Correction
    //
    public static final String NMRPIPE_FT_SHIM_CORRECTION = "converter.import.nmrpipeft.shimcorrection";
    public static final double DEFAULT_NMRPIPE_FT_SHIM_CORRECTION = -1d;

    //
    // NMRPipe (Processed) Auto-Phasing
    //
    public static final String NMRPIPE_FT_AUTO_PHASING = "converter.import.nmrpipeft.phasing.auto";
    public static final boolean DEFAULT_NMRPIPE_FT_AUTO_PHASING = false;

    //
    // NMRPipe (Processed) Water Suppression
    //
    public static final String NMRPIPE_FT_WATER_SUPPRESSION = "converter.import.nmrpipeft.watersuppression";
    public static final boolean DEFAULT_NMRPIPE_FT_WATER_SUPPRESSION = false;

    // Varian Phase File (Processed) only takes the following parameters.

    //
    // Varian Phase File Line Broadening
    //
    public static final String AGILENT_PF_LINE_BROADENING = "converter.import.varianphasefile.linebroadening";
    public static final double DEFAULT_AGILENT_PF_LINE_BROADENING = 0d;

    //
    // Varian Phase File Shim Correction
    //
    public static final String AGILENT_PF_SHIM_CORRECTION = "converter.import.varianphasefile.shimcorrection";
    public static final double DEFAULT_AGILENT_PF_SHIM_CORRECTION = -1d;

    //
    // Varian Phase File Auto-Phasing
    //
    public static final String AGILENT_PF_AUTO_PHASING = "converter.import.varianphasefile.phasing.auto";
    public static final boolean DEFAULT_AGILENT_PF_AUTO_PHASING = false;

    //
    // Varian Phase Filee Baseline Correction Type
    //
    public static final String AGILENT_PF_BCTYPE = "converter.import.varianphasefile.bctype";
    public static final String DEFAULT_AGILENT_PF_BCTYPE =
            ImportParameters.BaselineType.NONE.getKey();

    //
    // Varian Phase File Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String AGILENT_PF_BCSETTINGS = "converter.import.varianphasefile.bcsettings";
    public static final String DEFAULT_AGILENT_PF_BCSETTINGS =
            "** use hardcoded default **";

    //
    // Varian Phase File Water Suppression
    //
    public static final String AGILENT_PF_WATER_SUPPRESSION = "converter.import.varianphasefile.watersuppression";
    public static final boolean DEFAULT_AGILENT_PF_WATER_SUPPRESSION = false;

    //
    // Varian FID Baseline Correction Type
    //
    public static final String AGILENT_FID_BCTYPE = "converter.import.varianfid.bctype";
    public static final String DEFAULT_AGILENT_FID_BCTYPE =
            ImportParameters.BaselineType.CMX_SPLINE.getKey();

    //
    // Varian FID Baseline Correction Settings
    // TODO: Remove placeholder when necessary
    //
    public static final String AGILENT_FID_BCSETTINGS = "converter.import.varianfid.bcsettings";
    public static final String DEFAULT_AGILENT_FID_BCSETTINGS =
            "** use hardcoded default **";

    //
    // Varian FID Line Broadening
    //
    public static final String AGILENT_FID_LINE_BROADENING = "converter.import.varianfid.linebroadening";
    public static final double DEFAULT_AGILENT_FID_LINE_BROADENING = 0d;

    //
    // Varian FID Shim Correction
    //
    public static final String AGILENT_FID_SHIM_CORRECTION = "converter.import.varianfid.shimcorrection";
    public static final double DEFAULT_AGILENT_FID_SHIM_CORRECTION = -1d;

    //
    // Varian FID Auto-Phasing
    //
    public static final String AGILENT_FID_AUTO_PHASING = "converter.import.varianfid.phasing.auto";
    public static final boolean DEFAULT_AGILENT_FID_AUTO_PHASING = false;

    //
    // Varian FID Step 2 Phase Correction
    //
    public static final String AGILENT_FID_PHASE_CORRECT_VNMR = "converter.import.varianfid.phasing.vnmr";
    public static final boolean DEFAULT_AGILENT_FID_PHASE_CORRECT_VNMR = true;

    //
    // Varian FID Water Suppression
    //
    public static final String AGILENT_FID_WATER_SUPPRESSION = "converter.import.varianfid.watersuppression";
    public static final boolean DEFAULT_AGILENT_FID_WATER_SUPPRESSION = false;

    //
    // Varian FID Zero Fill
    //
    public static final String AGILENT_FID_ZERO_FILL = "converter.import.varianfid.zerofill";
    public static final int DEFAULT_AGILENT_FID_ZERO_FILL = ImportTask.ImportMode.AUTO.getValue();

    //
    // Register any preferences here that are good candidates for completely
    // hiding in the preferences UI.
    //
    public static final String[] getHiddenPrefs() {
        return new String[]{
                    AGILENT_PF_BCTYPE,
            AGILENT_PF_BCSETTINGS,
            AGILENT_PF_LINE_BROADENING,
            AGILENT_PF_SHIM_CORRECTION,
            AGILENT_PF_AUTO_PHASING,
            AGILENT_PF_WATER_SUPPRESSION,
            AGILENT_FID_BCTYPE,
            AGILENT_FID_BCSETTINGS,
            AGILENT_FID_LINE_BROADENING,
            AGILENT_FID_SHIM_CORRECTION,
            AGILENT_FID_AUTO_PHASING,
            AGILENT_FID_PHASE_CORRECT_VNMR,
            AGILENT_FID_WATER_SUPPRESSION,
            AGILENT_FID_ZERO_FILL,
            BRUKER_1R_BCTYPE,
            BRUKER_1R_BCSETTINGS,
            BRUKER_1R_WATER_SUPPRESSION,
            BRUKER_1R_LINE_BROADENING,
            BRUKER_1R_SHIM_CORRECTION,
            BRUKER_1R_AUTO_PHASING,
            BRUKER_FID_BCTYPE,
            BRUKER_FID_BCSETTINGS,
            BRUKER_FID_LINE_BROADENING,
            BRUKER_FID_SHIM_CORRECTION,
            BRUKER_FID_AUTO_PHASING,
            BRUKER_FID_REVERSE,
            BRUKER_FID_WATER_SUPPRESSION,
            BRUKER_FID_ZERO_FILL,
            JCAMP_FID_BCTYPE,
            JCAMP_FID_BCSETTINGS,
            JCAMP_FID_LINE_BROADENING,
            JCAMP_FID_SHIM_CORRECTION,
            JCAMP_FID_AUTO_PHASING,
            JCAMP_FID_WATER_SUPPRESSION,
            JCAMP_FID_ZERO_FILL,
            JCAMP_BCTYPE,
            JCAMP_BCSETTINGS,
            JCAMP_LINE_BROADENING,
            JCAMP_SHIM_CORRECTION,
            JCAMP_AUTO_PHASING,
            JCAMP_WATER_SUPPRESSION,
            JEOL_FID_BCTYPE,
            JEOL_FID_BCSETTINGS,
            JEOL_FID_LINE_BROADENING,
            JEOL_FID_SHIM_CORRECTION,
            JEOL_FID_AUTO_PHASING,
            JEOL_FID_WATER_SUPPRESSION,
            JEOL_FID_ZERO_FILL,
            JEOL_PROC_BCTYPE,
            JEOL_PROC_BCSETTINGS,
            JEOL_PROC_LINE_BROADENING,
            JEOL_PROC_SHIM_CORRECTION,
            JEOL_PROC_AUTO_PHASING,
            JEOL_PROC_WATER_SUPPRESSION,
            NMRPIPE_FID_BCTYPE,
            NMRPIPE_FID_BCSETTINGS,
            NMRPIPE_FID_LINE_BROADENING,
            NMRPIPE_FID_SHIM_CORRECTION,
            NMRPIPE_FID_AUTO_PHASING,
            NMRPIPE_FID_WATER_SUPPRESSION,
            NMRPIPE_FID_ZERO_FILL,
            NMRPIPE_FT_BCTYPE,
            NMRPIPE_FT_BCSETTINGS,
            NMRPIPE_FT_LINE_BROADENING,
            NMRPIPE_FT_SHIM_CORRECTION,
            NMRPIPE_FT_AUTO_PHASING,
            NMRPIPE_FT_WATER_SUPPRESSION,
            MNOVA_BCTYPE,
            MNOVA_BCSETTINGS,
            MNOVA_LINE_BROADENING,
            MNOVA_SHIM_CORRECTION,
            MNOVA_AUTO_PHASING,
            MNOVA_WATER_SUPPRESSION
        };
    }

    /**
     * Unconstructible.
     *
     */
    private ImportDefaults() {
        throw new UnsupportedOperationException();
    }
}
