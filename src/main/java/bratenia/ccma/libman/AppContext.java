/*
 * Builds the Library Manager window and wires its parts together. The window holds an optional set
 * list in a split pane, the compound table under a title bar with the quick filter, a status bar,
 * and menus of actions. Selection changes in either list re-run updateActions, which switches the
 * actions on or off. A set chosen in the set list is shown in the table. DisplayModes adds or
 * removes the set pane and stores that choice in the preferences. Pack files passed through
 * setContext or dropped on the window go to openFiles, which posts an import command, and hiding
 * the window runs dispose, which removes the listeners the constructor added.
 */
package bratenia.ccma.libman;

import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.app.ui.table.columns.ColumnVisibilityTask;
import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.application.activation.Activation;
import bratenia.ccma.application.options.DocumentOptions;
import bratenia.ccma.application.options.ImportedFilesOptions;
import bratenia.ccma.application.prefs.Prefs;
import bratenia.ccma.application.prefs2.LibmanPrefs;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.common.ui.files.FileChooserFactory;
import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.app.session.AppSession;
import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.core.view.list.ItemListView;
import bratenia.ccma.d.dialog.WelcomeDialog;
import bratenia.ccma.d.dialog.compset.AddCompsWizard;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.maintenance.actions.CompoundPackImporter;
import bratenia.ccma.maintenance.actions.FingerprintCompoundPack;
import bratenia.ccma.maintenance.actions.RestartDatabase;
import bratenia.ccma.maintenance.actions.SimulateDatabaseFailure;
import bratenia.ccma.maintenance.actions.ValidateLibrary;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.tasks.ExportCompoundsTask;
import bratenia.ccma.ui.action.SelectAllAction;
import bratenia.ccma.ui.action.SendToCompoundBuilderAction;
import bratenia.ccma.ui.action.ShowDialogAction;
import bratenia.ccma.ui.action.compound.AddToCompoundSetAction;
import bratenia.ccma.ui.action.compound.EditItemAction;
import bratenia.ccma.ui.action.compound.NewCompoundSetAction;
import bratenia.ccma.ui.action.compound.RemoveCompoundSetAction;
import bratenia.ccma.ui.action.compound.RemoveFromCompoundSetAction;
import bratenia.ccma.ui.action.compound.SaveFilesAction;
import bratenia.ccma.ui.action.compound.SmartCompoundAction;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.ui.frame.help.HelpActions;
import bratenia.ccma.ui.frame.help.HelpHost;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.ccma.ui.list.SetListView;
import bratenia.ccma.ui.trace.Tracer;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javafx.collections.ListChangeListener;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.WindowEvent;

/**
 * The Library Manager module's host and window. It lists the library's compound sets beside the table of the
 * compounds of the chosen set (or of the whole library), with the quick filter above the table and the status bar
 * below, and offers the library's actions in its menus. One runs at a time: a second launch hands its pack files to
 * this one, which adds their compounds to the library, as does dropping packs onto the window.
 */
public class AppContext extends HelpHost implements AppSession
{
    private final HelpActions helpActions = new HelpActions(this);
    private final StatusBar statusBar = new StatusBar();
    private final SetListView setList = new SetListView(this);
    /**
     * Field initialisers run in the order they are written, so setList must come before the tracer
     * that takes it, and the table before the title bar that takes it.
     */
    private final Tracer tracer = new Tracer(getEventBus(), setList);
    private final LibraryTable table = new LibraryTable(this);
    private final LibraryTitleBar titleBar = new LibraryTitleBar(this, table);
    /**
     * The listener that DisplayModes adds reads splitPane and setPane only when the selection
     * changes. The first change happens in the constructor body, after every field is set.
     */
    private final DisplayModes displayModes = new DisplayModes();
    private final SplitPane splitPane = new SplitPane();
    /**
     * Wraps the set list; it is in the split pane only while a display mode is selected.
     */
    private final VBox setPane = new VBox(setList);

