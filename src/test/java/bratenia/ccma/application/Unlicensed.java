package bratenia.ccma.application;

import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.prefs.Prefs;

import java.nio.file.Path;

/** Test helper: starts the FX toolkit, the preferences and the activation, without a licence, once per JVM. */
public final class Unlicensed
{
    private Unlicensed()
    {
    }

    /** @param home the user's home for this JVM's tests, so that no real user file is read or written. */
    public static void start(Path home)
    {
        JavaFX.initialize();
        try
        {
            // getInstance throws IllegalStateException until the activation is initialized. The
            // catch therefore runs once per JVM, and later calls keep the first home.
            Activation.getInstance();
        }
        catch (IllegalStateException notYet)
        {
            // Set before Prefs.init, so the preferences resolve under the given home.
            System.setProperty("user.home", home.toString());
            Prefs.init();
            Activation.initialize();
        }
    }
}
