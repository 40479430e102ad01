/*
 * Builds the compound editor's window, menus and chart, and keeps them in step with a shared
 * DocumentState. Menu actions and chart clicks create commands and pass them to execute; the
 * commands change the state, and two listeners on the state redraw the chart (updateChart) and
 * enable or disable the actions (updateActions). The constructor adds the curves and menus before
 * the listeners are registered and draws each view once. setContext then chooses whether to open,
 * import or create the compound. Closing is routed through exit, and dispose removes the listeners
 * once the window is hidden.
 */
package bratenia.ccma.customizer;

import bratenia.ccma.a.c.c.zoom.ZoomSubmenu;
import bratenia.ccma.app.overlay.OverlayAppContext;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.options.CompoundOptions;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound3.CompoundWindowTask;
import bratenia.ccma.compound3.ImportCompoundFileTask;
import bratenia.ccma.compound3.OpenCompoundFileTask;
import bratenia.ccma.compound3.SaveCompoundFileTask;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.peak.commands.CommandFactory;
import bratenia.ccma.peak.commands.ComputeDetailsCommand;
import bratenia.ccma.peak.commands.GroupPeaksCommand;
import bratenia.ccma.peak.commands.ManageClusterIdsCommand;
import bratenia.ccma.peak.commands.RemovePeaksCommand;
import bratenia.ccma.random.RandomCompoundTask;
import bratenia.ccma.sensitivity.select.ClearSelection;
import bratenia.ccma.sensitivity.select.SelectAll;
import bratenia.ccma.sensitivity.undo.SensitivityTask;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.transform.EditTransformTask;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.CustomizerPrefs;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.curve.SampledCurve;
import bratenia.ccma.peak.commands.AddPeakCommand;
import bratenia.ccma.sensitivity.select.SelectCells;
import bratenia.ccma.sensitivity.select.SelectIndices;
import bratenia.ccma.ui.control.menu.MnemonicCheckMenuItem;
import bratenia.ccma.util.ExpressionUtils;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.command.Command;

import java.nio.file.Path;
import java.util.Set;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Point2D;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.WindowEvent;

/**
 * The Compound Builder module's host: one compound document, built cluster by cluster and peak by peak over a
 * spectrum, with its pH behaviour written as expressions. It opens, imports and saves compound files; every edit
 * can be undone. It starts with the compound or file its options name, or with a new compound.
 */
public class Document extends HelpHost implements OverlayAppContext, Chart
{
    /** The distance, in pixels, within which a click on the chart finds a peak. */
    private static final double CLICK_DISTANCE = 6.0;

    private final HelpActions helpActions = new HelpActions(this);
    private final DocumentState state = new DocumentState();
    private final StatusBar statusBar = new StatusBar();
    /**
     * Kept as a field, like chartUpdater, so that dispose can remove the same listener instance
     * that the constructor registered.
     */
    private final StateListener actionUpdater = key -> updateActions();

    /**
     * Each action's supplier builds a fresh command on every activation, so no command object is
     * reused between runs.
     */
    private final ItemConfigurer newAction = action(UiStrings.customizerNewActionName$,
        UiStrings.customizerNewActionHotKey$, () -> OpenCompoundFileTask.createForNewCompound(this));
    private final ItemConfigurer openAction = action(UiStrings.customizerOpenActionName$,
        UiStrings.customizerOpenActionHotKey$, () -> new OpenCompoundFileTask(this, new CompoundOptions()));
    private final ItemConfigurer importAction = action(UiStrings.customizerImportActionName$, null,
        () -> new ImportCompoundFileTask(this, new CompoundOptions()));
    private final ItemConfigurer saveAction = action(UiStrings.customizerSaveActionName$,
        UiStrings.customizerSaveActionHotKey$, () -> new SaveCompoundFileTask(this, false));
    private final ItemConfigurer saveAsAction = action(UiStrings.customizerSaveAsActionName$, null,
        () -> new SaveCompoundFileTask(this, true));
    /**
     * The File menu's Close item runs whatever command the factory creates; action skips a null
     * one.
     */
    private final ItemConfigurer closeAction = action(UiStrings.customizerCloseActionName$, null,
        () -> new CommandFactory(this).create());
    private final ItemConfigurer selectAllAction = action(UiStrings.customizerSelectAllActionName$,
        UiStrings.customizerSelectAllActionHotKey$, () -> new SelectAll(this));
    private final ItemConfigurer clearSelectionAction = action(UiStrings.customizerClearSelectionActionName$, null,
        () -> new ClearSelection(this));
    private final ItemConfigurer removePeaksAction = action(UiStrings.customizerRemovePeaksActionName$,
        UiStrings.customizerRemovePeaksActionHotKey$, () -> RemovePeaksCommand.create(this));
    private final ItemConfigurer groupPeaksAction = action(UiStrings.customizerGroupPeaksActionName$,
        UiStrings.customizerGroupPeaksActionHotKey$, () -> new GroupPeaksCommand(this));
    private final ItemConfigurer clusterIdsAction = action(UiStrings.customizerManageClusterIdsActionName$, null,
        () -> new ManageClusterIdsCommand(this));
    private final ItemConfigurer detailsAction = action(UiStrings.customizerComputeDetailsActionName$, null,
        () -> new ComputeDetailsCommand(this, false));
    private final ItemConfigurer sensitivitiesAction = action(UiStrings.customizerPhSensitivitiesActionName$, null,
        () -> new SensitivityTask(this));
    private final ItemConfigurer transformAction = action(UiStrings.customizerEditTransformActionName$, null,
        () -> EditTransformTask.create(this));
    private final ItemConfigurer randomAction = action(UiStrings.customizerRandomCompoundActionName$, null,
        () -> new RandomCompoundTask(this));

