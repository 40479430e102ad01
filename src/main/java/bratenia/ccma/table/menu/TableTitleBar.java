/*
 * Lays out a bar with a status label on the left, a growing spacer and a subclass-supplied filter
 * field on the right, all for one SelectionTableView. Changes to the table's selected icons or to
 * its items schedule a refresh task, and the constructor schedules one more for the initial state.
 * A refresh shows the first icon's message, or else an item count when the table is filtered, or
 * else clears the label. The tooltip lists every icon message. The bar's disabled state follows
 * the table, and reset undoes these bindings.
 */
package bratenia.ccma.table.menu;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.ui.control.ScreenBoundTooltip;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.status.IconLabel;
import bratenia.ccma.library.column.SortableHeaderIcon;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.CoalescedTask;

import com.google.common.base.Preconditions;

import java.util.SortedSet;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

/**
 * Abstract metadata-display bar for a table view.
 */
public abstract class TableTitleBar extends HBox {

  private final FilterContext filterField;
  private final IconLabel statusLabel = new IconLabel();
  private final SelectionTableView table;
  private ChangeListener selectionListener;
  private ListChangeListener itemsListener;

  /**
   * Every listener schedules this task rather than calling refresh directly.
   */
  protected final CoalescedTask refreshTask = new CoalescedTask() {
    @Override
    public void execute () {
      TableTitleBar.this.refresh();
    }
  };

  public TableTitleBar (final CommandHost host, final SelectionTableView table) {
    Preconditions.checkNotNull(table);
    Preconditions.checkNotNull(host);
    this.table = table;
    // Called during this constructor, so a subclass's own fields are not yet initialized when its
    // factory runs; the factory must not return null.
    filterField = createFilterField(host);
    assert filterField != null;
    buildLayout();
    bindEvents();
    refreshTask.schedule();
  }

  /**
   * Detaches the bar from the table's selection, items and disabled state, resets the filter field
   * and removes the tooltip.
   */
  public void reset () {
    unbindEvents();
    filterField.reset();
    statusLabel.setTooltip(null);
  }

  public final FilterContext getFilterField () {
    return filterField;
  }

  abstract protected FilterContext createFilterField (CommandHost host);

  protected final IconLabel getStatusLabel () {
    return statusLabel;
  }

  protected void refresh () {
    final SortedSet<SortableHeaderIcon> selected = table.selectedItemsProperty().get();

    // single message
    final SortableHeaderIcon headerIcon = selected.isEmpty() ? null : selected.first();
    // Only the first icon in sort order supplies the label's message; the remaining icons appear
    // only in the tooltip.
    final IconLabel.StatusMessage headerMessage = headerIcon == null ? null : headerIcon.getSpec();
    if (headerMessage != null) {
      statusLabel.setMessage(headerMessage);
    } else {
      final int count = table.getItems().size();
      // Filtered means the item count differs from the matching view. For example, 120 items with
      // 30 matching shows the pattern formatted with 120, while equal sizes clear the label.
      final boolean filtered = count != table.getMatchingItemsView().size();
      if (filtered) {
        final String pattern = UiStrings.pluralize(UiStrings.cmpTableTitleBarSearchText$, count != 1);

        final String text = StringUtils2.format(pattern, count);
        statusLabel.setMessage(text, IconLabel.Status.INFO);
      }
      else {
        statusLabel.clear();
      }
    }

    // tooltip
    String tooltip = "";
    for(final SortableHeaderIcon sortableHeaderIcon : selected) {
      final IconLabel.StatusMessage icon = sortableHeaderIcon.getSpec();
      if(icon!=null) {
        tooltip+=icon.getText()+'\n';
      }
    }
    // Prepends the label text unless the tooltip already starts with it, so an error shown in the
    // label is not listed twice; an empty label always passes this check.
    if(!tooltip.startsWith(statusLabel.getText())) {
      tooltip = statusLabel.getText()+'\n'+tooltip;
    }
    // No icons and an empty label leave a blank tooltip, which is removed instead of shown.
    if(StringUtils2.isBlank(tooltip)) {
      statusLabel.setTooltip(null);
    }
    else {
      if(statusLabel.getTooltip()==null) {
        statusLabel.setTooltip(new ScreenBoundTooltip());
      }
      // Trimming drops the trailing newline from the last entry.
      statusLabel.getTooltip().setText(tooltip.trim());
    }
  }

  private void buildLayout () {
    // outer status label on left, with a wider left margin
    final double padding = Sizes.em(0.5);
    // The left margin is five times the half-em padding.
    final Insets statusMargin = new Insets(padding, padding, padding, padding * 5);
    HBox.setMargin(statusLabel, statusMargin);

    // right justify the filter field
    final Pane spring = new Pane();
    HBox.setHgrow(spring, Priority.ALWAYS);

    setAlignment(Pos.CENTER);

    // inner filter field on right
    HBox.setMargin(filterField, new Insets(padding / 2.0));

    getChildren().setAll(statusLabel, spring, filterField);
  }

  private void bindEvents () {
    selectionListener = new ChangeListener<SortedSet<SortableHeaderIcon>>() {
      @Override
      public void changed (final ObservableValue<? extends SortedSet<SortableHeaderIcon>> sortedSetObservableValue,
                           final SortedSet<SortableHeaderIcon> oldValue,
                           final SortedSet<SortableHeaderIcon> newValue) {
        refreshTask.schedule();
      }
    };
    table.selectedItemsProperty().addListener(selectionListener);

    // Follows the table's effective disabled state, so the bar is disabled whenever the table is.
    disableProperty().bind(table.disabledProperty());

    itemsListener = new ListChangeListener<ChosenFile>() {
      @Override
      public void onChanged (final Change<? extends ChosenFile> c) {
        refreshTask.schedule();
      }
    };
    table.getItems().addListener(itemsListener);
  }

  private void unbindEvents () {
    table.selectedItemsProperty().removeListener(selectionListener);
    disableProperty().unbind();
    table.getItems().removeListener(itemsListener);
  }

}
