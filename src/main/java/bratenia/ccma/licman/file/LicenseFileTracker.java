package bratenia.ccma.licman.file;

import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.app.ui.base.OpenChooserBase;
import bratenia.ccma.core.io.document.file.DocumentFile;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.StringUtils2;
import bratenia.utils.files.FileUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
*
*	Keeps the License File in sync with the License Name.
*
********************************************************************************/
public final class LicenseFileTracker implements StateListener{
	private final LicenseManagerContext context;

	public LicenseFileTracker ( final LicenseManagerContext context )
	{
	    if( context == null ) throw new IllegalArgumentException();

		this.context = context;

		//Start listening and sync the file right away.
		registerListener();
		updateLicenseFile();
	}

	//Clean up
	public void dispose()
	{
		unregisterListener();
	}

	//Register listeners
	private void registerListener()
	{
		context.getLicenseState().addListener(this, LicenseState.Field.LICENSEE, LicenseStateBase.Field.DOCUMENT_FILE );
	}

	//Unregister listeners
	private void unregisterListener()
	{
		context.getLicenseState().removeListener(this);
	}

	//Event Handler.
	@Override
	public void stateChanged( final Object key )
	{
		if(key.equals(LicenseState.Field.LICENSEE) ||
		   key.equals(LicenseStateBase.Field.DOCUMENT_FILE))
			updateLicenseFile();
	}

	//Unless a valid, opened document file is set, names the license file after the licensee (or the default name).
	private void updateLicenseFile( )
	{
		final LicenseState licenseState =  context.getLicenseState();
		DocumentFile document = licenseState.getDocumentFile();
		boolean isFilteredCorrectly = (document != null && !document.getPath().equals(OpenChooserBase.UNOPENED_PATH) && document.hasLocation());
		if(!isFilteredCorrectly){
			final String licensee = licenseState.getLicensee();
			final String displayName = StringUtils2.isBlank(licensee) ? Messages.openLicenseDefaultNewFilename$ : licensee;
			final Path licensePath = Paths.get(FileUtils.replaceExtension(displayName, FileFormat.CNXLIC.getExtension(), null));
			document = new DocumentFile(licensePath, false);
			licenseState.setDocumentFile(document);
		}

	}


}
