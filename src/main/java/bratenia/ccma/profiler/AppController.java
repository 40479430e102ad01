/*
 * Builds the Profiler window around one ProjectState: a split pane holds the compound table with
 * its title bar and quick filter on the left and the chart on the right, with the cluster
 * navigator to the right and the status bar below, and the menus are added to an existing menu
 * bar. Changes to the state arrive through one StateListener and are routed by key to the table,
 * chart, sum curve and document listeners. Table selection and state selection are copied both
 * ways, with a flag that stops each copy from triggering the other. The first setContext starts a
 * command that ends loading on the FX thread and runs queued code, and hiding the window removes
 * every listener the constructor added.
 */
package bratenia.ccma.profiler;

import bratenia.ccma.a.c.c.zoom.ZoomSubmenu;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.ui.base.DialogOwner;
import bratenia.ccma.app.ui.base.LicenseStateBase;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.options.CnxOptions;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartCurve;
import bratenia.ccma.chart.gesture.KeyNudgeGesture;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.common.document.events.DocumentListener;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.app.session.AppSession;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.curve.ArrayCurve;
import bratenia.ccma.h.a.location.LocationFilterPane;
import bratenia.ccma.h.b.a.adjust.ArrowKeyHandler;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.control.commands.ExitCommand;
import bratenia.ccma.profiler.control.commands.file.OpenCommand;
import bratenia.ccma.profiler.dialog.WelcomeDialog;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.profiler.table.CompTable;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.table.menu.TableTitleBar;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicCheckMenuItem;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.BusyTracker;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.WindowEvent;

/**
 * The Profiler module's host and window. Its document is a {@link ProjectState}: a CNX, whose compounds the table
 * lists beside the chart of its spectrum and the sum of its compounds' curves, with the quick filter above the table
 * and the status bar below. Its menus hold the {@link ProfilerActions}.
 */
public class AppController extends HelpHost implements DialogOwner, Chart, AppSession
{
    private static final Color SUM_COLOR = Color.rgb(220, 40, 40);

    private final HelpActions helpActions = new HelpActions(this);
    private final ProjectState state = new ProjectState();
    private final StatusBar statusBar = new StatusBar();
    private final ChartPane chartPane;
    private final CompTable compTable;
    private final LocationFilterPane filterPane;
    private final ClusterNavigator navigator;
    private final ChartCurve sumCurve = new ChartCurve(ProfilerMessages.legendSumLineLabel$,
        ProfilerMessages.legendSumLineDescriptionText$, SUM_COLOR, null);
    /**
     * Code queued by runAfterLoad before loading ends; finishLoading runs it on the FX thread in
     * the order it was added, then empties the list.
     */
    private final List<Runnable> afterLoad = Lists.newArrayList();
    /**
     * Copy-on-write iteration walks a snapshot, so a listener may add or remove listeners while
     * onDocumentChanged is notifying without a ConcurrentModificationException.
     */
    private final List<DocumentListener> documentListeners = Lists.newCopyOnWriteArrayList();
    private final ProfilerActions actions;
    /**
     * Set by the first setContext, so the loading command and the welcome run once; runAfterLoad
     * also needs it before running code at once.
     */
    private boolean started = false;
    /**
     * True while one side of the table/state selection sync is writing; the other side then
     * returns at once instead of writing back in a loop.
     */
    private boolean syncing = false;

    /**
     * These listeners are kept as fields so dispose can remove the same instances the constructor
     * added.
     */
    private final StateListener documentListener = key -> onDocumentChanged(key);
    private final ListChangeListener<ChosenFile> rowsListener = change -> updateCompounds();
    private final ListChangeListener<ChosenFile> selectionListener = change -> updateSelection();

