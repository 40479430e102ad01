/*
 * Builds the profiler window's menu and toolbar actions as ItemConfigurer fields. Each handler
 * wraps a command or task around the attached AppController and passes it to that controller's
 * execute method. A single refresh pass recomputes the enabled flag of the actions it covers. It
 * reads the ProjectState's loaded flag, peak list, meta-profile, selection and active key, plus
 * the compound table's rows and columns. Four listeners call refresh: one for launcher feature
 * changes, one for compound states, one for peak info and one for table items; the last two are
 * attached only after the window finishes loading. dispose unbinds the two mirrored graph actions
 * and removes those same listener instances before the superclass is disposed.
 */
package bratenia.ccma.profiler;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.actions.LauncherService;
import bratenia.ccma.application.actions.StateListener;
import bratenia.ccma.application.actions.options.OpenFileOptions;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.ConcentrationUnit;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.CompoundInfoSource;
import bratenia.ccma.core.model.registry.CompoundChangeAdapter;
import bratenia.ccma.core.model.registry.CompoundChangeListener;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.ccma.app.ui.table.columns.ColumnVisibilityTask;
import bratenia.ccma.util.NlsMessages;
import bratenia.ccma.common.window.actions.OverlayOptions;
import bratenia.ccma.graphexport.CopyGraphToClipboardTask;
import bratenia.ccma.graphexport.GraphExportTask;
import bratenia.ccma.profiler.control.ActionWithArgument;
import bratenia.ccma.profiler.control.ActionWithArgumentAdapter;
import bratenia.ccma.profiler.control.CompoundStates;
import bratenia.ccma.h.b.commands.CheckStateTask;
import bratenia.ccma.profiler.control.commands.ExitCommand;
import bratenia.ccma.h.b.commands.SelectAllCommand;
import bratenia.ccma.h.b.commands.SendToProcessorCommand;
import bratenia.ccma.profiler.control.commands.TaskCommand;
import bratenia.ccma.h.b.a.adjust.AdjustColorCommand;
import bratenia.ccma.h.b.a.adjust.AdjustConcAction;
import bratenia.ccma.h.b.a.adjust.AdjustConcScaleCommand;
import bratenia.ccma.h.b.a.adjust.AdjustPinsAction;
import bratenia.ccma.h.b.a.adjust.AdjustStarsAction;
import bratenia.ccma.h.b.a.adjust.ResetCompoundCommand;
import bratenia.ccma.h.b.a.adjust.SetColorCommand;
import bratenia.ccma.profiler.control.commands.debug.RegenerateSumLineCommand;
import bratenia.ccma.profiler.control.commands.file.CloseCommand;
import bratenia.ccma.profiler.control.commands.file.OpenCommand;
import bratenia.ccma.profiler.control.commands.file.SaveCommand;
import bratenia.ccma.profiler.control.commands.fit.AutofitTask;
import bratenia.ccma.profiler.control.commands.fit.ClearFitCommand;
import bratenia.ccma.profiler.control.commands.tasks.BatchCommand;
import bratenia.ccma.h.export.ExportCompoundTableTask;
import bratenia.ccma.h.export.ExportPDataTask;
import bratenia.ccma.h.export.ImportMetaProfileTask;
import bratenia.ccma.h.export.ProfiledPackSuggestionTask;
import bratenia.ccma.h.export.RememberSelectionTask;
import bratenia.ccma.h.export.RestoreSelectionTask;
import bratenia.ccma.h.export.SpectralBinningTask;
import bratenia.ccma.profiler.control.commands.view.SetUnitCommand;
import bratenia.ccma.profiler.control.commands.view.ToggleClusterNavigatorCommand;
import bratenia.ccma.profiler.control.commands.view.ToggleEnforceXformWindowsCommand;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.utils.ObjectUtils;
import bratenia.utils.fxthread.FxThreads;

import java.util.Set;

import javafx.collections.ListChangeListener;

/**
 * Provides handlers for all profiler actions.  This class also takes care of updating the enabled/disabled state of
 * menu items etc.
 *
 * @see AppController
 */
public final class ProfilerActions extends OverlayOptions
{
    /**
     * Assigned in the constructor, after the field initializers below have run; the handlers read
     * it only when an event fires, so they see the assigned window rather than null.
     */
    private AppController profilerWindow = null;

    /**
     * Opens a file with default OpenFileOptions; like every handler here, it builds a fresh
     * command for each event and hands it to the window's execute.
     */
    public final ItemConfigurer openSpectrumAction = ItemConfigurerBuilder.create().name(ProfilerMessages.openSpectrumOpenActionName$).icon("/graphics/icons/common/24x24/open.png")
            .hotKey(ProfilerMessages.openSpectrumOpenActionHotKey$).onAction(e -> profilerWindow.execute(new OpenCommand(profilerWindow, new OpenFileOptions()))).build();

