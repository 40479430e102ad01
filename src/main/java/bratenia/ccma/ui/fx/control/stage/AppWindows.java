package bratenia.ccma.ui.fx.control.stage;

import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * A window of the suite.
 */
public class AppWindows extends Stage
{
    /** @param style the decoration of the window. */
    public AppWindows(StageStyle style)
    {
        super(style);
    }

    /**
     * Must be called on the FX thread.
     *
     * @return the suite's window that has the focus, or null if none has.
     */
    public static AppWindows getFocusedStage()
    {
        for (Window window : Window.getWindows())
        {
            if (window.isFocused() && window instanceof AppWindows)
            {
                return (AppWindows) window;
            }
        }
        return null;
    }
}
