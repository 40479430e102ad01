package bratenia.ccma.customizer;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import javafx.scene.layout.BorderPane;

/**
 * The Compound Builder module's host: one compound document.
 */
public class Document extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);

    /** Must be called on the FX thread. */
    public Document()
    {
        super(FeatureFlags.CUSTOMIZER);
        setContent(new BorderPane());
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
