package bratenia.ccma.prefman;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.PrefOptions;
import bratenia.ccma.prefs.PrefMode;

import javafx.scene.layout.BorderPane;

/**
 * The Preferences module's host. One runs at a time: a second launch hands its mode to this one.
 */
public class PrefManHost extends CommandHost
{
    private PrefMode prefMode = PrefMode.GENERAL;

    /** Must be called on the FX thread. */
    public PrefManHost()
    {
        super(FeatureFlags.PREFMAN);
        setContent(new BorderPane());
    }

    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        setPrefMode(((PrefOptions) context).getPrefMode());
    }

    /** @param prefMode the preferences to show. */
    public void setPrefMode(PrefMode prefMode)
    {
        this.prefMode = prefMode;
    }

    /** @return true: only one Preferences window runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }
}
