/*
 * Declares the profiler's user-visible texts as public static String fields and fills them from a
 * properties bundle when the class is first initialized. The static block passes a bundle base
 * name and this class to Eclipse NLS, which reads the file and writes each loaded text into the
 * field whose name equals the property key. Code elsewhere just reads a field such as
 * ProfilerMessages.autofitMenuName$. That first read triggers class initialization, so callers
 * need no explicit load step and see the filled values. The fields are process-wide shared state,
 * and the class is built to be used only through its static fields.
 */
package bratenia.ccma.profiler;

import org.eclipse.osgi.util.NLS;
import bratenia.ccma.util.NlsMessages;

// ##### NOTE: MUST BE IN SYNC WITH profiler-messages.properties FILE ##### //
public final class ProfilerMessages extends NlsMessages {

    /**
     * Each field is looked up under a property key spelled exactly like the field name, trailing
     * dollar sign included, because NLS uses the Java field name as the key. For example, this
     * field receives the text stored under adjustConcUndoAdjustMenuName$, and a file key written
     * without the dollar sign would match nothing. The dollar sign is legal in both Java
     * identifiers and properties keys, so no escaping is involved.
     */
    public static String adjustConcUndoAdjustMenuName$;
    public static String adjustConcRedoAdjustMenuName$;
    public static String adjustConcUndoClearMenuName$;
    public static String adjustConcRedoClearMenuName$;
    public static String adjustConcMaximumActionName$;
    public static String adjustConcScaleActionName$;
    public static String adjustConcUndoScaleMenuName$;
    public static String adjustConcRedoScaleMenuName$;
    public static String adjustConcScaleDialogTitle$;
    public static String adjustConcScaleDialogText$;
    public static String adjustConcScaleDialogTooHighStatusText$;
    public static String adjustConcScaleDialogNeutralStatusText$;
    public static String adjustConcAndXformRedoMenuName$;
    public static String adjustConcAndXformUndoMenuName$;
    /**
     * NLS fills fields declared public and static and leaves final ones alone, so any new field
     * here should copy the same public static non-final String form as its neighbours, or it will
     * not receive bundle text.
     */
    public static String adjustColorsAssignActionName$;
    public static String adjustColorsClearActionName$;
    public static String adjustColorUndoChangeMenuName$;
    public static String adjustColorRedoChangeMenuName$;
    public static String adjustColorUndoClearMenuName$;
    public static String adjustColorRedoClearMenuName$;
    public static String adjustPinsAddPinActionName$;
    public static String adjustPinsUnpinActionName$;
    public static String adjustPinsUndoAddPinMenuName$;
    public static String adjustPinsRedoAddPinMenuName$;
    public static String adjustPinsUndoUnpinMenuName$;
    public static String adjustPinsRedoUnpinMenuName$;
    /**
     * The values are shared by every reader in the application: NLS writes each field once during
     * class initialization, and all code that later reads it sees that one text.
     */
    public static String adjustXformsUndoAdjustMenuName$;
    public static String adjustXformsRedoAdjustMenuName$;
    public static String adjustStarsAddStarActionName$;
    public static String adjustStarsUnstarActionName$;
    public static String adjustStarsUndoAddStarMenuName$;
    public static String adjustStarsRedoAddStarMenuName$;
    public static String adjustStarsUndoUnstarMenuName$;
    public static String adjustStarsRedoUnstarMenuName$;
    /**
     * No field has an initializer, so its only value is whatever the loader writes; a default
     * written on a field declared above the static block would simply be overwritten by the bundle
     * text.
     */
    public static String autofitMenuName$;
    public static String autofitUndoMenuName$;
    public static String autofitRedoMenuName$;
    /**
     * Hot-key entries are ordinary strings like the rest; this class does not parse them into key
     * strokes, so a malformed value in the file is caught, if at all, only where it is used.
     */
    public static String autofitSelectedHotKey$;
    public static String autofitDelayDialogText$;
    public static String autofitCancelledStatusText$;
    public static String autofitFailedStatusText$;
    public static String autofitSuccessStatusText$;
    public static String autofitFailedDialogTitle$;
    public static String autofitFailedDialogText$;
    public static String autofitSuccessDialogTitle$;
    public static String autofitSuccessDialogText$;
    /**
     * When a field has no matching key in the loaded file, NLS does not leave it null: it stores a
     * marker text naming the missing key and the bundle and logs a warning, so an out-of-sync key
     * shows up as odd text in the interface rather than as a null value.
     */
    public static String batchAutoFitActionName$;
    public static String batchAutoFitDelayDialogText$;
    public static String batchAutoFitFinishedDialogTitle$;
    public static String batchAutoFitFinishedDialogCompletedText$;
    /**
     * The reverse mismatch is quiet: a key in the file with no field of that name is skipped
     * during loading, so removing a field here leaves its key in the file without any effect on
     * the loaded values.
     */
    public static String batchEditActionName$;
    public static String batchEditDelayDialogText$;
    public static String batchEditFinishedDialogTitle$;
    public static String batchEditFinishedDialogCompletedText$;
    public static String batchEditFinishedDialogFailedText$;
    public static String batchEditFinishedDialogFailedMoreText$;
    public static String batchEditFinishedDialogSkippedText$;
    /**
     * Fields are grouped by name prefix only for reading. NLS matches by name and ignores
     * declaration order, so fields can be moved or regrouped without changing any loaded text.
     */
    public static String batchAutoFitWizardTitle$;
    public static String batchAutoFitWiz1Summary$;
    public static String batchAutoFitWiz1SourceChooserTitleText$;
    public static String batchAutoFitWiz1SomeCNXChosenMsg$;
    public static String batchEditWizardTitle$;
    public static String batchEditWiz1Summary$;
    public static String batchEditWiz1ScanningDelayMsg$;
    public static String batchEditWiz1SourceChooserTitleText$;
    public static String batchEditWiz1SomeCNXChosenMsg$;
    public static String batchEditWiz1NoFilesChosenMsg$;
    public static String batchEditWiz1NoCNXChosenMsg$;
    public static String batchEditWiz2Summary$;
    /**
     * Key matching is case sensitive. This field's key must use the lower-case s exactly as
     * written, while the next field's key uses an upper-case P, and changing the case on only one
     * side would leave the field with marker text.
     */
    public static String batchEditWiz2starCheckbox$;
    public static String batchEditWiz2PinCheckbox$;
    public static String batchEditWiz2colorCheckbox$;
    public static String batchEditWiz2scaleConcCheckbox$;
    public static String batchEditWiz2clearCheckbox$;
    public static String batchEditWiz2ReadingProfiledDelayMsg$;
    public static String batchEditWiz2NeutralScaleMsg$;
    public static String batchEditWiz2aSummary$;
    public static String batchEditWiz2aClearAllChoice$;
    public static String batchEditWiz2aClearOnlyChoice$;
    public static String batchEditWiz2aClearFitCheckbox$;
    public static String batchEditWiz2aClearStarsCheckbox$;
    public static String batchEditWiz2aClearPinsCheckbox$;
    public static String batchEditWiz2aClearColorsCheckbox$;
    public static String batchEditWiz2aNoClearOpsMsg$;
    /**
     * Text is stored exactly as read from the file; this class does no formatting or substitution,
     * so any parameter filling is left to the code that reads these fields.
     */
    public static String batchEditWiz3Summary$;
    public static String batchEditWiz3FitSummaryString$;
    public static String batchEditWiz3StarSummaryString$;
    public static String batchEditWiz3PinSummaryString$;
    public static String batchEditWiz3ColorSummaryString$;
    public static String batchEditWiz3ScaleSummaryString$;
    public static String batchEditWiz3ClearSummaryString$;
    public static String batchEditWiz3allProfiledChoice$;
    public static String batchEditWiz3compoundSetChoice$;
    public static String batchEditWiz3refCompsChoice$;
    public static String batchEditWiz3refCompsComboText$;
    public static String batchEditWiz3fromProfiledCNXChoice$;
    public static String batchEditWiz3transformsFromProfiledCheckboxTxt$;
    public static String batchEditWiz3badProfiledCNXMsg$;
    public static String batchEditWiz3chooseProfiledCNXMsg$;
    public static String batchEditWiz3noProfiledCompsMsg$;
    public static String batchEditWiz3emptyCompSetMsg$;
    public static String batchEditWiz3NumCompsMsg$;
    public static String batchEditWiz3RefCompsToInstallMsg$;
    public static String batchEditWiz3ProfiledInBatchOperationMsg$;
    /**
     * Filling happens inside the JVM's class initialization, which runs once and makes other
     * threads that touch the class wait until it finishes, so normal reads never observe a
     * half-loaded set of fields.
     */
    public static String batchEditWiz4Summary$;
    public static String batchEditWiz4ExcludeListTitle$;
    public static String batchEditWiz4FitListTitle$;
    public static String batchEditWiz4IgnoreFitCheckbox$;
    public static String batchEditWiz4StarListTitle$;
    public static String batchEditWiz4PinListTitle$;
    public static String batchEditWiz4ColorListTitle$;
    public static String batchEditWiz4ScaleListTitle$;
    public static String batchEditWiz4ClearListTitle$;
    public static String batchEditWiz4NoCompoundsMsg$;
    public static String batchEditWiz4NumCompoundsMsg$;
    public static String batchEditWiz4InstallRefCompsDelayMsg$;
    /**
     * Reading any one field initializes the whole class, so the first access anywhere pays the
     * cost of loading and assigning every string in this list, not just the one requested.
     */
    public static String batchEditWiz5Summary$;
    public static String batchEditWiz5ActionDescTxt$;
    public static String batchEditWiz5FilesDescTxt$;
    public static String batchEditWiz5FinishDescTxt$;
    public static String batchEditClobberFitsDescTxt$;
    public static String batchEditWiz5FitDescTxt$;
    public static String batchEditWiz5StarDescTxt$;
    public static String batchEditWiz5PinDescTxt$;
    public static String batchEditWiz5ColorDescTxt$;
    public static String batchEditWiz5ScaleDescTxt$;
    public static String batchEditWiz5ClearDescTxt$;
    public static String batchEditWiz5ClearFitsTxt$;
    public static String batchEditWiz5ClearStarsTxt$;
    public static String batchEditWiz5ClearPinsTxt$;
    public static String batchEditWiz5ClearColorsTxt$;
    public static String batchEditWiz5ClearAndTxt$;
    public static String batchEditWiz5AllTxt$;

