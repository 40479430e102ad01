package bratenia.ccma.ui.fx.util;

import bratenia.ccma.status.TextProvider;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyEvent;

/**
 * Key handlers that let the user move through the rows of a list or a table by typing.
 */
public final class KeyNavigationHandlers {

    /** Keys typed within this time of each other make up one prefix. */
    private static final long TYPING_PAUSE_NANOS = TimeUnit.SECONDS.toNanos(1);

    private KeyNavigationHandlers() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a handler that selects the next row whose text starts with what the user types, ignoring case. Keys
     * typed within a second of each other make up the prefix; the search for a new prefix starts after the selected
     * row, for a longer one at it. A row's text is that of its item, or for a table that of its first visible column.
     *
     * @param view   a {@link ListView} or a {@link TableView}.
     * @param wrap   true to go on searching from the first row past the last.
     * @param scroll true to scroll the row found into view.
     * @return the handler, to be added as a filter of the view's {@link KeyEvent#KEY_PRESSED} events.
     */
    public static EventHandler<KeyEvent> install(Control view, boolean wrap, boolean scroll) {
        Preconditions.checkArgument(view instanceof ListView || view instanceof TableView);

        return new EventHandler<KeyEvent>() {
            private String prefix = "";
            private long lastTyped;

            @Override
            public void handle(KeyEvent event) {
                String typed = event.getText();
                if (typed == null || typed.length() != 1 || !Character.isLetterOrDigit(typed.charAt(0))
                    || event.isShortcutDown() || event.isControlDown() || event.isAltDown() || event.isMetaDown()) {
                    return;
                }

                long now = System.nanoTime();
                prefix = (now - lastTyped < TYPING_PAUSE_NANOS ? prefix : "") + typed.toLowerCase();
                lastTyped = now;

                int row = findRow(view, prefix, wrap);
                if (row >= 0) {
                    select(view, row, scroll);
                    event.consume();
                }
            }
        };
    }

    private static int findRow(Control view, String prefix, boolean wrap) {
        int count = items(view).size();
        int selected = view instanceof ListView
            ? ((ListView) view).getSelectionModel().getSelectedIndex()
            : ((TableView) view).getSelectionModel().getSelectedIndex();
        int start = prefix.length() == 1 ? selected + 1 : Math.max(selected, 0);
        int end = wrap ? start + count : count;

        for (int i = start; i < end; i++) {
            int row = i % count;
            if (rowText(view, row).toLowerCase().startsWith(prefix)) {
                return row;
            }
        }
        return -1;
    }

    private static List items(Control view) {
        return view instanceof ListView ? ((ListView) view).getItems() : ((TableView) view).getItems();
    }

    private static String rowText(Control view, int row) {
        Object value;
        if (view instanceof ListView) {
            value = ((ListView) view).getItems().get(row);
        } else {
            List<TableColumn> columns = ((TableView) view).getVisibleLeafColumns();
            value = columns.isEmpty() ? null : columns.get(0).getCellData(row);
        }
        return value instanceof TextProvider ? ((TextProvider) value).getText() : value == null ? "" : value.toString();
    }

    private static void select(Control view, int row, boolean scroll) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            list.getSelectionModel().clearAndSelect(row);
            list.getFocusModel().focus(row);
            if (scroll) {
                list.scrollTo(row);
            }
        } else {
            TableView table = (TableView) view;
            table.getSelectionModel().clearAndSelect(row);
            table.getFocusModel().focus(row);
            if (scroll) {
                table.scrollTo(row);
            }
        }
    }
}
