package bratenia.ccma.actions;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the i18n names of actions shared between modules.
 *
 * Clients reference the public, static fields directly; the field names are the keys of the loaded message bundle.
 */
public final class ActionNames extends NlsMessages {
    public static String moduletPhModelName$;
    public static String sendToProfilerActionName$;

    static {
        NLS.initializeMessages("messages.en_US.action-messages", ActionNames.class);
    }

    private ActionNames() {
    }
}