    // Text for exit profiler menu item
    public static String exitProfilerActionName$;

    // Color choosing strings
    public static String chooseColorActionName$;
    /**
     * Adding a string takes two matching edits: a field here and a key of the same name in the
     * properties file. Adding only the field gives marker text, and adding only the key gives
     * nothing that code can read.
     */
    public static String chooseColorDialogTitle$;
    public static String chooseColorDialogLabelText$;

    public static String clearFitClearSelectedActionName$;
    public static String clearFitUndoMenuName$;
    public static String clearFitRedoMenuName$;

    // Close Spectra
    public static String closeSpectrumActionHotKey$;
    public static String closeSpectrumActionName$;

    // Cluster Navigator
    public static String clusterNavMatchedText$;
    public static String clusterNavNotMatchedText$;

    // Compound set renderer tool tips
    public static String csRendererMPSetAllToolTipText$;
    public static String csRendererMPSetStarredToolTipText$;
    public static String csRendererMPSetPinnedToolTipText$;
    public static String csRendererMPSetColoredToolTipText$;
    public static String csRendererMPSetFitToolTipText$;

    // Compound set count text and compound set names
    public static String csRendererMPCompoundSetCountText$;
    public static String cslistMPCompoundAllSetName$;
    public static String cslistMPCompoundSetStarredName$;
    public static String cslistMPCompoundSetPinnedName$;
    public static String cslistMPCompoundSetColoredName$;
    public static String cslistMPCompoundSetFitName$;

