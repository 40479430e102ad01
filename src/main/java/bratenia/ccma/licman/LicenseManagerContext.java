package bratenia.ccma.licman;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * The Licence Manager module's host. One runs at a time.
 */
public class LicenseManagerContext extends CommandHost
{
    /** Must be called on the FX thread. */
    public LicenseManagerContext()
    {
        super(FeatureFlags.LICMAN);
        setContent(new BorderPane());
    }

    /** @return true: only one Licence Manager window runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }
}
