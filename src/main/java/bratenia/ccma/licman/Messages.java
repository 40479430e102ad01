/*
 * Holds the license manager's user-visible strings as public static fields that the static
 * initializer fills from the licman message bundle through Eclipse NLS. NLS matches each field to
 * the bundle key of exactly the same name, including the trailing $, so renaming a field or a key
 * breaks the pairing. Loading runs when the class is first initialised, so any field read already
 * sees its value. The class is never instantiated.
 */
package bratenia.ccma.licman;

import bratenia.ccma.util.NlsMessages;

import org.eclipse.osgi.util.NLS;

/**
*
* Provides the license manager i18n message resources.
*
* The constructor is marked as private to disallow instantiation of this class. 
* Clients should access messages by referencing the public, static, field values directly. 
* The field names are the keys of the loaded message bundle.
***************************************************************************************/
public final class Messages extends NlsMessages {
	
	//Menu strings
	public static String applyFeatureGroupUndoMenuName$;
	/**
	 * Undo and redo labels come in pairs for each kind of change; NLS binds by name, so their
	 * order here does not matter.
	 */
	public static String applyFeatureGroupRedoMenuName$;
	public static String changeActivationKeyRedoMenuName$;
	public static String changeActivationKeyUndoMenuName$;
	public static String changeEditionStringUndoMenuName$;
	public static String changeEditionStringRedoMenuName$;
	public static String changeExpiryDateUndoMenuName$;
	public static String changeExpiryDateRedoMenuName$;
	public static String changeLicenseeRedoMenuName$;
	public static String changeLicenseeUndoMenuName$;
	public static String changeLicenseFeatureUndoMenuName$;
	public static String changeLicenseFeatureRedoMenuName$;
	public static String changeLicenseVersionUndoMenuName$;
	public static String changeLicenseVersionRedoMenuName$;
	
	
	/**
	 * Name of the action that exits the license manager.
	 */
	public static String exitLicManActionName$;

	//Feature group strings
	public static String featureGroupStandardName$;
	/**
	 * Each feature group has a name key and a description key, for the standard, professional and
	 * internal groups.
	 */
	public static String featureGroupStandardEditionDescription$;
	public static String featureGroupProfessionalName$;
	public static String featureGroupProfessionalEditionDescription$;
	public static String featureGroupInternalName$;
	public static String featureGroupInternalEditionDescription$;
	
	//Form pane control text
	public static String licensePaneActivationKeyLabelText$;
	/**
	 * Form controls each pair a label or radio text with a tooltip key.
	 */
	public static String licensePaneActivationKeyTooltip$;
	public static String licensePaneCustomConfigRadioText$;
	public static String licensePaneCustomConfigTooltip$;
	public static String licensePaneEditionLabelText$;
	public static String licensePaneEditionTooltip$;
	public static String licensePaneVersionLabelText$;
	public static String licensePaneVersionTooltip$;
	public static String licensePaneLicenseeLabelText$;
	public static String licensePaneLicenseeTooltip$;
	public static String licensePaneNeverExpiresRadioText$;
	public static String licensePaneNeverExpiresTooltip$;
	public static String licensePaneExpiresRadioText$;
	public static String licensePaneExpiresTooltip$;
	
	//Features pane control tool-tips
	public static String licensePanePredefinedConfigTooltip$;
	/**
	 * Tooltips for individual license features, one field per feature.
	 */
	public static String licensePaneFeatureDebugTooltip$;
	public static String licensePaneFeatureProfilerTooltip$;
	public static String licensePaneFeatureCustomizerTooltip$;
	public static String licensePaneFeatureSimulatorTooltip$;
	public static String licensePaneFeatureLibmanTooltip$;
	public static String licensePaneFeatureProcessorTooltip$;
	
	public static String licensePaneFeatureCMXAuthoringTooltip$;
	public static String licensePaneFeatureLicmanTooltip$;
	
	public static String licensePaneFeatureBetaTooltip$;
	
	/**
	 * Save-related feature tooltips, kept apart from the base profiler, simulator and processor
	 * tooltips above.
	 */
	public static String licensePaneFeatureProfilerSaveTooltip$;
	public static String licensePaneFeatureSimulatorSaveTooltip$;
	public static String licensePaneFeatureProcessorSaveTooltip$;
	public static String licensePaneFeatureInternalUpdaterTooltip$;
	
	/**
	 * Tooltips for the batch and profiler sub-features.
	 */
	public static String licensePaneFeatureProcBatchImportTooltip$;
	public static String licensePaneFeatureProcBatchProcessTooltip$;
	public static String licensePaneFeatureProfSpecBinningTooltip$;
	public static String licensePaneFeatureProfBatchEditTooltip$;
	public static String licensePaneFeatureProfDMExportTooltip$;
	public static String licensePaneFeatureProfEvalFittingTooltip$;
	
	//Expiration pane control text
	public static String licensePaneExpiry30DaysLinkName$;
	/**
	 * Each preset expiry link (30 days, 6 months, 1 year) has a name key and a tooltip key.
	 */
	public static String licensePaneExpiry30DaysLinkTooltip$;
	public static String licensePaneExpiry6MonthsLinkName$;
	public static String licensePaneExpiry6MonthsLinkTooltip$;
	public static String licensePaneExpiry1YearLinkName$;
	public static String licensePaneExpiry1YearLinkTooltip$;
	
	//Licensing pane messages
	public static String licensePaneSaveDateMsg$;
	/**
	 * Texts shown for the license pane's validation and expiry state. If the bundle lacks a key,
	 * Eclipse NLS stores a missing-message text in the field rather than null.
	 */
	public static String licensePaneIncompleteActKeyMsg$;
	public static String licensePaneInvalidActKeyMsg$;
	public static String licensePaneInvalidEditionMsg$;
	public static String licensePaneInvalidExpiryMsg$;
	public static String licensePanePastExpiryMsg$;
	public static String licensePaneInvalidFeaturesMsg$;
	public static String licensePaneInvalidLicenseeMsg$;
	public static String licensePaneExpiresInMsg$;
	
	//Open license new dialog strings
	public static String openLicenseNewActionHotKey$;
	/**
	 * The new and open actions each have a hot key and a name key; the chooser title and delay
	 * text are read by OpenLicenseFileChooser.
	 */
	public static String openLicenseNewActionName$;
	public static String openLicenseDefaultNewFilename$;
	public static String openLicenseDelayDialogText$;
	public static String openLicenseFileChooserTitle$;
	
	//Open license open dialog strings
	public static String openLicenseOpenActionHotKey$;
	public static String openLicenseOpenActionName$;
	
	//Save license dialog strings
	public static String saveLicenseDelayDialogText$;
	/**
	 * Read by SaveLicenseFileChooser for its chooser title and delay dialog text.
	 */
	public static String saveLicenseFileChooserTitle$;
	public static String saveLicenseSaveActionHotKey$;
	public static String saveLicenseSaveActionName$;
	public static String saveLicenseSaveAsActionName$;
	
	//Test String Variable
	public static String unitTestString$;

	//Load Strings from External Translation Files
	static {
		// Fields must stay public, static and non-final for NLS to assign them, and this bundle
		// name must match the properties resource on the classpath.
		NLS.initializeMessages("messages.en_US.licman-messages", Messages.class);
	}
	
	//Don't allow instantations of any sort.
	private Messages(){}
}