    // Compound table export strings
    public static String exportCompoundTableActionName$;
    public static String exportCompoundTableDelayDialogText$;
    public static String exportCompoundTableFCDialogTitle$;
    public static String exportCompTableFailureDialogText$;
    public static String exportCompTableFailureDialogTitle$;

    // Profiled pack export
    public static String exportProfiledPackActionName$;
    public static String exportProfiledPackSuggPackName$;

    // Profiled data export strings
    public static String exportDataActionName$;
    public static String exportDMActionName$;
    public static String exportPDataDelayDialogText$;
    public static String exportPDataErrorDialogText$;
    public static String exportPDataErrorDialogTitle$;
    public static String exportPDataSuccessDialogSomeFailedText$;
    public static String exportPDataSuccessDialogMoreFailedText$;
    public static String exportPDataSuccessDialogOutputText$;
    public static String exportPDataSuccessDialogText$;
    public static String exportPDataSuccessDialogTitle$;
    public static String exportPDataCancelledStatusBarText$;
    public static String exportPDataFailedStatusBarText$;
    public static String exportPDataSucceededStatusBarText$;
    public static String exportPDataWizardTitle$;
    public static String exportPDataDMWizardTitle$;
    /**
     * Names ending in FileName hold text from the bundle like any other field. Nothing here checks
     * that the text is a usable file name, so any such check belongs to the code that uses the
     * value.
     */
    public static String exportPDataDMMetadataFileName$;
    public static String exportPDataWiz1Summary$;
    public static String exportPDataWiz1LabelText$;
    public static String exportPDataWiz1SourceFilefieldText$;
    public static String exportPDataWiz1OutputFilefieldText$;
    public static String exportPDataWiz1OutputInfoLabel$;
    public static String exportPDataWiz1WillOverwriteInfoText$;
    public static String exportPDataWiz1WillExportInfoText$;
    public static String exportPDataWiz1NoSpectraInfoText$;
    public static String exportPDataWiz1NoTargetInfoText$;
    public static String exportPDataWiz1NoSourceInfoText$;
    public static String exportPDataWiz1ScanningDirsText$;
    public static String exportPDataWiz1SourceChooserTitle$;
    public static String exportPDataWiz1TargetChooserTitle$;
    public static String exportPDataWiz1aSummary$;
    public static String exportPDataWiz1aZeroCheckBoxText$;
    public static String exportPDataWiz1aConcText$;
    public static String exportPDataWiz1aAreaText$;
    public static String exportPDataWiz1aDescLabelText$;
    public static String exportPDataWiz1aDescText$;
    public static String exportPDataWiz2Summary$;
    public static String exportPDataWiz2AllCompsRadioButtonText$;
    public static String exportPDataWiz2CsetCompsRadioButtonText$;
    public static String exportPDataWiz2ExcludeCompsCheckboxText$;
    public static String exportPDataWiz3Summary$;
    public static String exportPDataWiz3ExcludeListLabel$;
    public static String exportPDataWiz3IncludeListLabel$;
    public static String exportPDataWiz4Summary$;
    public static String exportPDataWiz4ExcludeListLabel$;
    public static String exportPDataWiz4IncludeListLabel$;
    public static String exportPDataWiz5Summary$;
    public static String exportPDataWiz5SpecRowsRadioButtonText$;
    public static String exportPDataWiz5SpecColsRadioButtonText$;
    public static String exportPDataWiz5XLSXTooManyColsMsg$;
    public static String exportPDataCompInfoChebiIDName$;
    public static String exportPDataCompInfoHmdbIDName$;
    public static String exportPDataCompInfoKeggIDName$;
    public static String exportPDataCompInfoPubchemIDName$;
    public static String exportPDataAreasExportType$;
    public static String exportPDataConcsMMExportType$;
    public static String exportPDataConcsUMExportType$;
    public static String exportPDataConcsMGDLExportType$;
    public static String exportPDataMatchedExportType$;
    public static String exportPDataTransformsExportType$;
    public static String exportPDataStarredExportType$;
    public static String exportPDataPinnedExportType$;
    public static String exportPDataColorsExportType$;
    public static String exportPDataTypeOutput$;
    public static String exportPDataMetadataTypeOutput$;
    public static String exportPDataDateOutput$;
    public static String exportPDataSampleCol$;
    public static String exportPDataDmMetaCorFactorCol$;
    public static String exportPDataDmMetaClassCol$;
    public static String exportPDataYesValue$;
    public static String exportPDataNoValue$;

