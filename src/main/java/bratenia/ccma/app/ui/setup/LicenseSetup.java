package bratenia.ccma.app.ui.setup;

import bratenia.ccma.application.JavaFX;

/**
 * Makes the user interface ready for the activation dialog at startup, before any module window exists.
 */
public final class LicenseSetup
{
    private LicenseSetup()
    {
    }

    /** Starts the FX toolkit if it is not running yet. */
    public static void prepare()
    {
        if (!JavaFX.isInitialized())
        {
            JavaFX.initialize();
        }
    }
}
