package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.application.Startup;
import bratenia.ccma.application.actions.LauncherService;

/**
 * runs the application startup.
 */
public final class StartupRunner extends LauncherService.LauncherTask
{
    //************REGION Overrides of Base Class Methods**************************

    @Override
    public void run()
    {
        
        try
        {
            //make sure we're on the launcher thread
            LauncherService.checkLauncherThread();
            
            //start up 
            Startup.start(true);
        }

        catch(Throwable t)
        {
            //show the unhandled exception
            StandardErrorHandler.handleUncaught(t, Thread.currentThread());
            
            //terminate the app
            System.exit(1);
        }
    }
}
