package bratenia.ccma.refeditor;

import bratenia.ccma.app.ui.base.BaseWindow;
import bratenia.ccma.application.FeatureFlags;

import javafx.scene.layout.BorderPane;

/**
 * Main window of the Reference Editor: the scrolled form of the compound's metadata over the module's actions. Its title
 * names the metadata file and marks unsaved changes.
 */
public final class RefEditorWindow extends BaseWindow
{
    private final MetaCompoundForm form;

    /** @param host the Reference Editor. */
    public RefEditorWindow(RefEditorHost host)
    {
        super(FeatureFlags.REFEDITOR, host.getLicenseState(), null);
        form = new MetaCompoundForm(host);
        getContentHolder().setContent(form);
        // the actions stay in view below the scrolled form
        getChildren().setAll(new BorderPane(getContentHolder(), null, null, host.getBottomPane(), null));
    }

    /** @return the form of the compound's metadata. */
    public MetaCompoundForm getForm()
    {
        return form;
    }

    @Override
    public void dispose()
    {
        form.dispose();
        super.dispose();
    }
}
