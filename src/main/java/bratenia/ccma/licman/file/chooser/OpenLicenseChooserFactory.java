/*
 * Produces the license manager's open command: createCommand builds an OpenLicenseDialog for the
 * owning context.
 */
package bratenia.ccma.licman.file.chooser;

import bratenia.ccma.app.binding.BaseCommand;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.file.chooser.dialog.OpenLicenseDialog;
import bratenia.utils.command.Command;

/**
*
*Factory for creating the new license dialog. 
*/
public final class OpenLicenseChooserFactory extends BaseCommand {

	public OpenLicenseChooserFactory(final LicenseManagerContext owner) {
		super(owner);
	}

	@Override
	protected Command createCommand(CommandHost owner) {
		// The host is cast back to LicenseManagerContext, and true is passed, unlike the false
		// used in OpenLicenseFileChooser.
		return new OpenLicenseDialog((LicenseManagerContext)owner, true);
	}
	
}
