package bratenia.ccma.mnova.reader;

import bratenia.ccma.core.conversion.input.formats.ImportTask;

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
    protected void addTasks()
    {
        addPhasingStep(  );
        addBaselineStep(  );
        addLineBroadeningStep  (  );
        addShimCorrectionStep(  );
        addWaterSuppressionStep  (  );
    }
}
