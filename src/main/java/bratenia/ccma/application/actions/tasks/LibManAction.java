package bratenia.ccma.application.actions.tasks;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.ModuleLaunchTask;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.ImportedFilesOptions;
import bratenia.ccma.libman.AppContext;
import bratenia.utils.fxthread.FxThreads;

import java.nio.file.Path;
import java.util.List;

public final class LibManAction extends ModuleLaunchTask
{

    //************REGION Ctors****************************************************

    public LibManAction()
    {
        this(null);
    }
    
    public LibManAction(ImportedFilesOptions options)
    {
        super(FeatureFlags.LIBMAN, options);
    }

    
    //************REGION Package Visible Methods***********************************
    protected CommandHost createTask()
    {
        return new AppContext();
    }

    @Override
    protected void showTooManyInstancesDialog()
    {
        //do the default first
        bringToFront(FeatureFlags.LIBMAN);
        
        //grab the options
        DocumentOptions options = getContext();
        
        if (options != null)
        {
            
            //grab file list
            Path[] files = ((ImportedFilesOptions) options).getImportedFiles();
            
            //give files to new window
            if (files != null && files.length > 0)
            {
                
                //grab the single module
                List<? extends LaunchableModule> modules = LauncherService.getInstance().getModules(FeatureFlags.LIBMAN);
            
                //make sure we happen to be just having one
                assert modules.size() == 1;
                
                //process on fx thread
                FxThreads.runAndWaitSafely(() -> {
                    
                  //grab the libman context
                    AppContext ctx = (AppContext) modules.get(0);
                    
                    //show the window
                    ctx.getWindow().toFront();
                    
                    //open the files
                    ctx.openFiles(files);
                    });

            }
        }
        
    }
    
    
    @Override
    protected LaunchableModule createModule()
    {
        return createTask();
    }
    
}
