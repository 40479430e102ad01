package bratenia.ccma.ui.action;

import bratenia.ccma.core.frame.binding.AppCommand;
import bratenia.ccma.libman.AppContext;

/**
 * Concrete command bound to the application context
 * 
 *
 */
public final class DefaultAction extends AppCommand {
    public DefaultAction(AppContext context) {
        super(context);
    }
}
