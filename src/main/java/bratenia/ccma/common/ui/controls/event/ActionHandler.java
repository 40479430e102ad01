package bratenia.ccma.common.ui.controls.event;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * A handler of the action of a control, such as a button's press.
 */
public interface ActionHandler extends EventHandler<ActionEvent>
{
}