    // Compound filter strings
    public static String filterCompoundActionName$;
    public static String filterCompoundsDialogTitle$;
    public static String filterCompoundsDialogText1$;
    public static String filterCompoundsDialogText2$;
    public static String filterCompoundsDialogSingleLabel$;
    public static String filterCompoundsDialogMultiLabel$;
    public static String filterCompoundsDialogPpmLabel$;

    // Files pane option names
    public static String filesPanePreserveCompSelOptionName$;
    public static String filesPanePreserveCompSetsOptionName$;

    // Context menu item name for Filter By Location
    public static String graphPopupMenuLocFilterText$;

    // Meta profile import strings
    public static String importMetaProfileActionName$;
    public static String importMetaProfileDelayDialogText$;
    public static String importMetaProfileErrorDialogTitle$;
    public static String importMetaProfileErrorDialogText$;
    public static String importMetaProfileSuccessDialogTitle$;
    public static String importMetaProfileSuccessDialogText$;
    public static String importMetaProfileNeutralDialogTitle$;
    public static String importMetaProfileNeutralDialogText$;
    public static String importMetaProfileFileChooserTitle$;
    public static String importMetaProfileCancelledStatusBarText$;
    public static String importMetaProfileFailedStatusBarText$;
    public static String importMetaProfileSucceededStatusBarText$;

