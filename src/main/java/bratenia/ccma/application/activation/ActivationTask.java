package bratenia.ccma.application.activation;

import bratenia.ccma.dialogs.ErrorDialogs;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.app.ui.setup.LicenseSetup;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.BuildInfo;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

public class ActivationTask extends BaseCommand{
    private final CommandHost owner;
    private final boolean interactive;
    
    // - CREATE AND INIT TASK ------------------------------------------------------------------------
    /* No Public Constructor. */
    public static ActivationTask create(CommandHost owner){
        return new ActivationTask(owner, false);
    }
    
    public static void showDetails() {
        Activation.initialize();
        // Log the license details.
        if (!Activation.getInstance().isLicensed())
        {
            // License doesn't exist. This is akin to the first use scenario - ask for usage pattern.
            new ActivationTask(null, true).run();
        }
        else
        {
            Log.logObject(StringUtils2.centerWithDashes(" Activation Licence Details "));
            Log.logObject(Activation.getInstance().getStatusReport());
            Log.logObject(StringUtils2.centerWithDashes(""));
        }
    }

    private ActivationTask(CommandHost owner, boolean interactive)
    {
        super(false, false);

        this.owner = owner;
        this.interactive = interactive;
    }
    
    // - RUN TASK -----------------------------------------------------------------------------------
    
    @Override
    public void run(){        
        super.run();
        
        FxThreads.assertThread(false);
        
        // Setup the parent to be whatever owner sent in - null if there is no owner.
        ParentWindow parent = owner == null ? null : owner.getParentWindow();
        
        // Begin a tracker if we have an owner to host it.
        if (owner != null){
            owner.getTracker().addToken(getClass().getSimpleName());
        }
        
        // If a dialog is ultimately shown here then this will be close()'d when we exit.
        DelayDialog delayDialog = DelayDialog.NO_OP;
        try {
            License license = null;
            
            // Check with user to see if they want to use the unlicensed edition. 
            if (interactive){
                Log.logObject(Activation.getInstance().getStatus());
                String[] buttons = new String[]{
                        ActivationStrings.activationDialogOKButtonText$, 
                        ActivationStrings.activationEvalActivateDialogEvaluateButtonText$
                    };
                
                String choice = Dialogs.askChoice(parent, ActivationStrings.printf(
                        ActivationStrings.activationEvalActivateDialogText$,
                        BuildInfo.productName(), "http://www.vendor.example/buy", BuildInfo.productName(), 
                            ActivationStrings.activationDialogOKButtonText$),
                        ActivationStrings.printf(ActivationStrings.activationEvalActivateDialogTitle$,
                                BuildInfo.productName()+" "+BuildInfo.getReleaseVersion(true)),
                        Dialogs.QUESTION_ICON, false, buttons);
                
                // If the user clicks OK then fall through to ActivationDialog, if they click Evaluate
                // then apply the unlicensedLicense.
                if (choice == buttons[1]){
                    license = Activation.unlicensedLicense;
                }
            }
            
            boolean installToUserSpace = true; 
            
            // Get a license.  This is only executed if the user didn't choose the unlicensed edition...
            if (license == null){
                // Prepare the license setup before showing the activation dialog.
                if (interactive){
                    LicenseSetup.prepare();
                }
                
                // Require a functioning license to get past this point.
                ActivationDialog dialog = new ActivationDialog(parent, interactive);
                license = (License) dialog.display().getResult();
                
                // The user may have elected to install under user space without admin rights.
                installToUserSpace = dialog.isUserLicense();
            }
            
            // Install and save a new license if one has been provided.
            if (license != null){
                Activation activation = Activation.getInstance();

                // No delay dialog for the unlicensed license.
                if (license != Activation.unlicensedLicense){
                    delayDialog = (owner != null)
                            ? DelayDialog.create(ActivationStrings.activationInstallDelayDialogText$, parent)
                            : DelayDialog.create(ActivationStrings.activationInstallDelayDialogText$);
                }
                
                Boolean result = activation.install(license, installToUserSpace);
                
                Log.logObject(StringUtils2.centerWithDashes(" Updated Activation License Details "));
                Log.logObject(activation.getStatusReport());
                Log.logObject(StringUtils2.centerWithDashes(""));
                
                // User cancelled - notify.
                if (result == null){
                    Dialogs.showMessage(parent, ActivationStrings.pluralize(
                            ActivationStrings.activationInstallCancelledDialogText$, interactive), 
                            ActivationStrings.activationInstallCancelledDialogSummary$, Dialogs.ERROR, false);
                }
                else if (result == false){
                    // Failure - oops.
                    ErrorDialogs.showError(owner);
                }
            }
            
            if (interactive && Activation.getInstance().isLicensed() == false)
            {
                // Didn't pick unlicensed but didn't get good license either - shut down ungracefully.
                delayDialog.close();
                System.exit(0);
            }
            else if (Activation.getInstance().isLicensed() == false)
            {
                // Nobody was present to choose - fall back to the unlicensed license.
                Activation.getInstance().install(Activation.unlicensedLicense, true);
            }
        } finally {
            // Close the owner tracker.
            if (owner != null){
                owner.getTracker().removeToken(getClass().getSimpleName());
            }
            
            // Make sure we close any dialog that was created above.
            delayDialog.close();
        }
    }
}