    /**
     * Each action lambda reads the table and set list when it is invoked, so it works on the
     * selection at click time, not at construction.
     */
    private final ItemConfigurer addCompoundsAction = action(Messages.addCompoundsActionName$, null,
        () -> execute(new AddCompoundsTask()));
    private final ItemConfigurer exportAction = action(Messages.exportCompoundsActionName$, null,
        () -> execute(new ExportCompoundsTask(this, table.getSelectedKeys(), exportName())));
    private final ItemConfigurer selectAllAction = action(Messages.selectAllActionName$,
        Messages.selectAllActionHotKey$, () -> execute(new SelectAllAction(this)));
    private final ItemConfigurer newSetAction = action(Messages.newCSActionName$, null,
        () -> execute(NewCompoundSetAction.create(this, table.getSelectedKeys())));
    private final ItemConfigurer newSmartSetAction = action(Messages.newSmartCSActionName$, null,
        () -> execute(SmartCompoundAction.createNew(this)));
    private final ItemConfigurer newSetFromProfilesAction = action(Messages.newCSFromProfileActionName$, null,
        () -> execute(new SaveFilesAction(this)));
    /**
     * The cast relies on updateActions, which enables this action only while the selected set is a
     * ListCompoundSet.
     */
    private final ItemConfigurer removeFromSetAction = action(Messages.removeFromCSActionName$, null,
        () -> execute(RemoveFromCompoundSetAction.create(this, (ListCompoundSet) setList.getSelectedSet(),
            table.getSelectedKeys())));
    private final ItemConfigurer renameSetAction = action(Messages.renameCSActionName$, null,
        () -> execute(new EditItemAction(this, setList.getSelectedSet())));
    private final ItemConfigurer editSmartSetAction = action(Messages.editSmartCSActionName$, null,
        () -> execute(SmartCompoundAction.editExisting(this, setList.getSelectedSet())));
    private final ItemConfigurer removeSetAction = action(Messages.removeCSActionName$, null,
        () -> execute(new RemoveCompoundSetAction(this, setList.getSelectedSet())));
    private final ItemConfigurer sendToBuilderAction = action(Messages.sendToCompoundBuilderActionName$, null,
        () -> execute(new SendToCompoundBuilderAction(this, table.getSelectedKeys())));
    private final ItemConfigurer refEditorAction = action(Messages.showRefEditorActionName$, null,
        () -> execute(new ShowDialogAction()));
    private final ItemConfigurer changeColumnsAction = action(UiStrings.changeCompoundTableColumnsActionName$, null,
        () -> execute(new ColumnVisibilityTask(this, table)));
    /**
     * Its items are rebuilt by fillAddToSetMenu each time it shows.
     */
    private final Menu addToSetMenu = new DisablePropagatingMenu(Messages.addToCSMenuName$);
    /**
     * Kept as one instance so that dispose can remove the same listener from both selection lists.
     */
    private final ListChangeListener<Object> selectionListener = change -> updateActions();

    /** Must be called on the FX thread. */
    public AppContext()
    {
        super(FeatureFlags.LIBMAN);

        FilterContext filter = titleBar.getFilterField();
        // Each filter change pushes the field's current filter to the table.
        filter.addFilterListener(() -> table.setQuickFilter(filter.getFilter()));
        VBox.setVgrow(setList, Priority.ALWAYS);
        VBox.setVgrow(table, Priority.ALWAYS);
        VBox tablePane = new VBox(titleBar, table);
        // The split pane starts with the table pane alone; DisplayModes inserts the set pane to
        // its left when a mode is selected.
        splitPane.getItems().setAll(tablePane);
        // The set pane keeps its width when the window resizes, so only the table pane grows.
        SplitPane.setResizableWithParent(setPane, false);
        // Only the centre (split pane) and bottom (status bar) are set. The menu bar that
        // installMenus uses is the top of the scene's root, not of this pane.
        BorderPane content = new BorderPane(splitPane, null, null, statusBar, null);
        content.setPrefSize(Sizes.em(75.0), Sizes.em(40.0));
        setContent(content);
        // The preferred size is 75 by 40 em, so it scales with the font size.
        installMenus();

        setList.getSelectionModel().getSelectedItems().addListener(selectionListener);
        table.getSelectionModel().getSelectedItems().addListener(selectionListener);
        // A cleared selection passes null to showSet as it stands.
        setList.getSelectionModel().selectedItemProperty().addListener(
            (observable, oldSet, newSet) -> table.showSet((CompoundSet) newSet));
        // Both drag handlers sit on the scene, so packs can be dropped anywhere in the window.
        getStage().getScene().addEventHandler(DragEvent.DRAG_OVER, this::onDragOver);
        getStage().getScene().addEventHandler(DragEvent.DRAG_DROPPED, this::onDragDropped);
        getStage().addEventHandler(WindowEvent.WINDOW_HIDDEN, event -> dispose());
        // Selecting the mode fires the DisplayModes listener, which adds the set pane and writes
        // the preference back. When the preference is false nothing is selected and the side bar
        // stays hidden.
        if (Prefs.getBoolean(LibmanPrefs.SHOW_LEFT_SIDEBAR))
        {
            displayModes.select(ItemListView.SET_MODE);
        }
        // Sets the initial states. With nothing selected, rows is false and set is null, so every
        // action that updateActions manages starts disabled.
        updateActions();

        // The welcome dialog is posted as a command, so it runs on the command thread after any
        // work posted before it.
        execute(new BaseCommand(false, false)
        {
            @Override
            public void run()
            {
                super.run();
                new WelcomeDialog(AppContext.this);
            }
        });
    }