    // Strings offering to add/remove columns such as Color, Stars, Pins, etc.
    public static String offerToToggleColumnTitle$;
    public static String offerToToggleColorsColumnText$;
    public static String offerToToggleAreaColumnText$;
    public static String offerToToggleAuthorColumnText$;
    public static String offerToToggleMaxConcText$;
    public static String offerToTogglePinsColumnText$;
    public static String offerToToggleStarsColumnText$;

    // Open spectrum strings
    public static String openSpectrumOpenActionHotKey$;
    public static String openSpectrumOpenActionName$;
    public static String openSpectrumRecentActionName$;
    public static String openSpectrumLoadingDelayDialogText$;
    public static String openSpectrumWarningDialogTitle$;
    public static String openSpectrumNoCsiDialogText$;
    public static String openSpectrumNoPhDialogText$;
    public static String openSpectrumNoCsiOrPhDialogText$;
    public static String openSpectrumCantShimCorrectDialogText$;
    public static String openSpectrumFileChooserTitle$;
    public static String openSpectrumAddRefCompsDelayDialogText$;

    // Legend strings
    public static String legendCompoundCategoryName$;
    public static String legendCompoundDescriptionText$;
    public static String legendSelectedCompoundDescriptionText$;
    public static String legendSpectrumLineLabel$;
    public static String legendSumLineDescriptionText$;
    public static String legendSumLineLabel$;
    public static String legendDeselectCompToolTipText$;
    public static String legendPinCompoundToolTipText$;
    public static String legendUnpinAllActionName$;
    public static String legendSingleColorAllPinnedActionName$;
    public static String legendAutoColorAllCompsActionName$;

