/*
 * Holds the texts of the suite's start, launcher, help and activation screens in static strings,
 * filled from one message bundle when the class is first loaded. The JVM runs the static
 * initializer before any other class can read a field, so callers see the bundle's texts rather
 * than unset values. Every caller shares the same class-wide fields, and the class has no
 * instances and no methods of its own.
 */
package bratenia.ccma.application;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the i18n message resources of the suite's start, launcher, help and activation.
 *
 * Clients reference the public, static fields directly; the field names are the keys of the loaded message bundle.
 */
public final class ActivationStrings extends NlsMessages
{
    /**
     * Each field must stay public, static and non-final, because the bundle loader assigns it by
     * reflection. Renaming a field also means renaming its key in the bundle, or the field no
     * longer receives that text.
     */
    public static String activationDialogActivationLabelText$;
    public static String activationDialogBadLicenseLabelText$;
    public static String activationDialogBrowseButtonText$;
    public static String activationDialogBrowseButtonTooltip$;
    public static String activationDialogCancelButtonText$;
    public static String activationDialogCantSysLicenseWarningText$;
    public static String activationDialogDelayDialogText$;
    public static String activationDialogEmailButtonText$;
    public static String activationDialogEmailTooltipText$;
    public static String activationDialogExpiredBottomText$;
    public static String activationDialogExpiredLabelText$;
    public static String activationDialogExpiredTopText$;
    public static String activationDialogExpiryDateFormat$;
    public static String activationDialogExpiryDateLabelText$;
    public static String activationDialogExpiryDateNeverText$;
    public static String activationDialogFileChooserTitle$;
    public static String activationDialogLicenseeLabelText$;
    public static String activationDialogMailToLinkExpiredText$;
    public static String activationDialogMailToLinkOutdatedText$;
    public static String activationDialogMailToLinkText$;
    public static String activationDialogMainTextContactText$;
    public static String activationDialogMainTextTemplate$;
    public static String activationDialogNoLicenseBottomText$;
    public static String activationDialogNoLicenseTopText$;
    public static String activationDialogOKBottomText$;
    public static String activationDialogOKButtonText$;
    public static String activationDialogOKLabelText$;
    public static String activationDialogOKToolTipText$;
    public static String activationDialogOKTopText$;
    public static String activationDialogRunningCancelToolTipText$;
    public static String activationDialogSelectedBadActKeyLabelText$;
    public static String activationDialogSelectedBadBottomText$;
    public static String activationDialogSelectedBadLicenceKeyLabelText$;
    public static String activationDialogSelectedBadTopText$;
    public static String activationDialogSelectedExpiredLabelText$;
    public static String activationDialogSelectedInvalidLabelText$;
    public static String activationDialogSelectedOKLabelText$;
    public static String activationDialogSelectedOKRunningBottomText$;
    public static String activationDialogSelectedOKStartupBottomText$;
    public static String activationDialogSelectedOKTopText$;
    public static String activationDialogStartupCancelToolTipText$;
    public static String activationDialogSysLicensingCheckboxText$;
    /**
     * The fields are kept in case-sensitive order of their names, and so of their keys. For
     * example, activationDialog entries come before activationEval, and startSimulator comes
     * before startupCustomizer because 'S' sorts before 'u'. A new text goes in at its place in
     * that order, with a matching key added to the bundle.
     */
    public static String activationEvalActivateDialogEvaluateButtonText$;
    public static String activationEvalActivateDialogText$;
    public static String activationEvalActivateDialogTitle$;
    public static String activationInstallCancelledDialogSummary$;
    public static String activationInstallCancelledDialogText$;
    public static String activationInstallDelayDialogText$;
    public static String activationShowDialogActionName$;
    public static String activationUnlicensedEditionString$;
    public static String helpCommandDelayDialogText$;
    public static String helpCommandHelpActionHotKey$;
    public static String helpCommandHelpActionName$;
    public static String helpCommandHelpActionToolTip$;
    public static String launchModuleCantLaunchDialogTitle$;
    public static String launchModuleTooManyInstancesText$;
    public static String platformPrefsRefCardOverrideFolder$;
    public static String startCustomizerActionName$;
    public static String startCustomizerActionToolTip$;
    public static String startLauncherActionName$;
    public static String startLibManActionName$;
    public static String startLibManActionToolTip$;
    public static String startLicManActionName$;
    public static String startLicManActionToolTip$;
    public static String startPrefManActionName$;
    public static String startPrefManActionToolTip$;
    public static String startProcessorActionName$;
    public static String startProcessorActionToolTip$;
    public static String startProfilerActionName$;
    public static String startProfilerActionToolTip$;
    public static String startRefEditorActionName$;
    public static String startRefEditorActionToolTip$;
    public static String startSimulatorActionName$;
    public static String startSimulatorActionToolTip$;
    public static String startupCustomizerCMDLineText$;
    public static String startupInvalidCMDLineText$;
    public static String startupLauncherCMDLineText$;
    public static String startupLibManCMDLineText$;
    public static String startupProcessorCMDLineText$;
    public static String startupProfilerCMDLineText$;
    public static String startupSimulatorCMDLineText$;

    /**
     * Runs once for each class loader that loads this class, before any field is used, so the
     * texts are read from the bundle only once.
     */
    static
    {
        // The first argument is the bundle's base name on the classpath. The second names the
        // class whose public static fields are filled, and whose class loader the bundle is read
        // through.
        NLS.initializeMessages("messages.en_US.activation-messages", ActivationStrings.class);
    }

    /**
     * Private, so that no instance is made; the texts are reached through the static fields.
     */
    private ActivationStrings()
    {
    }
}
