package bratenia.ccma.profiler.workspace.sample.cnx;

import bratenia.ccma.application.options.RefEditorOptions;
import bratenia.ccma.core.app.sample.Sample;
import bratenia.ccma.profiler.AppController;

/**
 * The Profiler's sample: a CNX file.
 */
public final class CnxSample extends Sample
{
    /**
     * @param controller the Profiler that opens the sample.
     * @param options the options that name the sample file.
     */
    public CnxSample(AppController controller, RefEditorOptions options)
    {
        super(controller, options);
    }
}
