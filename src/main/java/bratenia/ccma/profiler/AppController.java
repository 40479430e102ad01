package bratenia.ccma.profiler;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * The Profiler module's host.
 */
public class AppController extends CommandHost
{
    /** Must be called on the FX thread. */
    public AppController()
    {
        super(FeatureFlags.PROFILER);
        setContent(new BorderPane());
    }
}
