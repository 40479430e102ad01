/*
 * Builds the right-click menu that shows or hides a table's columns. On each canShow call it reads
 * every column's TableColumnSpec from its user data, lists the specs sorted by header and ticks
 * the visible ones. Each toggle is sent to the table host as a SetColumnVisibleTask.
 */
package bratenia.ccma.table.menu;

import bratenia.ccma.ui.control.menu.AutoPopulatingContextMenu;
import bratenia.ccma.ui.control.menu.MnemonicCheckMenuItem;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.app.ui.table.columns.SetColumnVisibleTask;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;

import java.util.Set;
import java.util.SortedSet;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;

/**
 * Visibility menu shown when any column is right-clicked
 */
class ColumnVisibilityMenu extends AutoPopulatingContextMenu {

  private final ManagedTableView table;

  public ColumnVisibilityMenu (final ManagedTableView table) {
    Preconditions.checkNotNull(table);
    this.table = table;
  }

  /**
   * Every column's user data must be a TableColumnSpec, or the cast throws; specs that the header
   * comparator ranks equal collapse into one item.
   */
  @Override
  public boolean canShow (final Node ownerNode) {
    // always sorted
    final SortedSet<TableColumnSpec> allSpecs = ImmutableSortedSet.copyOf(new TableColumnSpec.HeaderComparator(),
      table.getColumns().stream().map(column -> (TableColumnSpec)column.getUserData()).iterator());
    final Set<TableColumnSpec> visibleSpecs = ImmutableSet.copyOf(table.getColumns().stream()
      .filter(column -> column.isVisible())
      .map(column -> (TableColumnSpec)column.getUserData()).iterator());

    // rebuild the items on every show
    getItems().clear();

    for (final TableColumnSpec spec : allSpecs) {
      final CheckMenuItem item = new MnemonicCheckMenuItem(spec.getHeaderText(true));
      item.setSelected(visibleSpecs.contains(spec));
      item.setUserData(spec);

      // toggle visibility through a store task
      item.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle (final ActionEvent ignored) {
          // Sends the item's check state at action time as the requested visibility.
          table.getHost().execute(
            new SetColumnVisibleTask(table, (TableColumnSpec)item.getUserData(), item.isSelected()));
        }
      });

      // disable to prevent deselecting the last column
      if (visibleSpecs.size() == 1) {
        // With a single visible column, for example only Name, that column's item is disabled
        // while the hidden ones stay enabled, so the menu cannot hide the last column.
        item.setDisable(item.isSelected());
      }

      getItems().add(item);
    }

    // The menu may always show, even when the table has no columns and the item list is empty.
    return true;
  }
}
