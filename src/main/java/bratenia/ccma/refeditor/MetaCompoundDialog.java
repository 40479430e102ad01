package bratenia.ccma.refeditor;

import bratenia.ccma.app.ui.base.DialogBase;
import bratenia.utils.command.Command;

/**
 * Asks whether to save the unsaved changes of the edited metadata before it is replaced; started from the New
 * action, it then starts a new compound.
 */
public final class MetaCompoundDialog extends DialogBase
{
    private final RefEditorHost host;

    /**
     * @param host the Reference Editor.
     * @param isFromMenu true to start a new compound once the changes are saved or discarded.
     */
    public MetaCompoundDialog(RefEditorHost host, boolean isFromMenu)
    {
        super(host, isFromMenu);
        this.host = host;
    }

    @Override
    protected void resetLicense()
    {
        host.getLicenseState().reset();
        host.getLicenseState().setDocumentFile(RefEditorHost.untitled());
    }

    @Override
    protected boolean isClosable()
    {
        return true;
    }

    @Override
    protected Command createSaveCommand()
    {
        return new SaveMetaCompoundChooser(host, false);
    }
}