    /** Must be called on the FX thread. */
    public AppController()
    {
        super(FeatureFlags.PROFILER);
        chartPane = new ChartPane(this, getEventBus());
        compTable = new CompTable(this);
        // The title bar is subclassed only to make its filter field a LocationFilterPane for this
        // host.
        final TableTitleBar titleBar = new TableTitleBar(this, compTable)
        {
            @Override
            protected FilterContext createFilterField(CommandHost host)
            {
                return new LocationFilterPane((AppController) host);
            }
        };
        // The cast expects the LocationFilterPane that createFilterField above makes.
        filterPane = (LocationFilterPane) titleBar.getFilterField();

        VBox.setVgrow(compTable, Priority.ALWAYS);
        final VBox tablePane = new VBox(titleBar, compTable);
        final SplitPane splitPane = new SplitPane(tablePane, chartPane);
        // Gives the table 40% of the width and the chart the rest.
        splitPane.setDividerPositions(0.4);
        navigator = new ClusterNavigator(this);
        // BorderPane arguments are center, top, right, bottom, left: the navigator sits right of
        // the split pane and the status bar below it.
        final BorderPane content = new BorderPane(splitPane, null, navigator, statusBar, null);
        content.setPrefSize(Sizes.em(90.0), Sizes.em(50.0));
        setContent(content);

        // Must be made before installMenus, which reads its action fields.
        actions = new ProfilerActions(this);
        installMenus();
        KeyNudgeGesture.install(this, chartPane, (chart, keys) -> new ArrowKeyHandler(this, keys));
        new StarOverlay(this, actions);
        new ClusterCrosshair(this);

        // Listeners are added only after the table, chart and actions exist, since their handlers
        // use all of them.
        state.addListener(documentListener);
        compTable.getItems().addListener(rowsListener);
        compTable.getSelectionModel().getSelectedItems().addListener(selectionListener);
        // Consuming the request keeps the window open; closing is left to the ExitCommand run
        // instead.
        getStage().setOnCloseRequest(event -> {
            event.consume();
            execute(new ExitCommand(this));
        });
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> dispose());
        // Brings the compound store in line with the table rows and metaprofile as they stand
        // before any document is opened.
        updateCompounds();
    }

    /**
     * Takes the options the module is launched with. The first time, the window starts: it opens the document the
     * options name, then counts as loaded and welcomes the user. Later, as for an opened sample, it opens the
     * document the options name.
     */
    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        // Only CnxOptions that are not marked unopened name a document to open.
        final boolean hasDocument = context instanceof CnxOptions && !context.isUnopened();
        if (hasDocument)
        {
            execute(new OpenCommand(this, (CnxOptions) context));
        }
        if (!started)
        {
            started = true;
            // Runs once per window; runAndWaitSafely blocks this command until finishLoading has
            // run on the FX thread, so the welcome dialog comes only after loading ends, and only
            // when no document was named.
            execute(new BaseCommand(false, false)
            {
                @Override
                public void run()
                {
                    super.run();
                    FxThreads.runAndWaitSafely(AppController.this::finishLoading);
                    if (!hasDocument)
                    {
                        new WelcomeDialog(AppController.this);
                    }
                }
            });
        }
    }

    private void finishLoading()
    {
        // The loading flag is cleared before queued code runs, then the actions are refreshed so
        // menus reflect the loaded state.
        state.setLoading(false);
        for (Runnable runnable : afterLoad)
        {
            runnable.run();
        }
        afterLoad.clear();
        actions.refresh();
    }

    /**
     * Runs the given code once the window has finished loading: at once if it has. Must be called on the FX thread.
     *
     * @param runnable the code
     */
    public void runAfterLoad(Runnable runnable)
    {
        FxThreads.assertThread(true);
        // Before the first setContext, or while still loading, code is queued; for example, a call
        // made from a constructor runs only when finishLoading does.
        if (started && state.isLoaded())
        {
            runnable.run();
        }
        else
        {
            afterLoad.add(runnable);
        }
    }

    private void onDocumentChanged(Object key)
    {
        // Keys are compared by identity. New contents cancel any table edit, give the chart the
        // new spectrum, then bring compounds, table values and sum curve up to date before
        // document listeners hear of it.
        if (key == ProjectState.Property.CONTENTS)
        {
            compTable.cancelEditing();
            chartPane.getChartState().setSpectrum(state.getPeakList());
            updateCompounds();
            compTable.refreshValues(true);
            updateSumCurve();
            documentListeners.forEach(DocumentListener::changed);
        }
        else if (key == ProjectState.Property.PROFILE)
        {
            compTable.refreshValues(true);
            updateSumCurve();
        }
        else if (key == ProjectState.Property.SELECTION)
        {
            showSelection();
        }
        else if (key == ProjectState.SettingKey.CONC_UNIT)
        {
            compTable.refreshValues(false);
        }
        else if (key == LicenseStateBase.Field.DOCUMENT_FILE)
        {
            documentListeners.forEach(l -> l.documentChanged(state.getDocumentFile()));
        }
        // Whatever the key, even one no branch matches, the actions are refreshed afterwards.
        if (actions != null)
        {
            actions.refresh();
        }
    }

    /** The compounds of the document are those of the table and of the metaprofile. */
    private void updateCompounds()
    {
        // The document's compounds are the union of the table's keys and the metaprofile's
        // concepts; for example, table {A, B} and profile {B, C} give {A, B, C}.
        final Set<CompoundKey> keys = Sets.newHashSet(compTable.getItemKeys());
        final MetaProfile profile = state.getMetaProfile();
        if (profile != null)
        {
            keys.addAll(profile.getConcepts());
        }
        // The store, model, table and sum curve are refreshed only when that set differs from the
        // store's keys, so a row change that leaves the set as it was costs nothing.
        if (!keys.equals(state.getCompoundStore().getKeys()))
        {
            state.getCompoundStore().setKeys(keys);
            state.getModel().refresh();
            compTable.refreshValues(true);
            updateSumCurve();
        }
    }

    /** Computes the sum of the curves of the metaprofile's compounds again, and draws it. */
    public void updateSumCurve()
    {
        FxThreads.assertThread(true);
        final PeakList peakList = state.getPeakList();
        final MetaProfile profile = state.getMetaProfile();
        // With no spectrum or no metaprofile there is nothing to sum, so the curve is taken off
        // the chart.
        if (peakList == null || profile == null)
        {
            chartPane.getChartState().getCurves().remove(sumCurve);
            return;
        }
        final Map<CompoundKey, Compound> compounds = Maps.newHashMap();
        // Each concept is cast to a CompoundKey and paired with its compound from the store, the
        // input ConcentrationModel sums over.
        for (Object key : profile.getConcepts())
        {
            compounds.put((CompoundKey) key, state.getCompoundStore().getCompound((CompoundKey) key));
        }
        // The sum is computed once here; the source returns that same curve for any range the
        // chart asks for.
        final ArrayCurve curve = new ArrayCurve(ConcentrationModel.sumOf(peakList, profile, compounds));
        sumCurve.setSource((DoubleRange range) -> curve);
        // The contains check keeps the sum curve in the chart's list once, however often it is
        // recomputed.
        if (!chartPane.getChartState().getCurves().contains(sumCurve))
        {
            chartPane.getChartState().getCurves().add(sumCurve);
        }
    }

    private void updateSelection()
    {
        if (!syncing)
        {
            // A linked set keeps the table's selection order and drops repeats; null entries in
            // the selected items are skipped.
            final Set<CompoundKey> keys = Sets.newLinkedHashSet();
            for (ChosenFile row : compTable.getSelectionModel().getSelectedItems())
            {
                if (row != null)
                {
                    keys.add(row.getKey());
                }
            }
            // While the state takes the selection, the SELECTION change it fires reaches
            // showSelection, which sees the flag and leaves the table alone; finally resets the
            // flag even if setSelection throws.
            syncing = true;
            try
            {
                state.setSelection(keys);
            }
            finally
            {
                syncing = false;
            }
        }
    }

    private void showSelection()
    {
        if (!syncing)
        {
            syncing = true;
            try
            {
                // Rows are reselected from the state, skipping keys the table does not hold, and
                // the last row found is scrolled into view; for example, selection {A, C} with A
                // at row 2 and C absent selects row 2 and scrolls to it.
                compTable.getSelectionModel().clearSelection();
                int last = -1;
                for (CompoundKey key : state.getSelection())
                {
                    final int index = compTable.indexOf(key);
                    if (index >= 0)
                    {
                        compTable.getSelectionModel().select(index);
                        last = index;
                    }
                }
                if (last >= 0)
                {
                    compTable.scrollTo(last);
                }
            }
            finally
            {
                syncing = false;
            }
        }
    }

    private void installMenus()
    {
        // The menu bar is taken from the top of the stage's root BorderPane, whose first menu is
        // used below as Edit.
        final MenuBar menuBar = (MenuBar) ((BorderPane) getStage().getScene().getRoot()).getTop();

        final Menu export = menu(ProfilerMessages.menuBarFileMenuExportSubmenuName$, actions.exportCompoundTableAction,
            actions.exportGraphTaskAction, actions.exportProfiledPackAction, actions.exportDataAction,
            actions.exportDMAction);
        final Menu file = menu(ProfilerMessages.menuBarFileMenuName$, actions.openSpectrumAction, actions.saveAction,
            actions.saveAsAction, actions.closeAction);
        file.getItems().addAll(new SeparatorMenuItem(), new MnemonicMenuItem(actions.importMetaProfileAction), export,
            new SeparatorMenuItem(), new MnemonicMenuItem(actions.sendToProcessorAction), new SeparatorMenuItem(),
            new MnemonicMenuItem(actions.exitAction));

        final Menu edit = menuBar.getMenus().get(0);
        edit.getItems().addAll(new SeparatorMenuItem(), new MnemonicMenuItem(actions.copyGraphTaskAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(actions.selectAllAction),
            new MnemonicMenuItem(actions.rememberSelectionAction), new MnemonicMenuItem(actions.restoreSelectionAction));

        final Menu units = menu(ProfilerMessages.menuBarConcUnitsSubmenuName$, actions.mmolPerLitreAction,
            actions.micromolPerLitreAction, actions.mgPerDlitreAction);
        final Menu view = new DisablePropagatingMenu(ProfilerMessages.menuBarViewMenuName$);
        view.getItems().addAll(new ZoomSubmenu(this), units, new MnemonicMenuItem(actions.changeColumnsAction),
            new SeparatorMenuItem(),
            check(actions.toggleClusterNavigatorAction, navigator.visibleProperty()),
            check(actions.enforceXformWindowsAction, state.isAbsolute()),
            check(actions.showStarsAction, actions.getStarsShown()),
            check(actions.showStarLabelsAction, actions.getStarLabelsShown()));

        final Menu clear = menu(ProfilerMessages.menuBarCompoundsMenuClearSubmenuName$, actions.clearFitAction,
            actions.unstarAction, actions.unpinAction, actions.clearColorAction, actions.resetCompoundAction);
        final Menu compounds = menu(ProfilerMessages.menuBarCompoundsMenuName$, actions.autofitAction,
            actions.maximumConcAction, actions.concScaleAction);
        compounds.getItems().addAll(new SeparatorMenuItem(), new MnemonicMenuItem(actions.addStarAction),
            new MnemonicMenuItem(actions.addPinAction), new MnemonicMenuItem(actions.chooseColorAction), clear,
            new SeparatorMenuItem(), new MnemonicMenuItem(actions.filterCompoundAction));

        final Menu tools = menu(ProfilerMessages.menuBarToolsMenuName$, actions.spectralBinningAction,
            actions.batchAutoFitAction, actions.batchEditAction);
        // The sum-line regeneration item is offered only when activation allows debugging.
        if (Activation.getInstance().canDebug())
        {
            tools.getItems().addAll(new SeparatorMenuItem(), new MnemonicMenuItem(actions.regenerateSumLineAction));
        }

        // File goes in front, shifting Edit to index 1; View, Compounds and Tools then go in at
        // index 2, so the order is File, Edit, View, Compounds, Tools, followed by any menus that
        // came after Edit.
        menuBar.getMenus().add(0, file);
        menuBar.getMenus().addAll(2, List.of(view, compounds, tools));
    }

    /**
     * Wraps each configurer in a MnemonicMenuItem inside a DisablePropagatingMenu, in the order
     * given.
     */
    private static Menu menu(String name, ItemConfigurer... items)
    {
        final Menu menu = new DisablePropagatingMenu(name);
        for (ItemConfigurer item : items)
        {
            menu.getItems().add(new MnemonicMenuItem(item));
        }
        return menu;
    }

    /**
     * The check mark is set once from the given value and not kept in step afterwards.
     */
    private static MenuItem check(ItemConfigurer item, boolean selected)
    {
        final CheckMenuItem check = new MnemonicCheckMenuItem(item);
        check.setSelected(selected);
        return check;
    }

    /**
     * The check mark follows the property from now on, one way: a property change updates the
     * item, but nothing here writes the item back to the property.
     */
    private static MenuItem check(ItemConfigurer item, BooleanProperty selected)
    {
        final CheckMenuItem check = new MnemonicCheckMenuItem(item);
        check.setSelected(selected.get());
        selected.addListener((observable, was, is) -> check.setSelected(is));
        return check;
    }

    /**
     * Runs when the window is hidden: the listeners go first, so no state change reaches the table
     * or chart while the filter, actions and state are disposed.
     */
    private void dispose()
    {
        state.removeListener(documentListener);
        compTable.getItems().removeListener(rowsListener);
        compTable.getSelectionModel().getSelectedItems().removeListener(selectionListener);
        filterPane.dispose();
        actions.dispose();
        state.dispose();
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    /** @return the document of the window */
    public ProjectState getProjectState()
    {
        return state;
    }

    @Override
    public LicenseStateBase getLicenseState()
    {
        return state;
    }

    /** @return the table of compounds */
    public CompTable getCompTable()
    {
        return compTable;
    }

    /** @return the quick filter of the table of compounds */
    public LocationFilterPane getFilterContext()
    {
        return filterPane;
    }

    @Override
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /**
     * Commands of this session are tracked by the host's own tracker.
     */
    @Override
    public BusyTracker getCommandTracker()
    {
        return getTracker();
    }

    @Override
    public ChartPane getChartPane()
    {
        return chartPane;
    }

    /** @param listener told when the document is replaced or gets another file */
    public void addDocumentListener(DocumentListener listener)
    {
        // Listeners hear changed() when the contents are replaced and documentChanged with the new
        // file when the document's file changes.
        documentListeners.add(listener);
    }

    /** @param listener no longer told */
    public void removeDocumentListener(DocumentListener listener)
    {
        documentListeners.remove(listener);
    }
}
