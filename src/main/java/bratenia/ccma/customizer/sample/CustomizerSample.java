/*
 * Registers a factory that the sample dialog uses to open the file customizer.xcpd as a sample.
 * Each sample is built from the command host and CompoundOptions made from the given properties.
 * The constructor is private, so only this factory creates them.
 */
package bratenia.ccma.customizer.sample;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.core.app.sample.Sample;
import bratenia.ccma.core.ui.dialog.welcome.SampleDialog;
import bratenia.ccma.dialogs.UiStrings;

import java.util.Map;

/**
 * The Compound Builder's sample: a compound file.
 */
public final class CustomizerSample extends Sample
{
    /** Opens the sample in a module. */
    public static final SampleDialog.Factory sampleFactory = new SampleDialog.Factory(
        UiStrings.openSampleFileActionName$, "customizer.xcpd", "")
    {
        @Override
        protected Sample createSample(CommandHost host, Map props)
        {
            return new CustomizerSample(host, new CompoundOptions(props));
        }
    };

    private CustomizerSample(CommandHost host, CompoundOptions options)
    {
        super(host, options);
    }
}
