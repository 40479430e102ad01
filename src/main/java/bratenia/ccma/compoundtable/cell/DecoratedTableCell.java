/*
 * Provides a non-editable base table cell. When the cell first gets a row, it joins its
 * ManagedTableView's cell menu and calls onTableAttached. After each item update, it refreshes its
 * text and tooltip from the getDisplayText and getTooltipText hooks, which subclasses override.
 * getCompound and getDataModel return the row's ChosenFile key and the table's host, or null when
 * there is no row, item or table.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.ui.control.ScreenBoundTooltip;
import bratenia.ccma.table.menu.ManagedTableView;
import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.FxThreads;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.input.ScrollEvent;

/**
 * Abstract superclass containing some commonly used behavior among decorated table cells
 *
 * @param <S> the type of the table's rows
 * @param <T> the type of the cell's value
 */
public abstract class DecoratedTableCell<S, T> extends TableCell<S, T> {

    /**
     * Once markRegistered sets this, attachment skips addCellMenu, so the cell is not added to the
     * menu a second time.
     */
    private boolean registered = false;

    public DecoratedTableCell() {
        setEditable(false);
        // The listener removes itself on the first row change, so the attachment work runs once
        // per cell even though the table reuses cells for different rows.
        tableRowProperty().addListener(new ChangeListener<TableRow>() { // one-time init
            @Override
            public void changed(ObservableValue<? extends TableRow> observable, TableRow oldValue_, TableRow newValue_) {
                tableRowProperty().removeListener(this);
                ManagedTableView tableView = (ManagedTableView) getTableView();
                if (!registered) {
                    tableView.addCellMenu(DecoratedTableCell.this);
                }
                onTableAttached(tableView);
            }
        });
    }

    public void onRowReady() {
        // intentionally empty
    }

    /**
     * @param tableView : assumed not null
     */
    public void onTableAttached(ManagedTableView tableView) {
        assert tableView != null;
    }

    public String getTooltipText() {
        return null;
    }

    public String getDisplayText() {
        return "";
    }

    public final void markRegistered() {
        registered = true;
    }

    public final CompoundKey getCompound() {
        TableRow tableRow = getTableRow();
        // Assumes rows hold ChosenFile items, and returns null when there is no row or no item, so
        // callers must handle null.
        ChosenFile cf = (tableRow == null) ? null : (ChosenFile) tableRow.getItem();
        return (cf == null) ? null : cf.getKey();
    }

    /**
     * @return data model or null when no table
     */
    public final CommandHost getDataModel() {
        ManagedTableView table = (ManagedTableView) getTableView();
        return (table == null) ? null : table.getHost();
    }

    @Override
    public void updateItem(T item, boolean empty_) {
        // The superclass call comes first so that getItem and isEmpty already hold the new value
        // when refreshDisplay reads them.
        super.updateItem(item, empty_);
        FxThreads.enqueue(() -> refreshDisplay());
    }

    private void refreshDisplay() {
        // Empty cells and null items clear both the text and the tooltip, so a reused cell keeps
        // nothing from its previous row.
        if ((getItem() == null) || isEmpty()) {
            setText("");
            setTooltip(null);
        } else {
            String displayText = getDisplayText();
            setText(StringUtils2.isBlank(displayText) ? "" : displayText);

            String tooltipText = getTooltipText();
            if (StringUtils2.isBlank(tooltipText)) {
                setTooltip(null);
            } else {
                // The tooltip is built once and then reused, and later refreshes change only its
                // text; scrolling over it hides it.
                if (getTooltip() == null) {
                    setTooltip(new ScreenBoundTooltip() {
                        {
                            addEventHandler(ScrollEvent.SCROLL, (event) -> {
                                hide();
                            });
                        }
                    });
                }
                getTooltip().setText(tooltipText);
            }
        }
    }

}
