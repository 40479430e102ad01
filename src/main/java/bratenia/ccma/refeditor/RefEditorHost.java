package bratenia.ccma.refeditor;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * The Reference Editor module's host.
 */
public class RefEditorHost extends CommandHost
{
    /** Must be called on the FX thread. */
    public RefEditorHost()
    {
        super(FeatureFlags.REFEDITOR);
        setContent(new BorderPane());
    }
}
