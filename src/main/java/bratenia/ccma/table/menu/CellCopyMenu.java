/*
 * A context menu for table cells that clears and rebuilds its items in canShow, adding a separator
 * and one copy item only for a decorated cell whose column spec is visible by default. The cell's
 * display text is captured into a field at that time, and the item's handler reads the field when
 * clicked to put the text on the system clipboard. addDummyItemIfEmpty removes the handler and the
 * captured text.
 */
package bratenia.ccma.table.menu;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.ui.control.menu.AutoPopulatingContextMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.compoundtable.cell.DecoratedTableCell;
import bratenia.utils.StringUtils2;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

/**
 * UI: Table Viewer - Table Cell Context menu
 */
public class CellCopyMenu extends AutoPopulatingContextMenu {

  /**
   * One item is reused for every showing; canShow replaces its handler, label and disabled state.
   */
  private final MnemonicMenuItem copyButton;
  /**
   * The handler reads this field at click time, so a later canShow or addDummyItemIfEmpty changes
   * what gets copied.
   */
  private String copyText;

  public CellCopyMenu () {
    copyButton = new MnemonicMenuItem("", BrandArtwork.loadIcon("/graphics/icons/common/24x24/copy.png"));
    copyText = "";
  }

  /**
   * Drops the copy action and the remembered cell text.
   */
  public void addDummyItemIfEmpty() {
    copyButton.setOnAction(null);
    copyText = "";
  }

  @Override
  protected boolean canShow (Node node) {
    // the items are rebuilt every time the menu is shown
    getItems().clear();
    final ManagedTableView tableView;
    final DecoratedTableCell<?,?> cell;
    TableColumnSpec columnSpec = null;
    if (node instanceof DecoratedTableCell<?,?>) {
      cell = (DecoratedTableCell<?,?>)node;
      // The cast assumes the cell's table view is a ManagedTableView.
      tableView = (ManagedTableView)cell.getTableView();
      final TableColumn<?,?> column = cell.getTableColumn();
      // The spec comes from the column's user data; a missing column or spec leaves no item.
      columnSpec = column == null ? null : (TableColumnSpec)column.getUserData();
    } else {
      tableView = null;
      cell = null;
    }
    if (tableView != null && cell != null && columnSpec != null && columnSpec.isVisibleByDefault()) {
      copyText = cell.getDisplayText();
      copyButton.setOnAction(new EventHandler<ActionEvent>() {
        @Override
        public void handle (ActionEvent event) {
          // Blank text leaves the clipboard unchanged.
          if (!StringUtils2.isBlank(copyText)) {
            final ClipboardContent content = new ClipboardContent();
            content.putString(copyText);
            final Clipboard clipBoard = Clipboard.getSystemClipboard();
            clipBoard.setContent(content);
          }
        }
      });

      copyButton.setText(UiStrings.printf(UiStrings.cmpTableCopyToClipboardActionName$, columnSpec.getHeaderText(false)));
      final boolean blank = StringUtils2.isBlank(copyText);
      // Disabled unless exactly one row is selected; for example, with two rows selected it stays
      // disabled even when the cell has text.
      copyButton.setDisable(blank || tableView.getSelectionModel().getSelectedItems().size() != 1);
      getItems().add(new SeparatorMenuItem());
      getItems().add(copyButton);
    }
    // Returns false when nothing was added, such as for a node that is not a decorated cell.
    return !getItems().isEmpty();
  }
}
