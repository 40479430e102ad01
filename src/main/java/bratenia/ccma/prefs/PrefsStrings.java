/*
 * Holds the translated texts of the preference panels in public static fields, which the Eclipse
 * NLS loader fills from a message bundle when the class is first initialized. Panels import the
 * fields statically and read them as plain strings, and some of them pass a field as a pattern to
 * printf together with the values that fill it.
 */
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
    /**
     * Each field's name is its key in the bundle, so a field and its key must always be renamed
     * together.
     */
    public static String customizerAuthorLabelText$;
    public static String customizerAuthorPanelTitle$;
    public static String customizerAuthorPromptText$;
    public static String debugMemoryCheckboxText$;
    public static String debugPanelTitle$;
    public static String generalAllowHwAccelCheckboxText$;
    public static String generalPrefsPanelAnimatedZoomLabelText$;
    public static String generalUpdatesAutoButtonText$;
    public static String generalUpdatesCheckNowButtonText$;
    public static String generalUpdatesPanelTitle$;
    public static String generalWelcomeButtonText$;
    public static String generalZoomboxColorLabelText$;
    public static String libmanRefLocationDirChooserTitle$;
    public static String libmanRefLocationPanelTitle$;
    public static String prefModeDebugName$;
    public static String prefModeGeneralName$;
    public static String prefOverrideDialogBadPrefStatusText$;
    public static String prefOverrideDialogHeaderText$;
    public static String prefOverrideDialogOkStatusText$;
    public static String prefOverrideDialogTitle$;
    public static String prefsCancelButtonText$;
    /**
     * A pattern with two slots, which the Processor panel fills with the name of the refused field
     * and the reason that the field itself gives.
     */
    public static String prefsInvalidValueText$;
    public static String prefsRestartRequiredText$;
    public static String prefsSaveButtonText$;
    public static String processorAutoPhasingHeaderText$;
    public static String processorFormatJeolFidText$;
    public static String processorFormatJeolProcessedText$;
    public static String processorFormatMnovaText$;
    public static String processorImportPanelTitle$;
    public static String processorLineBroadeningHeaderText$;
    public static String processorWaterSuppressionHeaderText$;
    /**
     * A pattern that the panels fill with a module's display name.
     */
    public static String welcomeCheckboxText$;
    public static String welcomePanelTitle$;

    static
    {
        // Runs once, when the class is first used, so every field above is set before any panel
        // reads it.
        NLS.initializeMessages("messages.en_US.prefs-messages", PrefsStrings.class);
    }

    /**
     * No instance is ever made; the texts live only in the static fields.
     */
    private PrefsStrings()
    {
    }
}
