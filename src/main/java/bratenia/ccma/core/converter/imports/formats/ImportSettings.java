package bratenia.ccma.core.converter.imports.formats;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.ImportDefaults;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.PhValue;
import bratenia.ccma.chemistry.SampleTypes;
import bratenia.ccma.core.conversion.input.formats.SpectrumFile;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.ImportParameters.AcquisitionSetup;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.converter.imports.ImportParameters.ReferenceSetup;
import bratenia.ccma.core.converter.imports.ImportParameters.SampleSetup;
import bratenia.ccma.core.converter.imports.ImportParameters.SolventSetup;
import bratenia.ccma.core.spectrum.baseline.spline.BaselineSettings;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * The import settings of one kind of spectrometer file: their defaults, and the user's settings as kept in the
 * preferences. The settings that every kind shares (the sample's pH and its reference) are kept here; a subclass
 * keeps its own.
 */
public abstract class ImportSettings {

    /** @return the settings that the import starts with */
    public abstract ImportParameters createDefaults();

    /** @return the settings kept in the preferences */
    public abstract ImportParameters loadSettings();

    /**
     * Keeps the shared settings in the preferences; a subclass keeps its own after calling this.
     *
     * @param params the settings to keep
     */
    public void saveSettings(ImportParameters params) {
        // The reference's sample type is kept by its id. getReferenceSetup turns it back with
        // SampleTypes.fromId, so the two must use the same ids.
        Prefs.setInt(ImportDefaults.CSI, SampleTypes.getId(params.getReferenceSetup().getSampleType()));
        Prefs.setDouble(ImportDefaults.CSI_CONC, params.getReferenceSetup().getConcentration().getValue());
        // Only the numeric pH is kept. getSampleSetup reads a value below PhValue.MINIMUM back as
        // no pH known and gives PhValue.DEFAULT.
        Prefs.setDouble(ImportDefaults.PH, params.getSampleSetup().getPh().getValue());
        Prefs.setDouble(ImportDefaults.PH_UNCERTAINTY, params.getSampleSetup().getPhUncertainty());
    }

    /**
     * @param saved true for the setting kept in the preferences, false for the default
     * @return the sample's pH and its uncertainty; a pH below the valid range means none is known, and gives the
     *    default pH
     */
    protected SampleSetup getSampleSetup(boolean saved) {
        final double ph = saved ? Prefs.getDouble(ImportDefaults.PH) : ImportDefaults.DEFAULT_PH;
        final double uncertainty = saved ? Prefs.getDouble(ImportDefaults.PH_UNCERTAINTY)
            : ImportDefaults.DEFAULT_PH_UNCERTAINTY;
        // A pH under the minimum stands for none and becomes the default pH. A negative
        // uncertainty is raised to 0, so a kept -0.2 reads back as 0.
        return new SampleSetup(ph < PhValue.MINIMUM.getValue() ? PhValue.DEFAULT : new PhValue(ph),
            Math.max(0d, uncertainty));
    }

    /**
     * @param saved true for the setting kept in the preferences, false for the default
     * @return the sample's chemical shift indicator and its concentration
     */
    protected ReferenceSetup getReferenceSetup(boolean saved) {
        final int csi = saved ? Prefs.getInt(ImportDefaults.CSI) : ImportDefaults.DEFAULT_CSI;
        final double concentration = saved ? Prefs.getDouble(ImportDefaults.CSI_CONC) : ImportDefaults.DEFAULT_CSI_CONC;
        return new ReferenceSetup(SampleTypes.fromId(csi), Concentration.of(concentration));
    }

    /**
     * @param saved true for the setting kept in the preferences, false for the default; the solvent is not kept
     * @return the solvent taken where a file names none
     */
    protected SolventSetup getSolventSetup(boolean saved) {
        return new SolventSetup(SpectrumFile.DEFAULT_SOLVENT);
    }

    /**
     * @param saved true for the setting kept in the preferences, false for the default; the time is not kept
     * @return the acquisition time taken where a file records none: unknown
     */
    protected AcquisitionSetup getAcquisitionSetup(boolean saved) {
        // -1 means the time is unknown. The import uses this only when the file records no time of
        // its own, and then logs no acquisition date.
        return new AcquisitionSetup(-1L);
    }

    /**
     * @param typeKey the preference that keeps the baseline correction's type
     * @param settingsKey the preference that keeps its settings
     * @return the baseline correction kept in the preferences; a type whose settings are not kept gets its default
     *    settings
     */
    protected BaselineCorrection loadBaselineCorrection(String typeKey, String settingsKey) {
        final BaselineType type = BaselineType.fromName(Prefs.getString(typeKey));
        Map<String, Double> settings = BaselineSettings.settingsFromString(Prefs.getString(settingsKey));
        // A CMX_SPLINE correction with no kept settings gets one setting, the default number of
        // breakpoint windows. Every other type keeps the map as read, even when it is empty.
        if (settings.isEmpty() && type == BaselineType.CMX_SPLINE) {
            settings = ImmutableMap.of(BaselineSettings.NUM_BP_WINDOWS_KEY, (double) BaselineSettings.NUM_BP_WINDOWS);
        }
        return new BaselineCorrection(type, settings);
    }
}
