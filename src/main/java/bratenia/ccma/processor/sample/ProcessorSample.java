/*
 * Opens the sample file "processor.cnx" from the sample dialog: the factory wraps the dialog's
 * property map in CnxOptions and hands it, with the command host, to the Sample base class.
 */
package bratenia.ccma.processor.sample;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.core.app.sample.Sample;
import bratenia.ccma.core.ui.dialog.welcome.SampleDialog;
import bratenia.ccma.dialogs.UiStrings;

import java.util.Map;

/**
 * The Processor's sample: a CNX file.
 */
public final class ProcessorSample extends Sample
{
    /** Opens the sample in a module. */
    public static final SampleDialog.Factory sampleFactory = new SampleDialog.Factory(
        UiStrings.openSampleFileActionName$, "processor.cnx", "")
    {
        @Override
        protected Sample createSample(CommandHost host, Map props)
        {
            // Each call makes a new sample from the map it is given.
            return new ProcessorSample(host, new CnxOptions(props));
        }
    };

    /**
     * Private, so the factory is the only way to create one.
     */
    private ProcessorSample(CommandHost host, CnxOptions options)
    {
        super(host, options);
    }
}
