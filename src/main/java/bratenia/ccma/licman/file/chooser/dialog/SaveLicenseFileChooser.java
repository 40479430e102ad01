/*
 * Writes the current license state to a chosen file through LicenseFactory. createFileChooser
 * opens at the given default path with the license filter. saveFile snapshots the shared
 * LicenseState and writes it; on success it records the license's issue time as the last save
 * date.
 */
package bratenia.ccma.licman.file.chooser.dialog;

import bratenia.ccma.license.LicenseFactory;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.SaveChooserBase;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;

/**
*
*	Saves the current license to a file.
*
********************************************************************************/
public final class SaveLicenseFileChooser extends SaveChooserBase {
	
	public SaveLicenseFileChooser ( final LicenseManagerContext context, boolean promptBeforeSaving ) {
		super(context, promptBeforeSaving);
	}
	
	//Context accessor
	protected LicenseManagerContext getContext() {
		return (LicenseManagerContext)super.getOwner();
	}

	@Override
	protected FileChooser2 createFileChooser(final Path defaultPath ) {
		FileChooser2 chooser = new FileChooser2(getContext().getStage());
		chooser.setInitialPath(defaultPath);
		chooser.setTitle(Messages.saveLicenseFileChooserTitle$);
		chooser.getExtensionFilters().add(FileChooser2.LICENSE_FILTER);
		chooser.setSelectedFilter(FileChooser2.LICENSE_FILTER);
		return chooser;
	}

	@Override
	protected boolean saveFile( final Path path ) {
		// Checks the calling thread with FxThreads before any file work.
		FxThreads.assertThread(false);
		boolean result = true;
		LicenseState licenseState = getContext().getLicenseState();
		// A null snapshot means the state cannot form a valid license, so saving stops with an
		// exception instead of writing.
		final License license = licenseState.snapshot(true);
		if(license == null){
			throw new IllegalStateException("ERROR: cannot save an invalid license!");
		} else {
			final LicenseFactory licenseFactory = new LicenseFactory();
	        // A failed write returns false and leaves the last save date as it was.
	        result = licenseFactory.writeFile(license, path);
	        if(result){
	            //Keep the save date of the license just written.
				licenseState.setLastSaveDate(Long.valueOf(license.getIssued()));
			}
		}
		return result;

	}

	@Override
	protected String getDelayDialogText() {
		return Messages.saveLicenseDelayDialogText$;
	}

	@Override
	protected LicenseFeature getFeature() {
		// No license feature is returned for this chooser.
		return null;
	}

	@Override
	protected DialogOwner getOwner() {
		return getContext();
	}

	
}
