package bratenia.ccma.refeditor;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;

import javafx.scene.layout.BorderPane;

/**
 * The Reference Editor module's host.
 */
public class RefEditorHost extends HelpHost
{
    private final HelpActions helpActions = new HelpActions(this);

    /** Must be called on the FX thread. */
    public RefEditorHost()
    {
        super(FeatureFlags.REFEDITOR);
        setContent(new BorderPane());
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }
}