    @Override
    public void setContext(DocumentOptions context)
    {
        super.setContext(context);
        // A non-null context must be an ImportedFilesOptions, or the cast throws
        // ClassCastException. A null or empty file array opens nothing.
        Path[] files = context == null ? null : ((ImportedFilesOptions) context).getImportedFiles();
        if (files != null && files.length > 0)
        {
            openFiles(files);
        }
    }

    /**
     * Adds the compounds of the given packs to the library. Must be called on the FX thread.
     *
     * @param files the pack files to open.
     */
    public void openFiles(Path[] files)
    {
        // Import runs as a command, so the caller returns before the packs are read.
        execute(new ImportPacksTask(this, files));
    }

    /** @return true: only one Library Manager window runs. */
    @Override
    public boolean isBusy()
    {
        return true;
    }

    @Override
    public HelpActions getHelpActions()
    {
        return helpActions;
    }

    /** @return the tracer of the window's user actions. */
    public Tracer getTracer()
    {
        return tracer;
    }

    /** @return the window, the owner of the module's dialogs. */
    public AppWindows getOwnerWindow()
    {
        return getWindow();
    }

    /** @param command work to run on the module's command thread, after the work already posted. */
    public void post(Command command)
    {
        // Same as execute, exposed so other classes can queue work.
        execute(command);
    }

    /** @return the table of compounds. */
    public LibraryTable getTable()
    {
        return table;
    }

    /** @return the list of compound sets. */
    public SetListView getItemList()
    {
        return setList;
    }

    /** @return the display modes of the window's side bar: {@link ItemListView#SET_MODE} shows the sets. */
    public SingleSelectionModel<String> getDisplayModes()
    {
        return displayModes;
    }

    /** @return the status bar at the bottom of the window. */
    public StatusBar getStatusBar()
    {
        return statusBar;
    }

    /** @return the settings of the window's file choosers. */
    public FileChooserFactory getFileSettings()
    {
        return FileChooserFactory.getInstance();
    }

    /** @return the settings of the window's file choosers. */
    public FileChooserFactory getChooserSettings()
    {
        // Delegates to getFileSettings, so both return the same shared factory.
        return getFileSettings();
    }

    /** @return the module's command thread. */
    public bratenia.utils.command.CommandInvoker getCommandInvoker()
    {
        return getInvoker();
    }

    private static ItemConfigurer action(String name, String hotKey, Runnable action)
    {
        // hotKey may be null, as most callers pass. The menu event is ignored and only the
        // runnable is run.
        return ItemConfigurerBuilder.create().name(name).hotKey(hotKey).onAction(event -> action.run()).build();
    }

    private String exportName()
    {
        CompoundSet set = setList.getSelectedSet();
        // Without a selected set the export uses the default name; otherwise it uses the set's
        // name.
        return set == null ? Messages.exportCompoundsDefaultName$ : set.getName();
    }

