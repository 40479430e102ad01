package bratenia.ccma.core.conversion.input;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the i18n messages of the conversion of spectrometer files.
 *
 * Clients reference the public, static fields directly; the field names are the keys of the loaded message bundle.
 */
public final class Messages extends NlsMessages {
    public static String convErrorMnovaCompressedDesc$;
    public static String convErrorUnknownFormatDesc$;
    public static String convErrorUnreadableDesc$;
    public static String convErrorShimCorrectionDesc$;
    public static String shimCorrectionEditName$;

    static {
        NLS.initializeMessages("messages.en_US.conversion-messages", Messages.class);
    }

    private Messages() {
    }
}
