package bratenia.ccma.simulator;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import javafx.scene.layout.BorderPane;

/**
 * The Spin Simulator module's host.
 */
public class SimulatorHost extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);

    /** Must be called on the FX thread. */
    public SimulatorHost()
    {
        super(FeatureFlags.SIMULATOR);
        setContent(new BorderPane());
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
