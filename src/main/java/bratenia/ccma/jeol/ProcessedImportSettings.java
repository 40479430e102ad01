/*
 * Supplies import parameters for processed JEOL data: defaults built from constants, values read
 * from Prefs under converter.import.jeolprocessed keys, and saving parameters under those same
 * keys. Unlike the FID settings, no zero-fill value is stored or read; both createDefaults and
 * loadSettings pass the AUTO import mode's value as the fifth argument. getInstance creates the
 * single instance on first call and reuses it afterwards.
 */
package bratenia.ccma.jeol;

import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.ImportDefaults;
import bratenia.ccma.core.converter.imports.ImportParameters;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.converter.imports.formats.ImportSettings;
import bratenia.ccma.core.converter.imports.formats.ImportTask;
import bratenia.ccma.core.spectrum.baseline.spline.BaselineSettings;

class ProcessedImportSettings extends ImportSettings {

	private static ProcessedImportSettings instance;

	private ProcessedImportSettings() {
	}

	static ImportSettings getInstance() {
		if (instance == null) {
			instance = new ProcessedImportSettings();
		}
		return instance;
	}

	/**
	 * Defaults turn auto phasing off, use -1 as shim correction, and build the baseline correction
	 * from the type name alone, with no extra settings map.
	 */
	@Override
	public ImportParameters createDefaults() {
		final int zeroFill = 0;
		final double startPoint = 0;
		final BaselineType baseLineType = BaselineType.fromName(ImportDefaults.DEFAULT_JEOL_PROC_BCTYPE);
		final BaselineCorrection baselineCorrection = new BaselineCorrection(baseLineType);
		final double shimCorrection = -1;
		final boolean waterSuppression = false;

		final boolean autoPhasing = false;
		final ImportTask.ImportMode importMode = ImportTask.ImportMode.AUTO;

		return new ImportParameters(getSampleSetup(false), getReferenceSetup(false), getSolventSetup(false),
				getAcquisitionSetup(false),
				importMode.getValue(), autoPhasing, baselineCorrection, shimCorrection, zeroFill, waterSuppression,
				null);
	}

	@Override
	public ImportParameters loadSettings() {
		final boolean waterSuppression = Prefs.getBoolean("converter.import.jeolprocessed.watersuppression");
		final double startPoint = Prefs.getDouble("converter.import.jeolprocessed.linebroadening");
		final BaselineCorrection baseLineCorrection =
			loadBaselineCorrection("converter.import.jeolprocessed.bctype", "converter.import.jeolprocessed.bcsettings");
		final double shimCorrection = Prefs.getDouble("converter.import.jeolprocessed.shimcorrection");
		final boolean autoPhasing = Prefs.getBoolean("converter.import.jeolprocessed.phasing.auto");

		// The import mode is fixed to AUTO here as well rather than read from Prefs.
		final ImportTask.ImportMode importMode = ImportTask.ImportMode.AUTO;
		return new ImportParameters(getSampleSetup(true), getReferenceSetup(true), getSolventSetup(true),
			getAcquisitionSetup(true), importMode.getValue(), autoPhasing,
			baseLineCorrection, shimCorrection, startPoint, waterSuppression, null);
	}

	@Override
	public void saveSettings(ImportParameters params) {
		// The base class saves first; watersuppression, linebroadening, bctype, shimcorrection and
		// phasing.auto are then written, matching the keys loadSettings reads.
		super.saveSettings(params);
		Prefs.setBoolean("converter.import.jeolprocessed.watersuppression", params.isWaterSuppression());
		Prefs.setDouble("converter.import.jeolprocessed.linebroadening", params.getLineBroadening());
		Prefs.set("converter.import.jeolprocessed.bctype", params.getBaselineCorrection().getType().getKey());
		final String bcSettings = BaselineSettings.settingsToString(params.getBaselineCorrection().getSettings());
		// An empty settings string is skipped, leaving any earlier bcsettings value for
		// loadSettings to pick up.
		if (!bcSettings.isEmpty()) {
			Prefs.set("converter.import.jeolprocessed.bcsettings", bcSettings);
		}
		Prefs.setDouble("converter.import.jeolprocessed.shimcorrection", params.getShimCorrection());
		Prefs.setBoolean("converter.import.jeolprocessed.phasing.auto", params.isAutoPhasing());
	}

}