    private void installMenus()
    {
        // Assumes the scene root is a BorderPane with a MenuBar at its top; any other layout fails
        // the casts.
        MenuBar menuBar = (MenuBar) ((BorderPane) getStage().getScene().getRoot()).getTop();
        Menu file = menu(Messages.fileMenuName$, addCompoundsAction, exportAction);
        // Runs before the File menu is inserted, so index 0 is still the menu bar's first existing
        // menu.
        menuBar.getMenus().get(0).getItems().addAll(new SeparatorMenuItem(), new MnemonicMenuItem(selectAllAction));
        Menu sets = menu(Messages.setsMenuName$, newSetAction, newSmartSetAction, newSetFromProfilesAction);
        addToSetMenu.setOnShowing(event -> fillAddToSetMenu());
        // Gives the menu an item before its first showing; fillAddToSetMenu replaces it each time.
        addToSetMenu.getItems().add(new MenuItem());
        sets.getItems().addAll(new SeparatorMenuItem(), addToSetMenu, new MnemonicMenuItem(removeFromSetAction),
            new SeparatorMenuItem(), new MnemonicMenuItem(renameSetAction), new MnemonicMenuItem(editSmartSetAction),
            new MnemonicMenuItem(removeSetAction));
        Menu tools = menu(Messages.toolsMenuName$, sendToBuilderAction, refEditorAction);
        Menu view = menu(Messages.viewMenuName$, changeColumnsAction);
        CheckMenuItem showSets = new CheckMenuItem(Messages.showCompoundSetsActionName$);
        // The check item and displayModes update each other. Setting a property to the value it
        // already holds fires no change, so the two listeners do not loop.
        showSets.selectedProperty().addListener((observable, wasShown, shown) -> {
            if (shown)
            {
                displayModes.select(ItemListView.SET_MODE);
            }
            else
            {
                displayModes.clearSelection();
            }
        });
        displayModes.selectedItemProperty().addListener(
            (observable, oldMode, mode) -> showSets.setSelected(mode != null));
        view.getItems().add(showSets);
        // Order matters. If the bar held [A, B], inserting File at 0 gives [File, A, B], and
        // adding at 2 gives [File, A, Sets, Tools, View, B].
        menuBar.getMenus().add(0, file);
        menuBar.getMenus().addAll(2, ImmutableList.of(sets, tools, view));
        if (Activation.getInstance().canDebug())
        {
            // In that example index 5 falls after View: [File, A, Sets, Tools, View, Maintenance,
            // B]. The menu is added only when the activation allows debugging.
            menuBar.getMenus().add(5, menu(Messages.maintenanceMenuName$,
                action(Messages.restartDatabaseActionName$, null, () -> execute(new RestartDatabase(this))),
                action(Messages.simulateDatabaseFailureActionName$, null,
                    () -> execute(new SimulateDatabaseFailure(this))),
                action(Messages.fingerprintPackActionName$, null, () -> execute(new FingerprintCompoundPack(this))),
                action(Messages.importPackActionName$, null, () -> execute(new CompoundPackImporter(this))),
                action(Messages.validateLibraryActionName$, null, () -> execute(new ValidateLibrary(this)))));
        }
        // Calls setup on each action held in a field.
        for (ItemConfigurer action : ImmutableList.of(addCompoundsAction, exportAction, selectAllAction,
            newSetAction, newSmartSetAction, newSetFromProfilesAction, removeFromSetAction, renameSetAction,
            editSmartSetAction, removeSetAction, sendToBuilderAction, refEditorAction, changeColumnsAction))
        {
            action.setup();
        }
    }

    private static Menu menu(String name, ItemConfigurer... actions)
    {
        Menu menu = new DisablePropagatingMenu(name);
        for (ItemConfigurer action : actions)
        {
            menu.getItems().add(new MnemonicMenuItem(action));
        }
        return menu;
    }

    private void fillAddToSetMenu()
    {
        // Keys are read once when the menu shows, so every item adds the selection as it was at
        // that moment.
        Set<CompoundKey> keys = table.getSelectedKeys();
        addToSetMenu.getItems().clear();
        for (Object item : setList.getItems())
        {
            // Only list sets can take added compounds; other kinds of set are left out of the
            // menu.
            if (item instanceof ListCompoundSet)
            {
                ListCompoundSet set = (ListCompoundSet) item;
                MenuItem setItem = new MenuItem(set.getName());
                setItem.setOnAction(event -> execute(AddToCompoundSetAction.create(this, set, keys)));
                addToSetMenu.getItems().add(setItem);
            }
        }
        // With no list sets, a disabled item explains why the menu is empty.
        if (addToSetMenu.getItems().isEmpty())
        {
            MenuItem none = new MenuItem(Messages.addToCSNoSetsText$);
            none.setDisable(true);
            addToSetMenu.getItems().add(none);
        }
    }