    /**
     * The false flag passed to SaveCommand separates plain save from the save-as action below,
     * which passes true.
     */
    public final ItemConfigurer saveAction = ItemConfigurerBuilder.create().name(ProfilerMessages.saveCNXFileSaveActionName$).icon("/graphics/icons/common/24x24/save.png")
            .hotKey(ProfilerMessages.saveCNXFileSaveActionHotKey$).onAction(e -> profilerWindow.execute(new SaveCommand(profilerWindow, false))).build();

    public final ItemConfigurer saveAsAction = ItemConfigurerBuilder.create().name(ProfilerMessages.saveCNXFileSaveAsActionName$).icon("/graphics/icons/common/24x24/save.as.png")
            .onAction(e -> profilerWindow.execute(new SaveCommand(profilerWindow, true))).build();

    /**
     * Passes true to CloseCommand; updateFileActions enables it only while data is loaded and a
     * peak list is present.
     */
    public final ItemConfigurer closeAction = ItemConfigurerBuilder.create().name(ProfilerMessages.closeSpectrumActionName$).icon("/graphics/icons/common/24x24/folder.closed.png")
            .hotKey(ProfilerMessages.closeSpectrumActionHotKey$).onAction(e -> profilerWindow.execute(new CloseCommand(profilerWindow, true))).build();

    /**
     * Enabled on the same haveSpectrum condition as close and save-as, regardless of whether a
     * meta-profile already exists.
     */
    public final ItemConfigurer importMetaProfileAction = ItemConfigurerBuilder.create().name(ProfilerMessages.importMetaProfileActionName$)
            .icon("/graphics/icons/common/24x24/import.png")
            .onAction(e -> profilerWindow.execute(new ImportMetaProfileTask(profilerWindow)))
            .build();

    /**
     * Enabled only when the meta-profile holds at least one concept, as checked in
     * updateFileActions.
     */
    public final ItemConfigurer exportProfiledPackAction = ItemConfigurerBuilder.create().name(ProfilerMessages.exportProfiledPackActionName$)
            .icon("/graphics/icons/common/24x24/export.compound.pack.png")
            .onAction(e -> profilerWindow.execute(new ProfiledPackSuggestionTask(profilerWindow))).build();

    /**
     * Runs ExportCompoundTableTask wrapped in a TaskCommand rather than executing the task
     * directly; it is disabled when the compound table has no rows or no columns.
     */
    public final ItemConfigurer exportCompoundTableAction = ItemConfigurerBuilder.create().name(ProfilerMessages.exportCompoundTableActionName$)
            .icon("/graphics/icons/profiler/24x24/export.compound.table.png")
            .onAction(e -> profilerWindow.execute(new TaskCommand(profilerWindow, new ExportCompoundTableTask(profilerWindow)))).build();

    /**
     * Copies the name, graphic and accelerator from the inherited exportGraphAction while this
     * field is initialized; its enabled flag is bound to that same action in the constructor, so
     * refresh never sets it.
     */
    public final ItemConfigurer exportGraphTaskAction = ItemConfigurerBuilder.create().name(exportGraphAction.getName()).graphic(exportGraphAction.getGraphic()).accelerator(exportGraphAction.getAccelerator())
            .onAction(e -> profilerWindow.execute(new TaskCommand(profilerWindow, new GraphExportTask(profilerWindow)))).build();

    /**
     * The label is formatted with the processor feature's display name, and enabling also requires
     * LauncherService to report that the feature can be launched.
     */
    public final ItemConfigurer sendToProcessorAction = ItemConfigurerBuilder.create()
            .name(NlsMessages.printf(ProfilerMessages.sendToProcessorActionName$, FeatureFlags.PROCESSOR.getDisplayName()))
            .icon("/graphics/icons/profiler/24x24/send.to.processor.png")
            .hotKey(ProfilerMessages.sendToProcessorActionHotKey$)
            .onAction(e -> profilerWindow.execute(new SendToProcessorCommand(profilerWindow)))
            .build();

