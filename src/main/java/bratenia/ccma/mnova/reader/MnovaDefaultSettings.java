/*
 * Default import task tied to the shared settings singleton; its buildSteps adds phase, baseline,
 * line-broadening, shim and water-suppression steps in that order.
 */
package bratenia.ccma.mnova.reader;

import bratenia.ccma.core.converter.imports.formats.ImportTask;

/**
 * Import tasks for Mnova
 */
final class MnovaDefaultSettings extends ImportTask
{
    MnovaDefaultSettings()
    {
        super(MnovaImportSettings.getInstance());
        initialize();
    }

    @Override
    protected void buildSteps()
    {
        addPhaseStep(  );
        addBaselineStep(  );
        addLineBroadeningStep  (  );
        addShimStep(  );
        addWaterSuppressionStep  (  );
    }
}
