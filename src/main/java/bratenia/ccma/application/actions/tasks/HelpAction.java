package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.util.DesktopUtils;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.SupportUrls;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.utils.ObjectUtils;
import bratenia.utils.OperatingSystem;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class HelpAction extends BaseCommand
{

    //************REGION Program Wide Constants***********************************

    private static final Path documentationPath = Paths.get("Documentation/Examplesoft NMR Suite.pdf"); 

    
    //************REGION Class Fields*********************************************

    private static final Path localHelpPath = defaultLocalPath();

    
    //************REGION Instance Fields******************************************

    private final FeatureFlags          product;
    private DelayDialog                 delayDialog         = DelayDialog.NO_OP;

    
    //************REGION Ctors****************************************************

    public HelpAction(FeatureFlags product)
    {
        //super call
        super(false, false);
        
        this.product = product;
    }

    
    //************REGION Overrides of Base Class Methods***************************************************

    @Override
    public void run()
    {
        
        //super call
        super.run();
        
        try
        {
            
            //instantiate the icon path
            String iconPath = "/graphics/icons/common/48x48/help.png";
            
            //grab the active module
            LaunchableModule module = LauncherService.getInstance().getActiveModule();
            
            //provide feedback
            if (module == null)
                delayDialog = DelayDialog.create(ActivationStrings.helpCommandDelayDialogText$, DelayDialog.ButtonKind.NONE, false, iconPath);
            else
                delayDialog = DelayDialog.create(ActivationStrings.helpCommandDelayDialogText$, module.getStage(), DelayDialog.ButtonKind.NONE, false, iconPath);

            
            //use the remote
            if (ObjectUtils.isNonNull(resolveRemoteUrl()))
                openRemote();
            else
            {
                Log.logObject("REMOTE help was unavailable: " + resolveRemoteUrl());
                openLocal();
            }

        }

        finally
        {
            delayDialog.close();
        }
        
        Log.newline();
        
    }


    private URI resolveRemoteUrl()
    {
        
        //resolve the url
        String rawUrl = SupportUrls.getUrl(product);

        //check it
        if (rawUrl == null)
            rawUrl = "http://www.examplesoft.example/support/nmrsuite/8.4";
        
        URI uri = null;

        try
        {
            uri = new URI(rawUrl);
        }
        
        catch (Throwable e)
        {
            Log.logWithThrowable("Error forming URI", e);
        }
        
        return uri;
    }


    
    //************REGION Private Methods*******************************************

    
    private void openRemote()
    {
        
        //make sure we're not on the javafx thread
        FxThreads.assertThread(false);
        
        //form the final url
        URI uri = resolveRemoteUrl();
        
        
        //provide feedback
        Log.logObject("Launching REMOTE help documentation...");
        
        //open the remote documentation
        DesktopUtils.browse(uri);
        
        //make sure we have the backup
        verifyLocalFile();
    }
    
    
    private Path resolveLocalPath()
    {
        
        //set the default
        Path path = localHelpPath;
        
        //get the override
        String rawPath = Prefs.getString("help.override.local.file");
        
        //check it
        if ("** use hardcoded default **".equals(rawPath) || !StringUtils2.hasText(rawPath))
        {
            //keep the default
        }
        
        else
            //we've got an override to use
            path = Paths.get(rawPath).toAbsolutePath();
        
        
        return path;

    }
     
    
    
    private void openLocal()
    {
        
        //make sure we're not on the javafx thread
        FxThreads.assertThread(false);
        
        
        //grab the path
        Path path = resolveLocalPath();
        
        //provide feedback
        Log.logObject("Launching LOCAL help documentation...");
        
        //use the local file
        DesktopUtils.openPath(path);
    }


    private void verifyLocalFile()
    {

        //grab the override validity
        boolean overrideIsValid = Prefs.getString("help.override.local.file").equals("** use hardcoded default **") == false;

        //make sure we have the backup in dev mode
        if (overrideIsValid == false && BuildInfo.isDevelopment())
        {
            //make sure it exists
            if (Files.exists(localHelpPath) == false)
                throw new RuntimeException("missing local help file: " + localHelpPath);

            //we know it exists
            Log.logObject("Verified LOCAL help at: " + localHelpPath);
        }
    }


    private static Path defaultLocalPath()
    {
        //the running path
        Path rawPath = null;
        
        //switch on the current OS
        switch (OperatingSystem.getCurrent())
        {
            
            case LINUX:
            case MAC:
            case SOLARIS:
            case WINDOWS:
                
                //grab the running path
                rawPath = AppPaths.getExecutablePath().getParent();
                
                //check it out
                if (rawPath == null)
                    rawPath = AppPaths.getExecutablePath();
                else
                    rawPath = rawPath.resolve(documentationPath);
                
                break;
                
            case OTHER:
                throw new UnsupportedOperationException();       
        }
        
        
        assert rawPath != null;

        return rawPath;
    }
    
}
