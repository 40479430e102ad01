package bratenia.ccma.ui.control.handler;

import javafx.event.Event;
import javafx.event.EventHandler;

/**
 * A handler of mouse events, installed as a filter while a gesture is in progress.
 *
 * @param <T> the type of the events handled.
 */
@FunctionalInterface
public interface ControlEventHandler4<T extends Event> extends EventHandler<T>
{
}
