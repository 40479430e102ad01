package bratenia.ccma.processor;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * The Processor module's host.
 */
public class ProcessorHost extends CommandHost
{
    /** Must be called on the FX thread. */
    public ProcessorHost()
    {
        super(FeatureFlags.PROCESSOR);
        setContent(new BorderPane());
    }
}
