package bratenia.ccma.jeol;

import bratenia.ccma.core.converter.imports.formats.ImportTask;

/**
 * Import JEOL processed files and do various transformations on them to get them into the database
 */
final class ProcessedImportTask extends ImportTask {

	ProcessedImportTask() {
		super(ProcessedImportSettings.getInstance());
		initialize();
	}

	@Override
	protected void buildSteps() {
		addLoadStep();
		addTransformStep();
		addPhaseStep();
		addBaselineStep();
		// Same steps as the FID import, but without the final water suppression step.
		addShimStep();
	}
}
