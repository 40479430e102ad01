package bratenia.ccma.prefs;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the i18n message resources of the preference panels.
 *
 * Clients reference the public, static fields directly; the field names are the keys of the loaded message bundle.
 */
public final class PrefsStrings extends NlsMessages
{
    public static String generalAllowHwAccelCheckboxText$;
    public static String generalPrefsPanelAnimatedZoomLabelText$;
    public static String generalUpdatesAutoButtonText$;
    public static String generalUpdatesPanelTitle$;
    public static String generalWelcomeButtonText$;
    public static String generalZoomboxColorLabelText$;
    public static String libmanRefLocationDirChooserTitle$;
    public static String libmanRefLocationPanelTitle$;
    public static String prefOverrideDialogBadPrefStatusText$;
    public static String prefOverrideDialogHeaderText$;
    public static String prefOverrideDialogOkStatusText$;
    public static String prefOverrideDialogTitle$;

    static
    {
        NLS.initializeMessages("messages.en_US.prefs-messages", PrefsStrings.class);
    }

    private PrefsStrings()
    {
    }
}
