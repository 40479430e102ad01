package bratenia.ccma.app.binding;

import bratenia.ccma.ui.fx.control.stage.AppWindows;

import javafx.stage.StageStyle;

/**
 * The main window of a module, which owns the module's dialogs.
 */
public class ParentWindow extends AppWindows
{
    public ParentWindow()
    {
        super(StageStyle.DECORATED);
    }
}
