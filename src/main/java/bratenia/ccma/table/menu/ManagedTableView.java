package bratenia.ccma.table.menu;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.binding.EventBus;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.ui.model.core.SettingsAdapter;
import bratenia.ccma.ui.model.core.SettingsListener;
import bratenia.ccma.state.StateListener;
import bratenia.ccma.ui.control.handler.ControlEventHandler3;
import bratenia.ccma.library.table.PersistentColumnTable;
import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.compoundtable.cell.CellFactoryAssigner;
import bratenia.ccma.compoundtable.cell.DecoratedTableCell;
import bratenia.ccma.ui.view.table.column.filter.ColumnFilterHelper;
import bratenia.ccma.ui.view.table.column.resize.ColumnResizeHelper;
import bratenia.ccma.ui.view.table.row.ManagedTableRow;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.event.Event;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * A persistent column table that integrates:
 * <ul>
 * <li> managed rows and cells </li>
 * <li> a right-click context menu for the columns </li>
 * <li> a select-all shortcut re-fired to the scene </li>
 * <li> disabling while the Change Manager is busy or user input is not ready </li>
 * </ul>
 */
public abstract class ManagedTableView extends PersistentColumnTable {

  private ColumnFilterHelper columnFilterHelper;
  private CellFactoryAssigner cellFactoryAssigner;
  private ColumnResizeHelper resizeHelper;

  /**
   * Explicit initializers like this one run after the superclass constructor returns. Anything
   * stored in these fields during super() is replaced. columnContextMenu and the helpers have no
   * initializer and keep such values.
   */
  private ContextMenu cellContextMenu = null;
  private ContextMenu columnContextMenu;
  private ControlEventHandler3<KeyEvent> keyFilter = null;
  private StateListener userInputListener = null;
  private SettingsListener settingsListener = null;

  // track all live managed objects on the table
  private Set<ManagedTableRow> rows = new LinkedHashSet<ManagedTableRow>();
  private Set<DecoratedTableCell> cellMenus = new LinkedHashSet<DecoratedTableCell>();

  /**
   * Conventional table constructor
   *
   * @param host command host of the table
   * @param specs columns managed by the table
   * @param uiName name of the view
   */
  public ManagedTableView (final CommandHost host, final Set<TableColumnSpec> specs, final String uiName) {
    super(host, specs, uiName);

    // blank placeholder when the table is empty
    setPlaceholder(new Region());

    // validateColumn creates the same menu lazily. Whichever runs first creates it, so the table
    // and all its columns share one instance.
    if (columnContextMenu == null) {
      columnContextMenu = new ColumnVisibilityMenu(this);
    }
    setContextMenu(columnContextMenu);

    // sort by the visible ones of name and magnet frequency
    getSortOrder().setAll(Collections2.filter(
      ImmutableList.of(getColumn(LibraryColumn.NAME), getColumn(LibraryColumn.MAGNET_FREQ)),
      column -> column.isVisible()));

    // Rows are only ever added to this set. dispose resets every row this factory has produced.
    setRowFactory(new Callback<TableView<ChosenFile>, TableRow<ChosenFile>>() {
      @Override
      public TableRow<ChosenFile> call (TableView<ChosenFile> view) {
        ManagedTableRow row = new ManagedTableRow();
        rows.add(row);
        return row;
      }
    });

    // This is a private method, so the subclass's installListeners of the same name does not
    // replace it; both run.
    installListeners();
  }

  /**
   * Detaches listeners, menus, tracked rows and cells and the column helpers
   * before delegating to the superclass.
   */
  @Override
  public void dispose () {
    // Listeners are detached first, so no bus or settings callback reaches the table during
    // teardown.
    removeListeners();
    setContextMenu(null);
    for (final TableColumn<?,?> column : getColumns()) {
      column.setContextMenu(null);
    }
    getColumns().clear();
    for (final DecoratedTableCell cell : cellMenus) {
      cell.onRowReady();
      cell.setContextMenu(null);
    }

    for (final ManagedTableRow row : rows) {
      row.reset();
      row.setContextMenu(null);
    }

    // The helpers are created only on first use, so any of them may still be null.
    if (columnFilterHelper != null) {
      columnFilterHelper.reset();
    }
    if (cellFactoryAssigner != null) {
      cellFactoryAssigner.reset();
    }
    if (resizeHelper != null) {
      resizeHelper.reset();
    }

    // The superclass is disposed last, after everything this class attached has been detached.
    super.dispose();
  }

