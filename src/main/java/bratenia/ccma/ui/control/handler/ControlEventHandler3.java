package bratenia.ccma.ui.control.handler;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * A handler of key events, installed as a filter on a control or a scene.
 *
 * @param <T> the type of the events handled.
 */
@FunctionalInterface
public interface ControlEventHandler3<T extends Event> extends EventHandler<T>
{
}
