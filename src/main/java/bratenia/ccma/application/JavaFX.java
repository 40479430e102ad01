package bratenia.ccma.application;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for the whole suite.
 */
public final class JavaFX
{
    private static volatile boolean initialized;

    private JavaFX()
    {
    }

    /** @return true once the toolkit runs. */
    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Start the toolkit and wait for it. The toolkit keeps running when the last window closes: the launcher
     * service decides when the suite exits.
     */
    public static synchronized void initialize()
    {
        if (initialized)
        {
            return;
        }
        CountDownLatch started = new CountDownLatch(1);
        try
        {
            Platform.startup(started::countDown);
        }
        catch (IllegalStateException alreadyRunning)
        {
            started.countDown();
        }
        Platform.setImplicitExit(false);
        try
        {
            started.await();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        initialized = true;
    }
}
