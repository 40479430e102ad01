package bratenia.ccma.simulator;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * The Spin Simulator module's host.
 */
public class SimulatorHost extends CommandHost
{
    /** Must be called on the FX thread. */
    public SimulatorHost()
    {
        super(FeatureFlags.SIMULATOR);
        setContent(new BorderPane());
    }
}
