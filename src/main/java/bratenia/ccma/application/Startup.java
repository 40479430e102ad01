package bratenia.ccma.application;

import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.tasks.LauncherAction;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.activation.ActivationTask;
import bratenia.ccma.application.commandline.CommandLineParser;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.compound2.CurveFunctions;
import bratenia.ccma.dialogs.StandardErrorHandler;
import bratenia.ccma.tasks.InitLibraryTask;
import bratenia.ccma.ui.frame.help.ErrorReporter;
import bratenia.utils.log.Log;

import java.util.Collections;
import java.util.List;

import javafx.application.Platform;

/**
 * Starts the suite: logging, the FX toolkit, the preferences, the licence check, the launcher service, and then
 * the modules that the command line names, or the Quick Launcher.
 */
public final class Startup
{
    /** The launch tasks of the command line, not yet run. */
    private static List<Object> startTasks = Collections.emptyList();

    private Startup()
    {
    }

    public static void main(String[] args)
    {
        Log.install(false);
        ErrorReporter.startRecording();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> StandardErrorHandler.handleUncaught(throwable, thread));
        JavaFX.initialize();
        Prefs.init();
        CurveFunctions.registerFunctions();
        ActivationTask.showDetails();
        LauncherService.getInstance();
        List<Object> tasks = CommandLineParser.parseArgs(args);
        if (tasks == null)
        {
            System.err.println(CommandLineParser.getUsageText());
            exit(1);
        }
        startTasks = tasks;
        LauncherService.postTask(new InitLibraryTask(), false);
        start(false);
    }

    /**
     * Launches the command line's modules, or the Quick Launcher when it named none.
     *
     * @param idle true when the last module has exited: the Quick Launcher comes back.
     */
    public static void start(boolean idle)
    {
        List<Object> tasks = idle ? Collections.emptyList() : startTasks;
        startTasks = Collections.emptyList();
        if (tasks.isEmpty())
        {
            new LauncherAction().enqueue();
        }
        for (Object task : tasks)
        {
            ((LauncherService.LauncherTask) task).enqueue();
        }
    }

    /**
     * Records the licence state and the preferences, then ends the suite.
     *
     * @param status the exit status.
     */
    public static void exit(int status)
    {
        Activation.shutdown();
        Prefs.saveAll();
        LauncherService.shutdown();
        Platform.exit();
        System.exit(status);
    }
}
