package bratenia.ccma.prefman;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.PrefOptions;
import bratenia.ccma.prefs.PrefMode;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import javafx.scene.layout.BorderPane;

/**
 * The Preferences module's host. One runs at a time: a second launch hands its mode to this one.
 */
public class PrefManHost extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);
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

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
