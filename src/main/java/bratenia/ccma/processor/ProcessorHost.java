package bratenia.ccma.processor;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import javafx.scene.layout.BorderPane;

/**
 * The Processor module's host.
 */
public class ProcessorHost extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);

    /** Must be called on the FX thread. */
    public ProcessorHost()
    {
        super(FeatureFlags.PROCESSOR);
        setContent(new BorderPane());
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
