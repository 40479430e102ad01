/*
 * Holds the Library Manager's user-visible texts as static String fields that Eclipse NLS fills
 * from a properties bundle. Reading any of these fields first initializes the class, so the static
 * block has already run before a caller sees a value. Each field name, including its trailing
 * dollar sign, is the key looked up in the bundle, so renaming a field means renaming its key in
 * the bundle as well. Some texts carry placeholders, which callers fill through Messages.printf.
 * Callers choose a singular or plural form through Messages.pluralize, as ImportPacksTask does.
 */
package bratenia.ccma.libman;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
 * Provides the Library Manager's i18n message resources.
 *
 * The constructor is marked as private to disallow instantiation of this class.
 * Clients should access messages by referencing the public, static, field values directly.
 * The field names are the keys of the loaded message bundle.
 */
public final class Messages extends NlsMessages {

    /**
     * The fields are kept in alphabetical order of their keys. NLS matches keys by name, so this
     * order only makes a key easier to find. A field with no key in the bundle is not left null:
     * NLS fills it with a text naming the missing key.
     */
    public static String addCompoundsActionName$;
    public static String addCompsWizardAddRefCompsText$;
    public static String addCompsWizardAddedMsg$;
    public static String addCompsWizardAddingDelayMsg$;
    public static String addCompsWizardChooseFilesHeading$;
    public static String addCompsWizardChooseFilesPrompt$;
    public static String addCompsWizardCompoundFilesFilterText$;
    public static String addCompsWizardConfirmHeading$;
    public static String addCompsWizardDoneMsg$;
    public static String addCompsWizardDoneWithErrorsMsg$;
    public static String addCompsWizardFilesFoundMsg$;
    public static String addCompsWizardFinishHeading$;
    public static String addCompsWizardLoosePackName$;
    public static String addCompsWizardNoFilesFoundMsg$;
    public static String addCompsWizardRefCompsAddedMsg$;
    public static String addCompsWizardRefFreqText$;
    public static String addCompsWizardRefHeading$;
    public static String addCompsWizardRefText$;
    public static String addCompsWizardRefusedMsg$;
    public static String addCompsWizardReplaceRefCompsText$;
    public static String addCompsWizardScanningDelayMsg$;
    public static String addCompsWizardSetNameLabel$;
    public static String addCompsWizardSetNamePrompt$;
    public static String addCompsWizardSimRefHeading$;
    public static String addCompsWizardTitle$;
    public static String addToCSMenuName$;
    public static String addToCSNoSetsText$;
    public static String editCSAddToRedoMenuName$;
    public static String editCSAddToUndoMenuName$;
    public static String editCSAddedStatusMsg$;
    public static String editCSAlreadyContainsStatusMsg$;
    public static String editCSContainsNoneStatusMsg$;
    public static String editCSRemoveFromRedoMenuName$;
    public static String editCSRemoveFromUndoMenuName$;
    public static String editCSRemovedStatusMsg$;
    public static String editSmartCSActionName$;
    public static String editSmartCSDialogTitle$;
    public static String editSmartCSRedoMenuName$;
    public static String editSmartCSUndoMenuName$;
    public static String exportCompoundsActionName$;
    public static String exportCompoundsDefaultName$;
    public static String fileMenuName$;
    public static String fingerprintPackActionName$;
    public static String importPackActionName$;
    /**
     * ImportPacksTask shows importPacksDelayDialogText$ while packs load. It passes
     * importPacksStatusMsg$ through pluralize with the test "count is not one", then through
     * printf with the count, so 1 compound picks the singular form and 0 or 3 pick the plural. It
     * fills importPacksRefusedDialogText$ with the refused file names, one per line.
     */
    public static String importPacksDelayDialogText$;
    public static String importPacksRefusedDialogText$;
    public static String importPacksRefusedDialogTitle$;
    public static String importPacksStatusMsg$;
    public static String maintenanceMenuName$;
    public static String newCSActionName$;
    public static String newCSDefaultCSName$;
    public static String newCSFromProfileActionName$;
    public static String newCSFromProfileDialogCSNameTxt$;
    public static String newCSFromProfileDialogEmptyNameMsg$;
    public static String newCSFromProfileDialogFileFieldTitle$;
    public static String newCSFromProfileDialogNameLabel$;
    public static String newCSFromProfileDialogNoCompsMsg$;
    public static String newCSFromProfileDialogNumCompsMsg$;
    public static String newCSFromProfileDialogReadingDelayTxt$;
    public static String newCSFromProfileDialogTitle$;
    public static String newCSRedoMenuName$;
    public static String newCSUndoMenuName$;
    public static String newSmartCSActionName$;
    public static String newSmartCSDefaultName$;
    public static String newSmartCSDialogTitle$;
    public static String newSmartCSRedoMenuName$;
    public static String newSmartCSUndoMenuName$;
    public static String removalDialogCancelButtonText$;
    public static String removalDialogOKButtonText$;
    public static String removeCSActionName$;
    public static String removeCSDialogText$;
    public static String removeCSDialogTitle$;
    public static String removeCSRedoMenuName$;
    public static String removeCSUndoMenuName$;
    public static String removeFromCSActionName$;
    public static String renameCSActionName$;
    public static String renameCSRedoMenuName$;
    public static String renameCSUndoMenuName$;
    public static String restartDatabaseActionName$;
    public static String selectAllActionHotKey$;
    public static String selectAllActionName$;
    public static String sendToCompoundBuilderActionName$;
    public static String sendToCompoundBuilderErrorDialogText$;
    public static String sendToCompoundBuilderErrorDialogTitle$;
    public static String setsMenuName$;
    public static String showCompoundSetsActionName$;
    public static String showRefEditorActionName$;
    public static String simulateDatabaseFailureActionName$;
    public static String smartCSDialogBadValueMsg$;
    public static String smartCSDialogEmptyNameMsg$;
    public static String smartCSDialogMatchAllText$;
    public static String smartCSDialogMatchAnyText$;
    public static String smartCSDialogNameLabel$;
    public static String smartCSDialogNoCriteriaMsg$;
    public static String toolsMenuName$;
    public static String validateLibraryActionName$;
    public static String viewMenuName$;
    public static String welcomeDialogMainText$;

	//Load Strings from External Translation Files
	static {
		// NLS resolves this bundle name on the class path and also tries locale-specific variants
		// of it. All the fields are declared above this block without initializers, so nothing
		// assigns them after NLS does. A field initializer placed below this block would run later
		// and replace the loaded text.
		NLS.initializeMessages("messages.en_US.libman-messages", Messages.class);
	}

	//Don't allow instantations of any sort.
	private Messages() {}
}
