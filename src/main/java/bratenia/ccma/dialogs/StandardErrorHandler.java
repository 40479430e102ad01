package bratenia.ccma.dialogs;

import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LaunchableModule;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.utils.ObjectUtils;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.util.Date;

public class StandardErrorHandler extends BaseCommand implements Thread.UncaughtExceptionHandler {

    private static long reportCount_ = 0;
    private static boolean handling_ = false;

    private Object source_;

    private Throwable throwable_;
    private String threadName_;

    /**
     * Constructs an error handler with no owner.
     */
    public StandardErrorHandler() {
        this((Object) null);
    }

    /**
     * Constructs an error handler owned by the given CommandHost.
     *
     * @param host the owner
     */
    public StandardErrorHandler(CommandHost host) {
        this((Object) host);
    }

    /**
     * Constructs an error handler owned by the given AppWindows.
     *
     * @param window the owner
     */
    public StandardErrorHandler(AppWindows window) {
        this((Object) window);
    }

    private StandardErrorHandler(Object source) {
        super(false, false);

        // These will be configured later
        source_ = source;
        throwable_ = null;
        threadName_ = null;
    }

    /**
     * Specifies the Throwable to handle when run.
     *
     * @param throwable thing to handle
     */
    public void setThrowable(Throwable throwable) {
        throwable_ = throwable;
    }

    /**
     * Specifies the name of a thread from which the Throwable originated.
     *
     * @param threadName name to store
     */
    public void setThreadName(String threadName) {
        threadName_ = threadName;
    }

    @Override
    public void uncaughtException(Thread t, Throwable throwable) {
        // Store the thread in which the error occurred, for more helpful display to log file.
        if (t != null) {
            setThreadName(t.getName());
        }
        setThrowable(throwable);
        run();
    }

    /**
     * Enqueues this handler to deal with the given error.
     *
     * @param throwable thing to handle
     */
    public void handle(Throwable throwable) {
        FxThreads.assertThread(true);
        uncaughtException(Thread.currentThread(), throwable);
    }

    /*
     * Errors are never handled on the graphics thread; from there a separate thread
     * is started to handle them.
     */
    @Override
    public void run() {
        if (FxThreads.isFxThread()) {
            NamedThread t = new NamedThread("StandardErrorHandlingThread") {

                @Override
                public void run() {
                    try {
                        handleError(source_, throwable_, threadName_);
                    } catch (Throwable th) {
                        Log.logWithThrowable("Error while handling Error: ", th);
                    }
                }
            };

            t.start();
        } else {
            try {
                handleError(source_, throwable_, threadName_);
            } catch (Throwable th) {
                Log.logWithThrowable("Error while handling Error: ", th);
            }
        }
    }

    /*
     * Handles the occasion an uncaught exception has been thrown.
     */
    private void handleError(Object source, Throwable throwable, String threadName) {
        FxThreads.assertThread(false);

        if (shouldHandle(throwable)) {
            // Log the error into the log file.
            logError(throwable, threadName);

            boolean doNext = false;

            // Don't allow multiple handlers to run at once.
            synchronized (StandardErrorHandler.class) {
                if (!handling_) {
                    handling_ = true;
                    doNext = true;
                }
            }

            if (doNext) {
                // Display an error to the user.
                if (source instanceof CommandHost) {
                    ErrorDialogs.showError((CommandHost) source);
                } else if (source instanceof AppWindows) {
                    ErrorDialogs.showError((AppWindows) source);
                } else {
                    ErrorDialogs.showError();
                }

                // Allow other handlers to run once this one is done.
                synchronized (StandardErrorHandler.class) {
                    handling_ = false;
                }
            }
        }
    }

    /*
     * Logs details of the report received as validly as possible given what's
     * available.
     */
    private void logError(Throwable throwable, String threadName) {
        // Update the report count
        long repCount;
        synchronized (StandardErrorHandler.class) {
            repCount = reportCount_++;
        }

        if (throwable instanceof OutOfMemoryError) {
            // Place a timestamp
            if (threadName == null) {
                Log.logObject("OUTOFMEMORY ERROR OCCURRED (" + repCount + "):");
            } else {
                Log.logObject("OUTOFMEMORY ERROR on thread '" + threadName + "' (" + repCount
                              + "):");
            }
            Log.logObject("Time of Error: " + new Date());

            // Place some client info
            Log.logObject(ObjectUtils.getSystemInfo());

            // Store the open modules
            String modulesStr = "Open Modules: ";
            LauncherService launcher = LauncherService.getInstance();
            for (FeatureFlags feature : FeatureFlags.values()) {
                Iterable<LaunchableModule> modules = launcher.getModules(feature);
                for (LaunchableModule module : modules) {
                    modulesStr += module.getType().getName() + ", ";
                }
            }
            Log.logObject(modulesStr.substring(0, modulesStr.length() - 2));

            // Place a stack-trace
            Log.logThrowable(throwable);
        } else if (throwable == null) {
            // We don't have a Throwable with which to report, so....timestamp, identify
            // the thread, and continue.
            if (threadName == null) {
                Log.logObject("UNEXPECTED ERROR OCCURRED (no additional information available) ("
                              + repCount + ")");
            } else {
                Log.logObject("UNEXPECTED ERROR on thread '" + threadName
                              + "' (no Throwable available) (" + repCount + ")");
            }
        } else {
            // Place a timestamp
            if (threadName == null) {
                Log.logObject("UNEXPECTED ERROR OCCURRED (" + repCount + "):");
            } else {
                Log.logObject("UNEXPECTED ERROR on thread '" + threadName + "' (" + repCount
                              + "):");
            }

            // Place a stack-trace
            Log.logThrowable(throwable);
        }
    }

    /**
     * Alerts the user to an error and logs the stacktrace.
     *
     * @param throwable thing to handle
     * @param t thread where 'throwable' originated
     */
    public static void handleUncaught(Throwable throwable, Thread t) {

        StandardErrorHandler handler = new StandardErrorHandler();

        // Store the thread in which the error occurred, for more helpful display to
        // log file.
        if (t != null) {
            handler.setThreadName(t.getName());
        }

        handler.setThrowable(throwable);
        handler.run();
    }

    private static boolean shouldHandle(Throwable throwable) {
        Preconditions.checkArgument(throwable == null || throwable != null);

        boolean result = true;

        return result;
    }
}
