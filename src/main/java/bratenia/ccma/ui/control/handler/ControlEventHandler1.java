package bratenia.ccma.ui.control.handler;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * A handler of the action events of controls, such as a pressed button or a ticked check box; as a functional
 * interface it can be written as a lambda.
 */
@FunctionalInterface
public interface ControlEventHandler1 extends EventHandler<ActionEvent>
{
}