    // Compound table strings
    public static String cmpTableAreaColumnHeaderText$;
    public static String cmpTableAreaColumnHeaderUnitText$;
    public static String cmpTableConcColumnHeaderText$;
    public static String cmpTableConcColumnHeaderUnitText$;
    public static String cmpTableMaxConcHeaderText$;
    public static String cmpTableMaxConcHeaderUnitText$;
    public static String cmpTablePinnedHeaderText$;
    public static String cmpTableStarredHeaderText$;
    public static String cmpTableColorHeaderText$;
    public static String cmpTableTransformedHeaderText$;
    public static String cmpTableMatchedHeaderText$;
    public static String cmpTableAutofitHeaderText$;
    public static String cmpTableNoMolWeightWarningText$;
    public static String cmpTableBadCompoundPhWarningText$;
    public static String cmpTableBadMagnetFreqWarningText$;
    public static String cmpTableUpdatedCompoundWarningText$;
    public static String cmpTableGeneralUpdatedCompoundsText$;
    public static String cmpTableMatchedTooltipText$;
    public static String cmpTableAutofitTooltipText$;
    public static String cmpTableTransformedInBoundsCellText$;
    public static String cmpTableTransformedOutBoundsCellText$;
    public static String cmpTableNotTransformedCellText$;

    // Menu texts
    public static String menuBarFileMenuName$;
    public static String menuBarFileMenuExportSubmenuName$;
    public static String menuBarEditMenuName$;
    public static String menuBarViewMenuName$;
    public static String menuBarConcUnitsSubmenuName$;
    public static String menuBarCompoundsMenuName$;
    public static String menuBarCompoundsMenuClearSubmenuName$;
    public static String menuBarToolsMenuName$;

    // Clear item of the profiler color picker
    public static String profilerColorPickerClearName$;

    // Name attached to the location filter quick filter type.
    public static String quickFilterLocationQFTypeName$;

    // Sum line regeneration strings
    public static String regenerateSumLineActionName$;
    public static String regenerateSumLineDelayDialogText$;

    // Compound reset strings
    public static String resetCompoundActionName$;
    /**
     * Some fields spell Hotkey and others HotKey. Each property key must copy its own field's
     * spelling, because the two forms are different keys.
     */
    public static String resetCompoundActionHotkey$;
    public static String resetCompoundUndoMenuName$;
    public static String resetCompoundRedoMenuName$;

    // Remember selection strings
    public static String rememberSelectionActionName$;
    public static String rememberSelectionStatusText$;

    // Restore selection strings
    public static String restoreSelectionActionName$;
    public static String restoreSelectionActionHotkey$;
    public static String restoreSelectionStatusText$;
    public static String restoreSelectionFailedStatusText$;

    // CNX file saving strings
    public static String saveCNXFileSaveActionHotKey$;
    public static String saveCNXFileSaveActionName$;
    public static String saveCNXFileSaveAsActionName$;
    public static String saveCNXFileDelayDialogText$;
    public static String saveCNXFileFileChooserTitle$;

    // Context menu item name for the selected region location filter
    public static String selectedRegionPopupMenuLocFilterText$;

    // Select all strings
    public static String selectAllActionName$;
    public static String selectAllActionHotKey$;

    public static String sendToProcessorActionHotKey$;
    public static String sendToProcessorActionName$;

    // Spectral Binning action and related message strings
    public static String spectralBinningActionName$;

    public static String spectralBinningCancelledStatusBarText$;
    public static String spectralBinningFailureStatusBarText$;
    public static String spectralBinningSuccessStatusBarText$;

    public static String spectralBinningCreatingDelayDialogText$;
    public static String spectralBinningBinningDelayDialogText$;
    public static String spectralBinningWritingDelayDialogText$;

