package bratenia.ccma.core.ui.splash;

import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;

/**
 * The splash screen that the Java launcher shows while the suite starts ({@code -splash:} or the jar manifest's
 * {@code SplashScreen-Image}).
 */
public final class Splash
{
    private Splash()
    {
    }

    /** Closes the splash screen, if one shows, so that a dialog is not hidden behind it. */
    public static void hide()
    {
        SplashScreen splash = GraphicsEnvironment.isHeadless() ? null : SplashScreen.getSplashScreen();
        if (splash != null && splash.isVisible())
        {
            splash.close();
        }
    }
}
