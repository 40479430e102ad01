/*
 * A raw EventHandler subtype that declares no methods of its own.
 */
package bratenia.ccma.ui.fx.control.handler;

import javafx.event.EventHandler;

public interface KeyEventHandler extends EventHandler {};
