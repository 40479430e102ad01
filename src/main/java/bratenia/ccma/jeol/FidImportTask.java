package bratenia.ccma.jeol;

import bratenia.ccma.core.converter.imports.formats.ImportTask;

/**
 * Import JEOL FID files and do various transformations on them to get them into the database
 *
 */
final class FidImportTask extends ImportTask {

	FidImportTask() {
		super(FidImportSettings.getInstance());
		initialize();
	}

	@Override
	protected void buildSteps() {
		addLoadStep();
		addTransformStep();
		addPhaseStep();
		addBaselineStep();
		addShimStep();
		// Water suppression is added last, after shimming; the processed-file import leaves it
		// out.
		addWaterSuppressionStep();
	}
}
