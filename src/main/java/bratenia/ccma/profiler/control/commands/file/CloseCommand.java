package bratenia.ccma.profiler.control.commands.file;

import bratenia.ccma.app.ui.base.DialogBase;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.utils.command.Command;

/**
 * Closes the document of a CNX window, once the user chose to save or discard its unsaved changes. Asked only, it
 * leaves the document for the caller to replace.
 */
public final class CloseCommand extends DialogBase
{
    private final DialogOwner window;

    /**
     * @param window the window
     * @param close true to close the document; false to only ask about its unsaved changes
     */
    public CloseCommand(DialogOwner window, boolean close)
    {
        super(window, close);
        this.window = window;
    }

    @Override
    protected void resetLicense()
    {
        window.getLicenseState().reset();
    }

    @Override
    protected boolean isClosable()
    {
        return true;
    }

    @Override
    protected Command createSaveCommand()
    {
        return SaveCommand.of(window, false);
    }
}
