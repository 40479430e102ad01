package bratenia.ccma.app.ui.base;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the i18n message resources of the document dialogs and file choosers in this package.
 *
 * Clients reference the public, static fields directly; the field names are the keys of the loaded message bundle.
 */
public final class BaseStrings extends NlsMessages {
    public static String documentCannotOpenText$;
    public static String documentCannotSaveText$;
    public static String documentCannotSaveTitle$;
    public static String documentDiscardButtonText$;
    public static String documentSaveButtonText$;
    public static String documentSavePromptText$;
    public static String documentSavePromptTitle$;

    static {
        NLS.initializeMessages("messages.en_US.base-messages", BaseStrings.class);
    }

    private BaseStrings() {
    }
}
