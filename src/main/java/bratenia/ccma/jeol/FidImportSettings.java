/*
 * Supplies FID import parameters in three ways: fixed defaults from ImportDefaults, values read
 * back from Prefs, and writing chosen parameters to Prefs. loadSettings and saveSettings use the
 * same converter.import.jeolfid keys, so what saveSettings stores is what loadSettings returns
 * next time. The set-up objects come from the ImportSettings base, with false for defaults and
 * true for stored values.
 */
package bratenia.ccma.jeol;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.ImportDefaults;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.converter.imports.formats.ImportSettings;
import bratenia.ccma.core.spectrum.baseline.spline.BaselineSettings;

import com.google.common.collect.ImmutableMap;

/**
 * Import parameters specific to JEOL FID files. Subclass of generic NMR import parameters, with some extra stuff
 * specific to JEOL FID files.
 *
 */
class FidImportSettings extends ImportSettings {

	private static FidImportSettings instance;

	private FidImportSettings() {
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	static ImportSettings getInstance() {
		if (instance == null) {
			instance = new FidImportSettings();
		}
		return instance;
	}

	/**
	 * Defaults turn auto phasing on and use -1 as shim correction; the baseline correction carries
	 * one setting, the spline window count under spline.num.bp.windows.
	 */
	@Override
	public ImportParameters createDefaults() {
		final int zeroFill = ImportDefaults.DEFAULT_JEOL_FID_ZERO_FILL;
		final int startPoint = 0;
		final double endPPM = 0;
		final BaselineType baseLineType = BaselineType.fromName(ImportDefaults.DEFAULT_JEOL_FID_BCTYPE);
		final BaselineCorrection baselineCorrection =
			new BaselineCorrection(baseLineType, ImmutableMap.of("spline.num.bp.windows",
				BaselineSettings.NUM_BP_WINDOWS));
		final double shimCorrection = -1;
		final boolean waterSuppression = false;

		return new ImportParameters(getSampleSetup(false), getReferenceSetup(false), getSolventSetup(false),
				getAcquisitionSetup(false),
				zeroFill, true, baselineCorrection, shimCorrection, startPoint,
				waterSuppression, null);
	}

	@Override
	public ImportParameters loadSettings() {
		final int zeroFill = Prefs.getInt("converter.import.jeolfid.zerofill");
		final boolean waterSuppression = Prefs.getBoolean("converter.import.jeolfid.watersuppression");
		// Each key read here is written by saveSettings below; the base class's
		// loadBaselineCorrection combines the stored baseline type with its settings string.
		final double startPoint = Prefs.getDouble("converter.import.jeolfid.linebroadening");
		final BaselineCorrection baseLineCorrection =
			loadBaselineCorrection("converter.import.jeolfid.bctype", "converter.import.jeolfid.bcsettings");
		final double shimCorrection = Prefs.getDouble("converter.import.jeolfid.shimcorrection");
		final boolean autoPhasing = Prefs.getBoolean("converter.import.jeolfid.phasing.auto");
		return new ImportParameters(getSampleSetup(true), getReferenceSetup(true), getSolventSetup(true),
				getAcquisitionSetup(true),
				zeroFill, autoPhasing, baseLineCorrection, shimCorrection,
				startPoint, waterSuppression, null);
	}

	@Override
	public void saveSettings(ImportParameters params) {
		// The base class saves its own part first; the keys below then hold the JEOL FID values.
		super.saveSettings(params);
		Prefs.setInt("converter.import.jeolfid.zerofill", params.getZeroFill());
		Prefs.setBoolean("converter.import.jeolfid.watersuppression", params.isWaterSuppression());
		Prefs.setDouble("converter.import.jeolfid.linebroadening", params.getLineBroadening());
		Prefs.set("converter.import.jeolfid.bctype", params.getBaselineCorrection().getType().getKey());
		final String bcSettings = BaselineSettings.settingsToString(params.getBaselineCorrection().getSettings());
		// An empty settings string is not written, so a previously saved bcsettings value stays in
		// Prefs and loadSettings will still read it.
		if (!bcSettings.isEmpty()) {
			Prefs.set("converter.import.jeolfid.bcsettings", bcSettings);
		}
		Prefs.setDouble("converter.import.jeolfid.shimcorrection", params.getShimCorrection());
		Prefs.setBoolean("converter.import.jeolfid.phasing.auto", params.isAutoPhasing());
	}

}
