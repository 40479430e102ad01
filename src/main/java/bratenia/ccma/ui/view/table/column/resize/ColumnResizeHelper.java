package bratenia.ccma.ui.view.table.column.resize;

import javafx.scene.control.TableColumn;

/**
 * Keeps the width of a table's columns within the bounds of each column: a width restored from the preferences may
 * lie outside them once the columns or the font have changed.
 */
public class ColumnResizeHelper
{
    /**
     * Brings the column's preferred width within its minimum and maximum width.
     *
     * @param column the column; not null.
     */
    public void validateColumn(TableColumn column)
    {
        double width = Math.max(column.getMinWidth(), Math.min(column.getMaxWidth(), column.getPrefWidth()));
        if (width != column.getPrefWidth())
        {
            column.setPrefWidth(width);
        }
    }

    /** Nothing to release: the helper keeps no column. */
    public void reset()
    {
    }
}