    public static String spectralBinningNoBinsDialogTitle$;
    public static String spectralBinningNoBinsDialogText$;
    public static String spectralBinningResultsDialogTitle$;
    public static String spectralBinningResultsDialogText$;
    public static String spectralBinningResultsDialogCouldUseXLSXText$;
    public static String spectralBinningResultsDialogFailureLog$;
    public static String spectralBinningResultsDialogOutputDir$;
    public static String spectralBinningConfigurationFileName$;
    public static String spectralBinningDefinitionsFileName$;
    public static String spectralBinningFailuresFileHeader$;
    public static String spectralBinningFailuresFileName$;
    public static String spectralBinningFailuresFileReason$;
    public static String spectralBinningFailsDialogText$;
    public static String spectralBinningFailsDialogTitle$;
    public static String spectralBinningResultsBinLabelHeader$;
    public static String spectralBinningResultsBinStartHeader$;
    public static String spectralBinningResultsBinEndHeader$;
    public static String spectralBinningResultsFileName$;
    public static String spectralBinningResultsFileCommentLine1$;
    public static String spectralBinningResultsFileCommentLine2$;
    public static String spectralBinningResultsFileCommentLine3$;
    public static String spectralBinningResultsFileLineText$;
    public static String spectralBinningResultsFileNormalizationText$;

    public static String spectralBinningSuccessfulStatus$;
    public static String spectralBinningUnknownErrorStatus$;
    public static String spectralBinningFailedOpenStatus$;
    public static String spectralBinningSublineNoConcs$;
    public static String spectralBinningSublineMissingComp$;

    public static String binningMidPointBinName$;
    public static String binningSplitBinName$;
    public static String binningTargetedBinName$;
    public static String binningWizardTitle$;
    /**
     * Each field is assigned on its own, so one missing or misspelled key affects only that field;
     * the rest of the group still loads.
     */
    public static String binningWiz1Summary$;
    public static String binningWiz1SourceFilesLabel$;
    public static String binningWiz1SourceChooserTitle$;
    public static String binningWiz1OutputDirLabel$;
    public static String binningWiz1OutputInfoLabel$;
    public static String binningWiz1OutputChooserTitle$;
    public static String binningWiz1ImportConfigCheckboxText$;
    public static String binningWiz1SourceFolderWarningText$;
    public static String binningWiz1SourceNoCNXWarningText$;
    public static String binningWiz1MaxSpectraWarningText$;
    public static String binningWiz1OutputFolderWarningText$;
    public static String binningWiz1OverwriteWarningText$;
    public static String binningWiz1DelayDialogText$;
    public static String binningWiz1SourceCNXInfoText$;
    public static String binningWiz2Summary$;
    public static String binningWiz2DescriptionText$;
    public static String binningWiz2ConfigChooserLabel$;
    public static String binningWiz2ConfigChooserTitle$;
    public static String binningWiz2ConfigFileFilterText$;
    public static String binningWiz2LoadingDelayDialogText$;
    public static String binningWiz2InvalidConfigWarningText$;
    public static String binningWiz2NoConfigWarningText$;
    public static String binningWiz3Summary$;
    public static String binningWiz3NumBinsRadioButtonText$;
    public static String binningWiz3SizeBinsRadioButtonText$;
    public static String binningWiz3CustomChooserTitle$;
    public static String binningWiz3CustomRadioButtonText$;
    public static String binningWiz3StandardRadioButtonText$;
    public static String binningWiz3TargetedRadioButtonText$;
    public static String binningWiz3RangeTooShortMsg$;
    public static String binningWiz3MaxBinsWarningText$;
    public static String binningWiz3MinBinSizeWarningText$;
    public static String binningWiz3SizeExceedsRangeWarningText$;
    public static String binningWiz3MissingCompSetMsg$;
    public static String binningWiz3EmptyCompSetMsg$;
    public static String binningWiz3MissingCompCompSetMsg$;
    public static String binningWiz3CustomNoFileWarningText$;
    public static String binningWiz3CustomInvalidFileWarningText$;
    public static String binningWiz3CustomInvalidBinsWarningText$;
    public static String binningWiz3CustomNumberBinsInfoText$;
    public static String binningWiz3CustomLoadingDelayDialogText$;
    public static String binningWiz3ExcelTooManColsMsg$;
    public static String binningWiz4Summary$;
    public static String binningWiz4ExcRegionsLabelText$;
    public static String binningWiz4ExampleLabelText$;
    public static String binningWiz4InvalidRegionsWarningText$;
    public static String binningWiz4InvalidRegionsOutOfRangeText$;
    public static String binningWizDescriptionLabelText$;
    public static String binningWiz5Summary$;
    public static String binningWiz5SpectrumRadioButtonText$;
    public static String binningWiz5SubtractionRadioButtonText$;
    public static String binningWiz5SpectrumDescText$;
    public static String binningWiz5SubtractionDescText$;
    public static String binningWiz6Summary$;
    public static String binningWiz6TotalAreaRadioButtonText$;
    public static String binningWiz6StandardizedRadioButtonText$;
    public static String binningWiz6TotalAreaDescText$;
    public static String binningWiz6StandardizedDescText$;

