package bratenia.ccma.customizer;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * The Compound Builder module's host: one compound document.
 */
public class Document extends CommandHost
{
    /** Must be called on the FX thread. */
    public Document()
    {
        super(FeatureFlags.CUSTOMIZER);
        setContent(new BorderPane());
    }
}