    /**
     * Enabled whenever data is loaded, with no check for unsaved changes at this level.
     */
    public final ItemConfigurer exitAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.exitProfilerActionName$)
            .icon("/graphics/icons/common/24x24/exit.png")
            .onAction(e -> profilerWindow.execute(new ExitCommand(profilerWindow)))
            .build();

    /**
     * Enabled only while some rows of the compound table are still unselected; see
     * updateEditActions.
     */
    public final ItemConfigurer selectAllAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.selectAllActionName$)
            .icon("/graphics/icons/common/24x24/select.all.png")
            .hotKey(ProfilerMessages.selectAllActionHotKey$)
            .onAction(e -> profilerWindow.execute(new SelectAllCommand(profilerWindow))).build();

    /**
     * Reads the project state when the event fires and hands it to the toggle command instead of
     * handing over the window.
     */
    public final ItemConfigurer enforceXformWindowsAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.toggleEnforceXformWindowsActionName$)
            .hotKey(ProfilerMessages.toggleEnforceXformWindowsActionHotKey$)
            .onAction(e -> profilerWindow.execute(new ToggleEnforceXformWindowsCommand(profilerWindow.getProjectState())))
            .build();

    /**
     * Enabled only with a non-empty selection on fully loaded data; restoreSelectionAction reads
     * the saved selection through RestoreSelectionTask.
     */
    public final ItemConfigurer rememberSelectionAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.rememberSelectionActionName$)
            .icon("/graphics/icons/profiler/24x24/remember.selection.png")
            .onAction(e -> profilerWindow.execute(new RememberSelectionTask(profilerWindow)))
            .build();

    /**
     * Enabled only while RestoreSelectionTask.getSavedSelection() is non-empty and data is fully
     * loaded.
     */
    public final ItemConfigurer restoreSelectionAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.restoreSelectionActionName$)
            .icon("/graphics/icons/profiler/24x24/restore.selection.png")
            .hotKey(ProfilerMessages.restoreSelectionActionHotkey$)
            .onAction(e -> profilerWindow.execute(new RestoreSelectionTask(profilerWindow)))
            .build();

    /**
     * Mirrors the inherited copyGraphAction in the same way that exportGraphTaskAction mirrors
     * exportGraphAction, including the binding set up in the constructor.
     */
    public final ItemConfigurer copyGraphTaskAction = ItemConfigurerBuilder.create().name(copyGraphAction.getName()).graphic(copyGraphAction.getGraphic()).accelerator(copyGraphAction.getAccelerator())
            .onAction(e -> profilerWindow.execute(new TaskCommand(profilerWindow, new CopyGraphToClipboardTask(profilerWindow)))).build();

    /**
     * The three unit actions differ only in the ConcentrationUnit passed to SetUnitCommand; the
     * unit's display name also serves as the item label.
     */
    public final ItemConfigurer mmolPerLitreAction = ItemConfigurerBuilder.create()
            .name(ConcentrationUnit.MMOL_PER_LITRE.getDisplayName())
            .onAction(e -> profilerWindow.execute(new SetUnitCommand(profilerWindow,
                    ConcentrationUnit.MMOL_PER_LITRE))).build();

    public final ItemConfigurer micromolPerLitreAction = ItemConfigurerBuilder.create()
            .name(ConcentrationUnit.MICROMOL_PER_LITRE.getDisplayName())
            .onAction(e -> profilerWindow.execute(new SetUnitCommand(profilerWindow,
                    ConcentrationUnit.MICROMOL_PER_LITRE))).build();

    public final ItemConfigurer mgPerDlitreAction = ItemConfigurerBuilder.create()
            .name(ConcentrationUnit.MG_PER_DLITRE.getDisplayName())
            .onAction(e -> profilerWindow.execute(new SetUnitCommand(profilerWindow,
                    ConcentrationUnit.MG_PER_DLITRE))).build();

    /**
     * Like enforceXformWindowsAction, it passes the project state to its command, but it is
     * enabled only on fully loaded data.
     */
    public final ItemConfigurer toggleClusterNavigatorAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.toggleClusterNavigatorActionName$)
            .onAction(e -> profilerWindow.execute(new ToggleClusterNavigatorCommand(profilerWindow.getProjectState()))).build();

    /**
     * Opens column visibility for the compound table, which is obtained from the window when the
     * event fires.
     */
    public final ItemConfigurer changeColumnsAction = ItemConfigurerBuilder.create()
            .name(UiStrings.changeCompoundTableColumnsActionName$)
            .icon("/graphics/icons/common/comptable/24x24/change.columns.png")
            .onAction(e -> profilerWindow.execute(
                    new ColumnVisibilityTask(profilerWindow, profilerWindow.getCompTable())))
            .build();

    /**
     * AutofitTask.create builds the task from the window at fire time, and the result runs inside
     * a TaskCommand.
     */
    public final ItemConfigurer autofitAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.autofitMenuName$)
            .icon("/graphics/icons/profiler/24x24/autofit.png")
            .hotKey(ProfilerMessages.autofitSelectedHotKey$)
            .onAction(e -> profilerWindow.execute(new TaskCommand(profilerWindow,
                    AutofitTask.create(profilerWindow))))
            .build();

    /**
     * Enabled when at least one selected key is not yet starred; unstarAction below uses the
     * opposite test.
     */
    public final ItemConfigurer addStarAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.adjustStarsAddStarActionName$)
            .icon("/graphics/icons/profiler/24x24/add.star.png")
            .onAction(e -> profilerWindow.execute(AdjustStarsAction.starSelection(profilerWindow)))
            .build();

    /**
     * Enabled when at least one selected key is not pinned, using anyPinDiffers with match true.
     */
    public final ItemConfigurer addPinAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.adjustPinsAddPinActionName$)
            .icon("/graphics/icons/profiler/24x24/add.pin.png")
            .onAction(e -> profilerWindow.execute(AdjustPinsAction.pinSelection(profilerWindow)))
            .build();

    /**
     * updateSelectionActions enables it whenever data is fully loaded and the selection is
     * non-empty.
     */
    public final ItemConfigurer assignColorAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.adjustColorsAssignActionName$)
            .icon("/graphics/icons/profiler/24x24/custom.color.png")
            .build();

    /**
     * Runs SetColorCommand for the window; refresh does not change its enabled state.
     */
    public final ItemConfigurer chooseColorAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.chooseColorActionName$)
            .icon("/graphics/icons/profiler/24x24/custom.color.png")
            .onAction(e -> profilerWindow.execute(new SetColorCommand(profilerWindow))).build();

    /**
     * Needs a non-empty selection in which at least one key is fitted.
     */
    public final ItemConfigurer concScaleAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.adjustConcScaleActionName$)
            .icon("/graphics/icons/profiler/24x24/scale.concentration.png")
            .onAction(e -> profilerWindow.execute(new AdjustConcScaleCommand(profilerWindow)))
            .build();

    /**
     * Enabled when any selected key is fitted or has exclusion zones.
     */
    public final ItemConfigurer clearFitAction = ItemConfigurerBuilder.create().name(ProfilerMessages.clearFitClearSelectedActionName$)
            .icon("/graphics/icons/profiler/24x24/clear.fit.png")
            .onAction(e -> profilerWindow.execute(ClearFitCommand.create(profilerWindow))).build();

    /**
     * Enabled when any selected key already has a custom color.
     */
    public final ItemConfigurer clearColorAction = ItemConfigurerBuilder.create().name(ProfilerMessages.adjustColorsClearActionName$)
            .icon("/graphics/icons/profiler/24x24/clear.custom.color.png")
            .onAction(e ->  profilerWindow.execute(AdjustColorCommand.ofSelectionClear(profilerWindow)))
            .build();

    /**
     * Enabled when any selected key is pinned, using anyPinDiffers with match false.
     */
    public final ItemConfigurer unpinAction = ItemConfigurerBuilder.create().name(ProfilerMessages.adjustPinsUnpinActionName$)
            .icon("/graphics/icons/profiler/24x24/clear.pin.png")
            .onAction(e -> profilerWindow.execute(AdjustPinsAction.unpinSelection(profilerWindow)))
            .build();

    public final ItemConfigurer unstarAction = ItemConfigurerBuilder.create().name(ProfilerMessages.adjustStarsUnstarActionName$)
            .icon("/graphics/icons/profiler/24x24/clear.star.png")
            .onAction(e -> profilerWindow.execute(AdjustStarsAction.unstarSelection(profilerWindow)))
            .build();

    /**
     * Enabled when any selected key is a concept in the meta-profile, through anyResetDiffers
     * called with match false.
     */
    public final ItemConfigurer resetCompoundAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.resetCompoundActionName$)
            .icon("/graphics/icons/profiler/24x24/clear.everything.png")
            .hotKey(ProfilerMessages.resetCompoundActionHotkey$)
            .onAction(e -> profilerWindow.execute(ResetCompoundCommand.create(profilerWindow)))
            .build();

    public final ItemConfigurer spectralBinningAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.spectralBinningActionName$)
            .icon("/graphics/icons/profiler/24x24/spectral.binning.png")
            .onAction(e -> profilerWindow.execute(new SpectralBinningTask(profilerWindow)))
            .build();

    /**
     * The only action in updateViewActions that also needs a peak list.
     */
    public final ItemConfigurer filterCompoundAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.filterCompoundActionName$)
            .icon("/graphics/icons/profiler/24x24/location.filter.png")
            .onAction(e -> profilerWindow.execute(new CheckStateTask(profilerWindow)))
            .build();

    /**
     * exportDataAction and exportDMAction share ExportPDataTask and differ only in the boolean
     * passed: false here, true in the next action.
     */
    public final ItemConfigurer exportDataAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.exportDataActionName$)
            .icon("/graphics/icons/profiler/24x24/export.concentrations.png")
            .onAction(e -> profilerWindow.execute(new ExportPDataTask(profilerWindow, false)))
            .build();

    public final ItemConfigurer exportDMAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.exportDMActionName$)
            .icon("/graphics/icons/profiler/24x24/export.for.discoverm.png")
            .onAction(e -> profilerWindow.execute(new ExportPDataTask(profilerWindow, true)))
            .build();

    /**
     * batchAutoFitAction and batchEditAction both run BatchCommand, with true here and false for
     * batch edit.
     */
    public final ItemConfigurer batchAutoFitAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.batchAutoFitActionName$)
            .icon("/graphics/icons/profiler/24x24/batch.autofit.png")
            .onAction(e -> profilerWindow.execute(new BatchCommand(profilerWindow, true)))
            .build();

    public final ItemConfigurer batchEditAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.batchEditActionName$)
            .icon("/graphics/icons/profiler/24x24/batch.edit.png")
            .onAction(e -> profilerWindow.execute(new BatchCommand(profilerWindow, false)))
            .build();

    /**
     * Enabled whenever data is loaded and a peak list is present, regardless of selection.
     */
    public final ItemConfigurer regenerateSumLineAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.regenerateSumLineActionName$)
            .icon("/graphics/icons/common/24x24/debug.red.png")
            .onAction(e -> profilerWindow.execute(new RegenerateSumLineCommand(profilerWindow)))
            .build();

    /**
     * Enabled only when a selected key's cached concentration is known and differs from the
     * meta-profile's value, and the compound states are not busy.
     */
    public final ItemConfigurer maximumConcAction = ItemConfigurerBuilder.create()
            .name(ProfilerMessages.adjustConcMaximumActionName$)
            .icon("/graphics/icons/profiler/24x24/maximum.concentration.png")
            .onAction(e -> profilerWindow.execute(AdjustConcAction.ofCurrentValues(profilerWindow)))
            .build();

    /**
     * Held so that unregisterListeners removes the same launcher listener instance that
     * registerListeners added.
     */
    private StateListener projectListener = null;

    /**
     * Registered on the project's compound states; kept for removal in unregisterListeners.
     */
    private ActionWithArgument stateListener = null;

    /**
     * Added to the ChangeManager info source only after the window loads; kept for removal.
     */
    private CompoundChangeListener peakListener = null;

    /**
     * Raw-typed listener on the compound table's items that refreshes on any list change.
     */
    private ListChangeListener itemsListener = null;

    /**
     * Constructs.
     * @param attachedWindow The profiler window
     */
    public ProfilerActions(AppController attachedWindow)
    {
        // The superclass constructor runs before this class's field initializers, which is when
        // exportGraphTaskAction and copyGraphTaskAction read the inherited actions.
        super(attachedWindow);
        profilerWindow = attachedWindow;
        // Called before any listener is registered that can trigger a refresh querying
        // RestoreSelectionTask.getSavedSelection.
        RestoreSelectionTask.startInitializer();
        registerListeners();

        // Binding makes the task-based graph actions follow the inherited actions' enabled flag; a
        // bound property cannot also be set directly, and no update method here calls setEnabled
        // on these two.
        exportGraphTaskAction.enabledProperty().bind(exportGraphAction.enabledProperty());
        copyGraphTaskAction.enabledProperty().bind(copyGraphAction.enabledProperty());
    }

    @Override
    public void dispose()
    {
        // The bindings are released before the superclass disposes the actions they follow.
        exportGraphTaskAction.enabledProperty().unbind();
        copyGraphTaskAction.enabledProperty().unbind();
        // Listeners are removed before super.dispose, so later launcher, compound, peak or table
        // events stop calling refresh on this instance.
        unregisterListeners();
        super.dispose();
    }

    private void registerListeners()
    {
        // Reacts to activation and deactivation alike, but only for the PROCESSOR or LIBMAN
        // feature; other features leave the actions untouched.
        projectListener = new StateListener()
        {
            @Override
            public void onDeactivated(FeatureFlags feature)
            {
                // sendToProcessorAction depends on LauncherService.canLaunch for PROCESSOR, so a
                // change to that feature's state must re-run refresh.
                if (feature == FeatureFlags.PROCESSOR || feature == FeatureFlags.LIBMAN)
                {
                    ProfilerActions.this.refresh();
                }
            }

            @Override
            public void onActivated(FeatureFlags feature)
            {
                if (feature == FeatureFlags.PROCESSOR || feature == FeatureFlags.LIBMAN)
                {
                    ProfilerActions.this.refresh();
                }
            }
        };
        LauncherService.getInstance().addListener(projectListener);

        // Refreshes on any change or reset of the compound states; concentration changes are
        // handled separately below.
        stateListener = new ActionWithArgumentAdapter()
        {
            @Override
            public void changed()
            {
                ProfilerActions.this.refresh();
            }

            @Override
            public void reset()
            {
                ProfilerActions.this.refresh();
            }

            @Override
            public void concentrationChanged(CompoundKey key, boolean userModified)
            {
                // A concentration change refreshes only when it concerns the active key, whose
                // starred annotation drives the inherited star display actions.
                if (ObjectUtils.areEqual(key, profilerWindow.getProjectState().getActiveKey()))
                {
                    ProfilerActions.this.refresh();
                }
            }
        };
        // Listens on the same compound states object whose busy flag updateFitActions reads.
        profilerWindow.getProjectState().getCompoundStates().addListener(stateListener);

        // The info source is fetched now, but the peak listener is added to it only after load;
        // unregisterListeners fetches it again rather than reusing this reference.
        CompoundInfoSource source = ChangeManager.getInfoSource();
        peakListener = new CompoundChangeAdapter()
        {
            @Override
            public void itemRemoved(ChosenFile file, String propertyName, boolean bulkUpdate)
            {
                // Single removals refresh at once; this listener ignores removals flagged as part
                // of a bulk update.
                if (!bulkUpdate)
                {
                    ProfilerActions.this.refresh();
                }
            }

            @Override
            public void itemAdded(ChosenFile chosenFile, String propertyName, boolean bulkUpdate)
            {
                // Same rule as itemRemoved: only additions outside a bulk update refresh.
                if (!bulkUpdate)
                {
                    ProfilerActions.this.refresh();
                }
            }

            @Override
            public void itemsReset(boolean activeItemsChanged)
            {
                // A reset always refreshes, whatever the activeItemsChanged flag says.
                ProfilerActions.this.refresh();
            }
        };

        // Any change to the table's item list, whatever its kind, triggers a full refresh.
        itemsListener = c -> refresh();

        // Start listening once the window has finished loading
        profilerWindow.runAfterLoad(() ->
        {
            // Deferred to the load callback; the compound table's item list is reached through a
            // ManagedTableView cast, the same cast that unregisterListeners uses.
            source.addListener(peakListener);
            ((ManagedTableView)profilerWindow.getCompTable()).getItems().addListener(itemsListener);
        });
    }

    private void unregisterListeners()
    {
        // Removes all four listeners in one pass, whether or not the post-load callback has
        // already attached the last two.
        LauncherService.getInstance().removeListener(projectListener);
        profilerWindow.getProjectState().getCompoundStates().removeListener(stateListener);
        ChangeManager.getInfoSource().removeListener(peakListener);
        ((ManagedTableView)profilerWindow.getCompTable()).getItems().removeListener(itemsListener);
    }

    @Override
    protected void refresh()
    {
        // Checks the calling thread through FxThreads before any action state is touched; each
        // listener above calls refresh directly from its own event.
        FxThreads.assertThread(true);

        // The superclass refresh runs first, then the five update groups; each group reads the
        // project state afresh and sets only its own actions.
        super.refresh();

        updateFileActions();
        updateEditActions();
        updateSelectionActions();
        updateViewActions();
        updateFitActions();
    }

    /**
     * Enables file actions in tiers: dataLoaded alone for open and exit; haveSpectrum for close,
     * import and save-as; extra conditions for save and the exports. Example: data loaded, peak
     * list present, modified but read-only enables close and import but disables save and save-as.
     */
    private void updateFileActions()
    {
        ProjectState project = profilerWindow.getProjectState();
        MetaProfile metaProfile = project.getMetaProfile();
        PeakList peakList = project.getPeakList();
        boolean dataLoaded = project.isLoaded();
        boolean haveSpectrum = dataLoaded && peakList != null;
        boolean readOnly = project.isReadOnly();
        CompTable compTable = profilerWindow.getCompTable();
        // The table counts as empty with either no rows or no columns; for example, 12 rows and 0
        // columns still disables the compound table export.
        boolean tableEmpty = compTable.getItems().size() == 0 || compTable.getColumns().size() == 0;

        openSpectrumAction.setEnabled(dataLoaded);
        saveAction.setEnabled(haveSpectrum && project.isModified() && !readOnly);
        saveAsAction.setEnabled(haveSpectrum && !readOnly);
        closeAction.setEnabled(haveSpectrum);
        exportProfiledPackAction.setEnabled(haveSpectrum && metaProfile != null && metaProfile.conceptCount() > 0);
        exportCompoundTableAction.setEnabled(haveSpectrum && metaProfile != null && !tableEmpty);
        importMetaProfileAction.setEnabled(haveSpectrum);
        sendToProcessorAction.setEnabled(haveSpectrum &&
                LauncherService.getInstance().canLaunch(FeatureFlags.PROCESSOR));
        exitAction.setEnabled(dataLoaded);
    }

    /**
     * Updates selection-independent edit and display actions; unit and column actions need only
     * loaded data, the rest need a peak list and a meta-profile.
     */
    private void updateEditActions()
    {
        ProjectState project = profilerWindow.getProjectState();
        MetaProfile metaProfile = project.getMetaProfile();
        PeakList peakList = project.getPeakList();
        boolean haveSelection = project.getSelection().size() > 0;
        boolean dataLoaded = project.isLoaded();
        boolean dataFullyLoaded = dataLoaded && peakList != null && metaProfile != null;

        CompTable compTable = profilerWindow.getCompTable();
        // Select-all is enabled only while some rows remain unselected: 5 rows with 3 selected
        // enables it, while 5 of 5 selected or an empty table disables it.
        boolean haveSelectableItems = dataFullyLoaded &&
                project.getSelection().size() != compTable.getItems().size() &&
                compTable.getItems().size() > 0;

        boolean nmrFileHasStars = project.hasStars();
        CompoundKey activeKey = project.getActiveKey();
        // starCount is 0 or 1 and reflects only the active key, not the whole selection; it is 0
        // with no active key or no meta-profile.
        int starCount = activeKey != null && metaProfile != null && metaProfile.getAnnotations(activeKey).isStarred() ? 1 : 0;
        // The inherited star display actions need fully loaded data, a file that has stars, and a
        // starred active key.
        boolean showSNR = dataFullyLoaded && nmrFileHasStars && starCount > 0;

        selectAllAction.setEnabled(haveSelectableItems);
        enforceXformWindowsAction.setEnabled(dataLoaded);
        rememberSelectionAction.setEnabled(dataFullyLoaded && haveSelection);
        restoreSelectionAction.setEnabled(dataFullyLoaded && !RestoreSelectionTask.getSavedSelection().isEmpty());
        mgPerDlitreAction.setEnabled(dataLoaded);
        mmolPerLitreAction.setEnabled(dataLoaded);
        micromolPerLitreAction.setEnabled(dataLoaded);
        toggleClusterNavigatorAction.setEnabled(dataFullyLoaded);
        changeColumnsAction.setEnabled(dataLoaded);
        showStarsAction.setEnabled(showSNR);
        showStarLabelsAction.setEnabled(showSNR);
    }

    /**
     * Each action here first requires a non-empty selection on fully loaded data, and a helper
     * scan then decides per action; singleCompoundSelected holds for a selection of any size above
     * zero.
     */
    private void updateSelectionActions()
    {
        ProjectState project = profilerWindow.getProjectState();
        MetaProfile metaProfile = project.getMetaProfile();
        PeakList peakList = project.getPeakList();
        Set<CompoundKey> selection = project.getSelection();
        boolean fullyLoaded = project.isLoaded() && peakList != null && metaProfile != null;
        boolean singleCompoundSelected = fullyLoaded && !selection.isEmpty();
        // Computed once and reused for concScaleAction, though clearFitEnabled below repeats the
        // same scan.
        boolean oneOrMoreConcentrationsSelected = singleCompoundSelected && anyFitted(metaProfile, selection);

        autofitAction.setEnabled(singleCompoundSelected);

        // Passing true asks whether any selected key is unstarred; with key A starred and key B
        // unstarred, add-star is enabled and the false call further down enables unstar as well.
        boolean addStarsEnabled = singleCompoundSelected && anyStarDiffers(metaProfile, selection, true);
        addStarAction.setEnabled(addStarsEnabled);

        boolean addPinsEnabled = singleCompoundSelected && anyPinDiffers(metaProfile, selection, true);
        addPinAction.setEnabled(addPinsEnabled);

        assignColorAction.setEnabled(singleCompoundSelected);

        concScaleAction.setEnabled(singleCompoundSelected && oneOrMoreConcentrationsSelected);

        // An OR with the exclusion scan lets a key that has exclusion zones but no fit still
        // enable clear-fit.
        boolean clearFitEnabled = singleCompoundSelected && anyFitted(metaProfile, selection);
        boolean hasExcludedZones = singleCompoundSelected && anyWithExclusions(metaProfile, selection);
        clearFitEnabled = clearFitEnabled || hasExcludedZones;
        clearFitAction.setEnabled(clearFitEnabled);

        // With match false, the helper returns true as soon as one selected key has a color, which
        // enables clear-color.
        boolean clearColorEnabled = singleCompoundSelected && anyColorDiffers(metaProfile, selection, false);
        clearColorAction.setEnabled(clearColorEnabled);

        boolean unpinEnabled = singleCompoundSelected && anyPinDiffers(metaProfile, selection, false);
        unpinAction.setEnabled(unpinEnabled);

        boolean unstarEnabled = singleCompoundSelected && anyStarDiffers(metaProfile, selection, false);
        unstarAction.setEnabled(unstarEnabled);

        // anyResetDiffers with false is true when any selected key is a concept in the
        // meta-profile.
        boolean isResettable = singleCompoundSelected && anyResetDiffers(metaProfile, selection, false);
        resetCompoundAction.setEnabled(isResettable);
    }

    /**
     * View actions need only loaded data, except the compound filter, which also needs a peak
     * list; the meta-profile is not checked here.
     */
    private void updateViewActions()
    {
        ProjectState project = profilerWindow.getProjectState();
        PeakList peakList = project.getPeakList();
        boolean dataLoaded = project.isLoaded();
        boolean fullyLoaded = dataLoaded && peakList != null;

        spectralBinningAction.setEnabled(dataLoaded);
        filterCompoundAction.setEnabled(fullyLoaded);
        exportDataAction.setEnabled(dataLoaded);
        exportDMAction.setEnabled(dataLoaded);
        batchAutoFitAction.setEnabled(dataLoaded);
        batchEditAction.setEnabled(dataLoaded);
    }

    /**
     * Regenerating the sum line needs a loaded peak list; setting the maximum also needs a
     * meta-profile, a non-empty selection, a changed assignment and idle compound states.
     */
    private void updateFitActions()
    {
        ProjectState project = profilerWindow.getProjectState();
        PeakList peakList = project.getPeakList();
        MetaProfile meta = project.getMetaProfile();
        Set<CompoundKey> selection = project.getSelection();
        boolean fullyLoaded = project.isLoaded() && peakList != null;
        boolean singleCompoundSelected = fullyLoaded && meta != null && !selection.isEmpty();

        regenerateSumLineAction.setEnabled(fullyLoaded);

        // Short-circuit evaluation means the busy flag is read only after the selection scan has
        // found a changed assignment.
        boolean canSetMaximum = singleCompoundSelected
                && hasChangedAssignments(selection) && !project.getCompoundStates().isBusy();
        maximumConcAction.setEnabled(canSetMaximum);
    }

    // Returns true if any concept in the selection is fitted
    private boolean anyFitted(MetaProfile metaProfile, Set<CompoundKey> selection)
    {
        // In each scan helper, a null meta-profile or an empty selection yields false, and the
        // loop stops at the first key that matches.
        boolean result = false;

        if (metaProfile != null)
        {
            for (CompoundKey conceptKey : selection)
            {
                if (metaProfile.isFitted(conceptKey))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Returns true if any concept in the selection has exclusions
    private boolean anyWithExclusions(MetaProfile metaProfile, Set<CompoundKey> selection)
    {
        // Same early-exit scan as anyFitted, testing exclusion zones instead of fit state.
        boolean result = false;

        if (metaProfile != null)
        {
            for (CompoundKey conceptKey : selection)
            {
                if (metaProfile.hasExclusions(conceptKey))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Returns true if NOT all concepts in selection have a star flag matching match
    private boolean anyStarDiffers(MetaProfile metaProfile, Set<CompoundKey> selection, boolean match)
    {
        // match names the state that is not reported: true finds any unstarred key, and false
        // finds any starred key.
        boolean result = false;

        if (metaProfile != null)
        {
            for (CompoundKey conceptKey : selection)
            {
                if (metaProfile.getAnnotations(conceptKey).isStarred() != match)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Returns true if NOT all concepts in selection have matching resetability
    private boolean anyResetDiffers(MetaProfile metaProfile, Set<CompoundKey> selection, boolean match)
    {
        boolean result = false;

        if (metaProfile != null)
        {
            for (CompoundKey conceptKey : selection)
            {
                // Here "resettable" means the key is a concept in the meta-profile; a key absent
                // from it counts as not resettable.
                boolean isResettable = metaProfile.hasConcept(conceptKey);

                if (isResettable != match)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Returns true if NOT all concepts in selection have Pin matching match
    private boolean anyPinDiffers(MetaProfile metaProfile, Set<CompoundKey> selection, boolean match)
    {
        // Same scan as anyStarDiffers, applied to the pin flag; with match true, one unpinned key
        // among pinned ones is enough.
        boolean result = false;

        if (metaProfile != null)
        {
            for (CompoundKey conceptKey : selection)
            {
                if (metaProfile.getAnnotations(conceptKey).isPinned() != match)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Returns true if NOT all concepts in selection have UseManualColor matching match
    private boolean anyColorDiffers(MetaProfile metaProfile, Set<CompoundKey> selection, boolean match)
    {
        boolean result = false;

        // Unlike the other scans, this one also returns false for a null selection, before
        // iterating.
        if (metaProfile != null && selection != null && !selection.isEmpty())
        {
            for (CompoundKey conceptKey : selection)
            {
                if (metaProfile.getAnnotations(conceptKey).hasColor() != match)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    // Returns true if any selected concept's profile concentration differs from a known compound concentration
    private boolean hasChangedAssignments(Set<CompoundKey> selection)
    {
        boolean result = false;

        // The meta-profile is read from the project again rather than passed in as the other
        // helpers receive it.
        MetaProfile metaProfile = profilerWindow.getProjectState().getMetaProfile();

        if (metaProfile != null && selection != null)
        {
            // The compound states supply the current concentrations that are compared against the
            // profile's stored ones.
            CompoundStates cache = profilerWindow.getProjectState().getCompoundStates();

            for (CompoundKey conceptKey : selection)
            {
                // Null keys in the selection are skipped rather than compared.
                if (conceptKey != null)
                {
                    Concentration profileConcentration = metaProfile.getConcentration(conceptKey);
                    // One concentration comes from the meta-profile and the other from the
                    // compound states; an unknown compound-state value is never counted as a
                    // change.
                    Concentration compoundConcentration = cache.getConcentration(conceptKey);

                    assert profileConcentration != null && compoundConcentration != null;

                    // Example: a profile value of 2.0 against a known cached 2.5 returns true at
                    // once, while 2.0 against an unknown cached value keeps scanning the remaining
                    // keys.
                    if (!profileConcentration.equals(compoundConcentration))
                    {
                        if (!compoundConcentration.isUnknown())
                        {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
