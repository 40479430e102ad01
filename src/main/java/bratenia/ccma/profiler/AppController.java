package bratenia.ccma.profiler;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import javafx.scene.layout.BorderPane;

/**
 * The Profiler module's host.
 */
public class AppController extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);

    /** Must be called on the FX thread. */
    public AppController()
    {
        super(FeatureFlags.PROFILER);
        setContent(new BorderPane());
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