  private void installListeners () {
    keyFilter = event -> {
      // only key presses aimed at the table itself
      if (event.getTarget() != ManagedTableView.this) {
        return;
      }

      // re-fire select-all from the table to the scene
      if (KeyCombination.valueOf("shortcut+a").match(event)) {
        event.consume();
        final KeyEvent newEvent = event.copyFor(ManagedTableView.this, ManagedTableView.this.getScene());
        Event.fireEvent(ManagedTableView.this.getScene(), newEvent);
      }
    };
    addEventFilter(KeyEvent.KEY_PRESSED, keyFilter);

    userInputListener = stateKey -> {
      if (EventBus.Source.USER_INPUT.equals(stateKey)) {
        updateEnabledState();
      }
    };
    // Until this runs, the table keeps its initial enabled state. Calling updateEnabledState here
    // also picks up bus readiness that changed before the listener existed.
    FxThreads.runLater(new Runnable() {
      @Override
      public void run () {
        getHost().getEventBus().addListener(userInputListener, EventBus.Source.USER_INPUT);
        updateEnabledState();
      }
    });

    settingsListener = new SettingsAdapter() {
      @Override
      public void onSettingsChanged (boolean applying) {
        updateEnabledState();
      }
    };

    // The manager is a singleton. This listener must be removed in dispose, or the manager keeps
    // the table reachable.
    ChangeManager.getInstance().addListener(settingsListener);

  }

  private void removeListeners () {
    removeEventFilter(KeyEvent.KEY_PRESSED, keyFilter);
    getHost().getEventBus().removeListener(userInputListener);
    ChangeManager.getInstance().removeListener(settingsListener);
  }

  protected void updateEnabledState () {
    // Disabled while the bus is not ready or the Change Manager is busy. Either condition alone is
    // enough.
    setDisable(!getHost().getEventBus().isReady() || ChangeManager.getInstance().isBusy());
  }

  /**
   * Attaches the shared cell menu to the given cell and tracks the cell for cleanup in {@link #init()}.
   */
  public void addCellMenu (final DecoratedTableCell cell) {
    Preconditions.checkNotNull(cell);
    final ContextMenu cellMenu = getCellContextMenu();
    // All cells share one menu. The set ignores repeat calls for the same cell, so each cell is
    // cleaned up once in dispose.
    if (cell.getContextMenu() != cellMenu) {
      cell.setContextMenu(cellMenu);
    }
    cellMenus.add(cell);
  }

  /**
   * Sets up the column through the sort, filter and resize helpers and attaches the
   * column visibility menu.
   */
  @Override
  protected void validateColumn (final TableColumn<ChosenFile,?> column) {
    getCellFactoryAssigner().installCellFactory(column);
    getColumnFilterHelper().validateColumn(column);
    getResizeHelper().validateColumn(column);

    if (columnContextMenu == null) {
      columnContextMenu = new ColumnVisibilityMenu(this);
    }
    column.setContextMenu(columnContextMenu);
  }

  protected CellFactoryAssigner getCellFactoryAssigner () {
    if (cellFactoryAssigner == null) {
      cellFactoryAssigner = new CellFactoryAssigner();
    }

    return cellFactoryAssigner;
  }

  protected ColumnFilterHelper getColumnFilterHelper () {
    if (columnFilterHelper == null) {
      columnFilterHelper = new ColumnFilterHelper(this);
    }

    return columnFilterHelper;
  }

  protected ColumnResizeHelper getResizeHelper () {
    if (resizeHelper == null) {
      resizeHelper = new ColumnResizeHelper();
    }

    return resizeHelper;
  }

  /**
   * Shared cell menu, created on first use.
   */
  public ContextMenu getCellContextMenu () {
    if (cellContextMenu == null) {
      cellContextMenu = new CellCopyMenu();
    }
    return cellContextMenu;
  }

}