    /**
     * Has no action of its own: the check menu item built from it is bound to addMode, and only
     * onChartClicked reads that mode.
     */
    private final ItemConfigurer addPeaksAction = ItemConfigurerBuilder.create()
        .name(UiStrings.customizerAddPeaksActionName$).build();
    /**
     * While true, a primary click on the chart adds a peak instead of selecting one.
     */
    private final BooleanProperty addMode = new SimpleBooleanProperty(false);
    private final StateListener chartUpdater = key -> updateChart();
    private final ChartPane chartPane;
    private final ChartCurve compoundCurve;
    private final ChartCurve selectionCurve;
    private final DocumentWindow window;

    /** Must be called on the FX thread. */
    public Document()
    {
        super(FeatureFlags.CUSTOMIZER);
        // getEventBus comes from the superclass, which is fully constructed by this point, so the
        // chart pane can be given the bus here.
        chartPane = new ChartPane(this, getEventBus());
        compoundCurve = new ChartCurve(null, null, Prefs.getColor(CustomizerPrefs.COMPLINE_COLOR), null);
        selectionCurve = new ChartCurve(null, null, Prefs.getColor(CustomizerPrefs.SELECTLINE_COLOR), null);
        // The two curves are added once and stay in the chart state; updateChart only changes
        // their names and sources.
        getChartState().getCurves().addAll(compoundCurve, selectionCurve);
        chartPane.addEventHandler(MouseEvent.MOUSE_CLICKED, this::onChartClicked);
        window = new DocumentWindow(this, chartPane);
        setContent(window);
        // addMenus reads the stage's menu bar, so it needs the window content and the superclass's
        // menus to exist already.
        addMenus();
        state.addListener(chartUpdater, DocumentState.Field.COMPOUND, DocumentState.Field.SELECTION,
            DocumentState.Field.OVERLAY, DocumentState.Field.PH);
        // The listener fires only on later changes, so the chart is drawn once here from the state
        // as it stands now.
        updateChart();

        state.addListener(actionUpdater, DocumentState.Field.COMPOUND, DocumentState.Field.SELECTION,
            DocumentState.Field.OPERATION);
        updateActions();
        // The close request is consumed so the window never closes directly; exit decides, through
        // its task, whether it closes.
        getStage().setOnCloseRequest(event -> {
            event.consume();
            exit();
        });
        // Hiding the window, whatever the cause, detaches the listeners and disposes the window.
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> dispose());
    }

    /**
     * Opens what the options name: a compound file, a file to import ({@code .cca}, {@code .xss}), or the compound
     * they carry; without options, a new compound.
     */
    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        if (context == null)
        {
            execute(OpenCompoundFileTask.createForNewCompound(this));
        }
        else
        {
            // Assumes every non-null context is CompoundOptions; any other type throws
            // ClassCastException here.
            final CompoundOptions options = (CompoundOptions) context;
            final Path file = options.getOpenedFile();
            // Importing is chosen only when the options carry no compound model and the file
            // matches the CCA or XSS format; any other file, or options with a model, go to
            // OpenCompoundFileTask.
            final boolean imported = options.hasNoCompoundModel() && file != null
                && (FileFormat.CCA.matches(file) || FileFormat.XSS.matches(file));
            execute(imported ? new ImportCompoundFileTask(this, options) : new OpenCompoundFileTask(this, options));
        }
    }

    /** @return the compound document. */
    public DocumentState getState()
    {
        return state;
    }

    @Override
    public DocumentState getLicenseState()
    {
        // Licence checks see the same object as the editor, so they observe every change to the
        // document.
        return state;
    }

    /** @return the bar at the bottom of the window. */
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /**
     * Runs a command now, on its thread, and records it in the undo history. May be called from the command thread.
     *
     * @param command the command.
     */
    public void pushCommand(Command command)
    {
        getInvoker().executeAndWait(command);
    }

    @Override
    public void setOverlay(Path file, PeakList spectrum)
    {
        state.setOverlay(file, spectrum);
    }

    @Override
    public ChartPane getChartPane()
    {
        return chartPane;
    }

    @Override
    public BusyTracker getCommandTracker()
    {
        return getTracker();
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    private ItemConfigurer action(String name, String hotKey, Supplier<Command> command)
    {
        // A supplier that returns null leaves the click without effect, with nothing executed.
        return ItemConfigurerBuilder.create().name(name).hotKey(hotKey).onAction(event -> {
            final Command created = command.get();
            if (created != null)
            {
                execute(created);
            }
        }).build();
    }

    /** Adds the File menu, the compound's edits to the Edit menu that the Help host made, and the View menu. */
    private void addMenus()
    {
        // Relies on the scene root being a BorderPane whose top is the MenuBar.
        final MenuBar menuBar = (MenuBar) ((BorderPane) getStage().getScene().getRoot()).getTop();
        final Menu file = new DisablePropagatingMenu(UiStrings.customizerFileMenuName$);
        file.getItems().addAll(item(newAction), item(openAction), item(importAction), new SeparatorMenuItem(),
            item(saveAction), item(saveAsAction), new SeparatorMenuItem(), item(closeAction));
        // Inserting File at index 0 shifts the existing menus right, so the Edit menu, first
        // before this, is now at index 1.
        menuBar.getMenus().add(0, file);
        final Menu edit = menuBar.getMenus().get(1);
        edit.getItems().addAll(new SeparatorMenuItem(), item(selectAllAction), item(clearSelectionAction),
            new SeparatorMenuItem(), addModeItem(), item(removePeaksAction), item(groupPeaksAction), item(clusterIdsAction),
            new SeparatorMenuItem(), item(detailsAction), item(sensitivitiesAction), item(transformAction),
            new SeparatorMenuItem(), item(randomAction));
        final Menu view = new DisablePropagatingMenu(UiStrings.customizerViewMenuName$);
        view.getItems().add(new ZoomSubmenu(this));
        // Index 2 places View directly after Edit; this depends on File having been inserted
        // first.
        menuBar.getMenus().add(2, view);
    }

    private static MnemonicMenuItem item(ItemConfigurer action)
    {
        return new MnemonicMenuItem(action);
    }

    private MnemonicCheckMenuItem addModeItem()
    {
        final MnemonicCheckMenuItem item = new MnemonicCheckMenuItem(addPeaksAction);
        // The bidirectional binding lets the check mark and addMode update each other.
        item.selectedProperty().bindBidirectional(addMode);
        return item;
    }

    /** Draws the document's spectrum, its compound and the compound's selected peaks. Runs on the FX thread. */
    private void updateChart()
    {
        final PeakList scale = state.getPeakList();
        // Compared by identity, so an unchanged peak list is not set on the chart again on every
        // redraw.
        if (getChartState().getSpectrum() != scale)
        {
            getChartState().setSpectrum(scale);
        }
        final Path overlayFile = state.getOverlayFile();
        // Without an overlay file the spectrum curve gets a null name.
        getChartState().getSpectrumCurve().setName(overlayFile == null ? null : FileUtils.fileName(overlayFile).toString());
        final Compound compound = state.getCompound() == null ? null : new Compound(state.getCompound());
        final Set<ClusterPeak> selection = state.getSelectedPeaks();
        compoundCurve.setName(compound == null ? null : compound.getName());
        // The sources capture the compound and peak list read in this call; because chartUpdater
        // listens for COMPOUND, SELECTION, OVERLAY and PH changes, a new call replaces them after
        // such an edit.
        compoundCurve.setSource(compound == null ? null : range -> new SampledCurve(compound, scale, null, false));
        // With no compound, or an empty selection, the selection curve has no source.
        selectionCurve.setSource(compound == null || selection.isEmpty() ? null
            : range -> new SampledCurve(compound, scale, selection, false));
    }

    /**
     * A click on the chart adds a peak there, in the selected cluster or a new one, while peaks are added by
     * clicking; otherwise it selects the nearest peak, or its cluster, or clears the selection.
     */
    private void onChartClicked(MouseEvent event)
    {
        final Compound compound = state.getCompound();
        // Ignores other buttons, presses that moved before release (such as a drag), and clicks
        // made while there is no compound, no spectrum or a busy state.
        if (event.getButton() != MouseButton.PRIMARY || !event.isStillSincePress() || compound == null
            || state.isBusy() || getChartState().getSpectrum() == null)
        {
            return;
        }
        final PeakList scale = getChartState().getSpectrum();
        final Point2D point = toDataPoint(new Point2D(event.getX(), event.getY()));
        // The click's x is converted from data points to ppm, the unit the add command and the
        // peak search use.
        final double ppm = scale.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, point.getX());
        if (addMode.get())
        {
            final Set<Integer> clusters = state.getSelectedClusters();
            // A peak goes into a cluster only when exactly one is selected; with none or several,
            // -1 is passed.
            final int cluster = clusters.size() == 1 ? clusters.iterator().next() : -1;
            final double height = scale.convertScale(ScaleUnit.PTS, ScaleUnit.SI, point.getY());
            execute(new AddPeakCommand(this, cluster, ppm, height));
        }
        else
        {
            // Converts a point CLICK_DISTANCE pixels to the right into ppm to obtain the search
            // tolerance. For example, if 6 pixels span 0.03 ppm at the current zoom, a peak within
            // 0.03 ppm of the click is found. The tolerance follows the zoom, and Math.abs keeps
            // it positive whichever way the axis runs.
            final Point2D near = toDataPoint(new Point2D(event.getX() + CLICK_DISTANCE, event.getY()));
            final double distance = Math.abs(scale.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, near.getX()) - ppm);
            final ClusterPeak peak = ExpressionUtils.nearestCell(compound, ppm, distance, null);
            if (peak == null)
            {
                execute(new ClearSelection(this));
            }
            else if (state.getMode() == DocumentState.Mode.CLUSTER)
            {
                execute(new SelectIndices(this, peak.getCluster()));
            }
            else
            {
                execute(new SelectCells(this, peak));
            }
        }
    }

    /** Enables each action when the document allows it. Runs on the FX thread. */
    private void updateActions()
    {
        final Compound compound = state.getCompound();
        final boolean idle = !state.isBusy();
        // Most actions need both a compound and an idle state; new, open, import and random need
        // only an idle state.
        final boolean open = compound != null && idle;
        final Set<ClusterPeak> peaks = state.getSelectedPeaks();
        final Set<Integer> clusters = state.getSelectedClusters();
        for (ItemConfigurer action : new ItemConfigurer[] { saveAction, saveAsAction, closeAction, selectAllAction,
            clearSelectionAction, detailsAction, sensitivitiesAction })
        {
            action.setEnabled(open);
        }
        newAction.setEnabled(idle);
        openAction.setEnabled(idle);
        importAction.setEnabled(idle);
        randomAction.setEnabled(idle);
        addPeaksAction.setEnabled(open);
        removePeaksAction.setEnabled(open && !peaks.isEmpty());
        groupPeaksAction.setEnabled(open && canGroup(compound, peaks));
        // open is checked first, so compound is never dereferenced when it is null; canGroup on
        // the line above is guarded the same way.
        clusterIdsAction.setEnabled(open && compound.getClusterCount() > 1);
        // Editing the transform needs exactly one selected cluster.
        transformAction.setEnabled(open && clusters.size() == 1);
    }

    /** @return true if the peaks are not all and only the peaks of one cluster, which grouping would not change. */
    private static boolean canGroup(Compound compound, Set<ClusterPeak> peaks)
    {
        // An empty selection cannot be grouped.
        if (peaks.isEmpty())
        {
            return false;
        }
        final int cluster = peaks.iterator().next().getCluster();
        final boolean oneCluster = peaks.stream().allMatch(peak -> peak.getCluster() == cluster);
        // Example: if cluster 2 has three peaks, selecting all three returns false, because
        // grouping would not change them. Selecting two of them, or peaks from clusters 1 and 2,
        // returns true, as does a selection whose shared cluster is not a valid index of the
        // compound.
        return !oneCluster || !compound.isValidIndex(cluster) || peaks.size() != compound.getPeakCount(cluster);
    }

    /** Closes the window once the user has saved or discarded the compound's unsaved changes. */
    private void exit()
    {
        // closeAfter runs the task before the window closes.
        closeAfter(new CompoundWindowTask(this, false));
    }

    private void dispose()
    {
        // Removing both listeners stops later state changes from reaching the chart and actions of
        // a hidden window.
        state.removeListener(actionUpdater);
        state.removeListener(chartUpdater);
        window.dispose();
    }
}
