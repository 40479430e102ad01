/*
 * Opens a license file into the shared LicenseState, or resets that state when its options mark a
 * new license. Each hook override branches on getOptions().isNewLicense(). The new branch skips
 * the delay text, uses UNOPENED_PATH, resets the state and clears its flags. The file branch reads
 * a License through LicenseFactory and copies it into the state.
 */
package bratenia.ccma.licman.file.chooser.dialog;

import bratenia.ccma.license.LicenseFactory;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.OpenChooserBase;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.NewLicenseOptions;
import bratenia.ccma.licman.LicenseManagerContext;
import bratenia.ccma.licman.Messages;
import bratenia.ccma.licman.state.LicenseState;
import bratenia.utils.command.Command;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Path;

/**
 *
 *File chooser that opens a license file, or starts a new license
 *when its options ask for one.
 */
public class OpenLicenseFileChooser extends OpenChooserBase {

     
    public static OpenLicenseFileChooser forNewLicense(LicenseManagerContext context) {
        // The options map carries new.license set to true, which marks this chooser for the
        // new-license branches.
        return new OpenLicenseFileChooser(context, new NewLicenseOptions(ImmutableMap.<String, Object>of("new.license", true)));
    }
        
    public OpenLicenseFileChooser(DialogOwner owner, NewLicenseOptions options) {
        super(owner, options);
    }

    @Override
    protected FileChooser2 createFileChooser() {
        FileChooser2 chooser = new FileChooser2(getContext().getStage());
        chooser.setTitle(Messages.openLicenseFileChooserTitle$);
        chooser.getExtensionFilters().add(FileChooser2.LICENSE_FILTER);
        chooser.setSelectedFilter(FileChooser2.LICENSE_FILTER);
        return chooser;
    }

    @Override
    protected void beforeShow() {
        // While the license state is still default, the base preparation is skipped.
        if(!getContext().getLicenseState().isDefaultState())
            super.beforeShow();
    }
    
    @Override
    protected Command createDialogCommand() {
        return new OpenLicenseDialog(getContext(), false);
    }

    @Override
    protected String getDelayDialogText() {
        // A new license reads nothing from disk, so no delay text is returned.
        return getOptions().isNewLicense() ? null : Messages.openLicenseDelayDialogText$;
    }

    @Override
    protected Command createSaveCommand() {
        return new SaveLicenseFileChooser(getContext(), false);
    }
    
    @Override
    protected Path getDefaultPath() {
        return getOptions().isNewLicense() ? UNOPENED_PATH : super.getDefaultPath();
    }

    @Override
    protected boolean openFile(final Path path) {
        boolean success = true;
        LicenseState licenseState = getContext().getLicenseState();
        if(getOptions().isNewLicense()){
            // A new license needs no file; the state is reset and success stays true.
            licenseState.reset();
        }else{
            final LicenseFactory licenseFactory = new LicenseFactory();
            // The cast assumes readFile yields a License; a null result marks failure and leaves
            // the state untouched.
            final License license = (License) licenseFactory.readFile(path);
            success = (license != null);
            if(success){
                licenseState.copyFrom(license);
            }
        }
        return success;

    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected void onPathChosen(Path path) {
        if(getOptions().isNewLicense()){
            LicenseState licenseState = getContext().getLicenseState();
            // For a new license, the state is marked unmodified and not needing a save instead of
            // running the base path handling.
            licenseState.setModified(false);
            licenseState.setSaveNeeded(false);
            licenseState.setModified(false);
        }else{
            super.onPathChosen(path);
        }
    }

    protected NewLicenseOptions getOptions() {
        // super.getDocumentOptions is called directly because the overridden getDocumentOptions
        // delegates here, so calling it would recurse.
        return (NewLicenseOptions)super.getDocumentOptions();
    }
    
    @Override
    protected DocumentOptions getDocumentOptions() {
        return getOptions();
    }
    
    protected LicenseManagerContext getContext() {
        // Same pattern: super.getOwner avoids recursing through the overridden getOwner.
        return (LicenseManagerContext)super.getOwner();
    }
    
    @Override
    protected DialogOwner getOwner() {
        return getContext();
    }
}