    private void updateActions()
    {
        // Rules: export, send to builder and Add to Set need selected rows. Remove from Set also
        // needs a list set. Rename needs a list or smart set, Edit needs a smart set, and Remove
        // Set needs a preferred set.
        boolean rows = !table.getSelectionModel().getSelectedItems().isEmpty();
        CompoundSet set = setList.getSelectedSet();
        exportAction.setEnabled(rows);
        sendToBuilderAction.setEnabled(rows);
        addToSetMenu.setDisable(!rows);
        removeFromSetAction.setEnabled(rows && set instanceof ListCompoundSet);
        renameSetAction.setEnabled(set instanceof ListCompoundSet || set instanceof SmartCompoundSet);
        editSmartSetAction.setEnabled(set instanceof SmartCompoundSet);
        removeSetAction.setEnabled(set != null && set.isPreferred());
    }

    private void onDragOver(DragEvent event)
    {
        // Copy is accepted only when the drag carries at least one pack, so a drag of other files
        // alone is refused.
        if (event.getDragboard().hasFiles() && !packs(event).isEmpty())
        {
            event.acceptTransferModes(TransferMode.COPY);
            event.consume();
        }
    }

    private void onDragDropped(DragEvent event)
    {
        List<Path> packs = packs(event);
        // The drop counts as completed only when it held packs. In a drop of one pack and one
        // other file, only the pack is imported.
        event.setDropCompleted(!packs.isEmpty());
        event.consume();
        if (!packs.isEmpty())
        {
            openFiles(packs.toArray(new Path[0]));
        }
    }

    private static List<Path> packs(DragEvent event)
    {
        // Keeps only the paths that FileFormat.PACK matches, in the dragboard's order.
        return event.getDragboard().getFiles().stream().map(java.io.File::toPath)
            .filter(FileFormat.PACK::matches).collect(ImmutableList.toImmutableList());
    }

    private void dispose()
    {
        // Mirrors the constructor and runs once the window is hidden.
        setList.getSelectionModel().getSelectedItems().removeListener(selectionListener);
        table.getSelectionModel().getSelectedItems().removeListener(selectionListener);
        setList.dispose();
        titleBar.reset();
        table.dispose();
    }

    /**
     * The display modes of the side bar: the compound sets, or none, which hides the side bar. The choice is kept in
     * the preference {@link LibmanPrefs#SHOW_LEFT_SIDEBAR}.
     */
    private final class DisplayModes extends SingleSelectionModel<String>
    {
        /**
         * The only mode: index 0 is SET_MODE, so selecting index 0 shows the set pane.
         */
        private final List<String> modes = ImmutableList.of(ItemListView.SET_MODE);

        DisplayModes()
        {
            // Adds the set pane as the left item with its divider at a quarter of the width, or
            // removes it when the mode is cleared. The preference is written on every change,
            // including the one the constructor triggers.
            selectedItemProperty().addListener((observable, oldMode, mode) -> {
                boolean shown = splitPane.getItems().contains(setPane);
                if (mode != null && !shown)
                {
                    splitPane.getItems().add(0, setPane);
                    splitPane.setDividerPositions(0.25);
                }
                else if (mode == null && shown)
                {
                    splitPane.getItems().remove(setPane);
                }
                Prefs.setBoolean(LibmanPrefs.SHOW_LEFT_SIDEBAR, mode != null);
            });
        }

        @Override
        protected String getModelItem(int index)
        {
            // An index outside the list yields null rather than throwing.
            return index < 0 || index >= modes.size() ? null : modes.get(index);
        }

        @Override
        protected int getItemCount()
        {
            return modes.size();
        }
    }

    /** Shows the Add Compounds wizard, off the FX thread. */
    private final class AddCompoundsTask extends BaseCommand
    {
        AddCompoundsTask()
        {
            super(false, false);
        }

        @Override
        public void run()
        {
            super.run();
            // The class name serves as the trace key. Ending it in finally keeps begin and end
            // paired even if the wizard throws.
            String reason = getClass().getName();
            tracer.begin(reason);
            try
            {
                // Both sets passed are empty, and the wizard's result is not used here.
                new AddCompsWizard(AppContext.this, ImmutableSet.of(), ImmutableSet.of()).showAndGetResult();
            }
            finally
            {
                tracer.end(reason);
            }
        }
    }
}
