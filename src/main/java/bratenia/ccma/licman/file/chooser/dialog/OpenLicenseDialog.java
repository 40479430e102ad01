package bratenia.ccma.licman.file.chooser.dialog;

import bratenia.ccma.app.ui.base.DialogBase;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.utils.command.Command;

/**
 * Represents the open new license dialog instance that prompts the user if
 * we should discard any existing document and create a new one.
 * 
 */
public final class OpenLicenseDialog  extends DialogBase {

    public OpenLicenseDialog(DialogOwner owner, boolean isFromMenu) {
        super(owner, isFromMenu);
    }

    @Override
    protected void resetLicense() {
        getContext().getLicenseState().reset();
    }

    @Override
    protected boolean isClosable() {
        return true;
    }

    @Override
    protected Command createSaveCommand() {
        return new SaveLicenseFileChooser(getContext(), false);
    }
    
    @Override
    protected void execute() {
        if(!getContext().getLicenseState().isDefaultState())
            super.execute();
    }
    
    protected LicenseManagerContext getContext() {
        return (LicenseManagerContext)super.getOwner();
    }
    
    @Override
    protected DialogOwner getOwner() {
        return getContext();
    }

}
