/*
 * Publishes a sorted set of header icons describing either the current selection or an invalid
 * filter. A selection listener rebinds that set on each change: with exactly one selected row it
 * follows the row's STATUS column value, and otherwise it holds only the filter error or nothing.
 * A text listener on the filter field sets a single error icon whenever the field does not
 * validate, and the error overrides the row status in both bindings. setFilter moves the text
 * listener between fields and replays a change so the state is current at once, and dispose
 * detaches everything before the base table is torn down.
 */
package bratenia.ccma.table.menu;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.dialogs.ui.control.field.EditListener;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.SortableHeaderIcon;
import bratenia.ccma.library.column.TableColumnSpec;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.Callable;

import javafx.beans.binding.Binding;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;

/**
 * A {@link ManagedTableView} which provides special functionality for displaying messages about filters/search.
 * This is done by listening to the text of a filter field and reporting it when it does not validate.
 */
public abstract class SelectionTableView extends ManagedTableView {

  /**
   * Shared empty value used for selectedItems when there is nothing to report.
   */
  private final static ImmutableSortedSet<SortableHeaderIcon> EMPTY_SET = ImmutableSortedSet.of();

  /**
   * The title bar reads these icons through selectedItemsProperty; the set starts empty and is
   * rebound on every selection change.
   */
  private final SimpleObjectProperty<SortedSet<SortableHeaderIcon>> selectedItems = new SimpleObjectProperty<SortedSet<SortableHeaderIcon>>(
    EMPTY_SET);
  /**
   * Error icon built from the filter field, or null when there is no filter or it validates; both
   * selection bindings depend on it, so they recompute when it changes.
   */
  private final SimpleObjectProperty<SortableHeaderIcon> selectedItem = new SimpleObjectProperty<SortableHeaderIcon>(null);

  private EditListener filter = null;

  private ListChangeListener selectionListener;
  private ChangeListener textListener;

  public SelectionTableView (final CommandHost host, final Set<TableColumnSpec> specs, final String uiName) {
    super(host, specs, uiName);
    installListeners();
  }

  @Override
  public void dispose () {
    // Removes this class's listeners first, then lets ManagedTableView tear down the columns, rows
    // and cells.
    removeListeners();
    super.dispose();
  }

  private void installListeners () {
    // selection
    final ObservableList<ChosenFile> selectionItems = getSelectionModel().getSelectedItems();
    selectionListener = new ListChangeListener<ChosenFile>() {
      @Override
      public void onChanged (final ListChangeListener.Change<? extends ChosenFile> c) {
        // Drops the previous binding, so if the single selected item is null, the property stays
        // unbound and keeps its last value.
        selectedItems.unbind();
        // With no selected rows or several, only the filter error is shown, or nothing.
        if (selectionItems.size() != 1) {
          selectedItems.bind(Bindings.<SortedSet<SortableHeaderIcon>>createObjectBinding(new Callable<SortedSet<SortableHeaderIcon>>() {
            @Override
            public SortedSet<SortableHeaderIcon> call () throws Exception {
              return selectedItem.get() == null ? EMPTY_SET : ImmutableSortedSet.of(selectedItem.get());
            }
          }, selectedItem));
        }
        else if (!selectionItems.isEmpty()) {
          final ChosenFile chosenFile = selectionItems.get(0);
          if (chosenFile != null) {
            // show the status cells attached to that row
            @SuppressWarnings("unchecked") final TableColumn<ChosenFile, SortedSet<SortableHeaderIcon>>
              statusColumn = (TableColumn<ChosenFile, SortedSet<SortableHeaderIcon>>)getColumn(LibraryColumn.STATUS);

            // read the status value of the row through the column's cell value factory
            @SuppressWarnings("unchecked") final ObservableValue<SortedSet<SortableHeaderIcon>>
              cellValueFactory = statusColumn.getCellValueFactory()
              .call(new TableColumn.CellDataFeatures<ChosenFile, SortedSet<SortableHeaderIcon>>(SelectionTableView.this, statusColumn, chosenFile));

            // Reads the row's STATUS value through that column's cell value factory and lets the
            // filter error override it. With one row selected and a valid filter, the row's status
            // icons are shown; typing an invalid filter replaces them with just the error icon.
            final Binding<SortedSet<SortableHeaderIcon>> binding = Bindings.<SortedSet<SortableHeaderIcon>>createObjectBinding(new Callable<SortedSet<SortableHeaderIcon>>() {
              @Override
              public SortedSet<SortableHeaderIcon> call () throws Exception {
                return selectedItem.get() == null ? cellValueFactory.getValue() : ImmutableSortedSet.of(selectedItem.get());
              }
            }, cellValueFactory, selectedItem);
            selectedItems.bind(binding);
          }
        }
      }
    };
    // Only the selection listener is attached here; textListener is attached to a field in
    // setFilter.
    selectionItems.addListener(selectionListener);

    // filter
    textListener = new ChangeListener<String>() {
      @Override
      public void changed (final ObservableValue<? extends String> observable, final String oldValue, String newValue) {
        // Runs on each text change of the current filter field; a missing or valid filter clears
        // selectedItem.
        if (filter != null && !filter.isValid()) {
          final String message = filter.getErrorMessage(false);
          final IconLabel.StatusMessage statusMessage = new IconLabel.StatusMessage(message, IconLabel.Status.ERR);
          final SortableHeaderIcon sortableHeaderIcon = new SortableHeaderIcon(statusMessage, 0, null);
          selectedItem.set(sortableHeaderIcon);
        }
        else {
          selectedItem.set(null);
        }
      }
    };
  }

  private void removeListeners () {
    getSelectionModel().getSelectedItems().removeListener(selectionListener);
    selectedItems.unbind();
    // Setting no filter detaches textListener from the current field and clears selectedItem.
    setFilter((EditListener)null);
  }

  public ObjectProperty<SortedSet<SortableHeaderIcon>> selectedItemsProperty () {
    return selectedItems;
  }

  /**
   * Moves textListener from the old field to the new one; passing the current field again does
   * nothing.
   */
  public void setFilter (final EditListener filterEdit) {
    if (filterEdit == filter) {
      return;
    }

    String oldValue = "";
    if (filter != null) {
      oldValue = filter.getText();
      filter.textProperty().removeListener(textListener);
    }

    filter = filterEdit;

    String newValue = "";
    if (filter != null) {
      filter.textProperty().addListener(textListener);
      newValue = filter.getText();
    }

    if (textListener != null) {
      // Replays a change with a null observable; the listener ignores its arguments and rechecks
      // the new field, so selectedItem matches it immediately.
      textListener.changed(null, oldValue, newValue);
    }
  }

}