    public static String statusBarAddedCompoundText$;
    public static String statusBarFinishedLoadingText$;
    public static String statusBarCompoundsText$;
    public static String statusBarHiddenCompoundsText$;
    public static String statusBarSelectedCompoundsText$;

    // Graph info line strings
    public static String graphInfoLinesKnownConcText$;
    public static String graphInfoLinesKnownAreaText$;
    public static String graphInfoLinesSelectedClustersText$;
    public static String graphInfoLinesSelectedClusterIDText$;
    public static String graphInfoLinesClusterTransformedText$;
    public static String graphInfoLinesClusterUnmovedText$;
    public static String graphInfoLinesCenterText$;
    public static String graphInfoLinesSumlineAreaText$;

    public static String sumlinePopupCompoundName$;

    // Show/Hide Cluster Navigator menu item text
    public static String toggleClusterNavigatorActionName$;

    // Status bar text
    public static String toggleConcUnitsStatusBarText$;

    // Menu item to toggle enforce windows feature.
    public static String toggleEnforceXformWindowsActionHotKey$;
    public static String toggleEnforceXformWindowsActionName$;

    public static String unknownTableText$;

    public static String unknownBatchExportText$;

    /**
     * Like every field, this one is filled only from the bundle. Reading it shows whether the
     * static block ran and found the file, since marker text means either the file or the key was
     * not found.
     */
    public static String unitTestString$;

    // Command delay dialog message while waiting for the compound cache
    public static String waitForCompCacheCommandDelayMsg$;

    // The main welcome text
    public static String welcomeDialogMainText$;

    // The sample spectra text line.
    public static String welcomeDialogSampleText$;

    // The graph actions of the Profiler window
    public static String exportGraphActionName$;
    public static String exportGraphActionHotKey$;
    public static String copyGraphActionName$;
    public static String copyGraphActionHotKey$;
    public static String showStarsActionName$;
    public static String showStarLabelsActionName$;

    // The Processor window's import of spectrometer files
    public static String processorImportActionName$;
    public static String processorImportFileChooserTitle$;
    /**
     * Every field above is declared before the static block and without an initializer; new fields
     * should keep both traits. Java runs static initializers in textual order, so a field with an
     * initializer placed after the block would replace the loaded value when initialization
     * reaches it.
     */
    public static String processorImportFileFilterText$;

    // Initializes message bundle
    static {
        // NLS turns the base name into the resource path
        // messages/en_US/profiler-messages.properties by replacing dots with slashes, and also
        // tries locale-suffixed variants built from the default locale. It reads them through this
        // class's class loader and then assigns every matching field. If no file is found at all,
        // every field receives marker text instead of null.
        NLS.initializeMessages("messages.en_US.profiler-messages", ProfilerMessages.class); // NON-NLS
    }

    /**
     * Prevents instantiation of the ProfilerMessages class.
     */
    private ProfilerMessages() {

        // super() runs NlsMessages' no-argument constructor. Because this constructor is private
        // and the class is final, nothing outside can create or extend ProfilerMessages, so all
        // use goes through its static fields.
        super();
    }
}
