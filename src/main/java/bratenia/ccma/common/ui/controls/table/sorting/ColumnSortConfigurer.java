package bratenia.ccma.common.ui.controls.table.sorting;

import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.SortableHeaderIcon;

import java.util.Comparator;
import java.util.SortedSet;

import javafx.scene.control.TableColumn;

/**
 * Gives the columns of a library table their sort order: text ignoring case, unknown numbers (-1) first, and the
 * status column by its most important icon.
 */
public class ColumnSortConfigurer
{
    private static final Comparator TEXT = (left, right) -> String.valueOf(left).compareToIgnoreCase(String.valueOf(right));

    /**
     * Sets the comparator of a column.
     *
     * @param column the column; not null.
     * @return true if the column is one this configurer knows.
     */
    @SuppressWarnings("unchecked")
    public boolean configureColumn(TableColumn column)
    {
        if (!(column.getUserData() instanceof LibraryColumn))
        {
            return false;
        }
        switch ((LibraryColumn) column.getUserData())
        {
            case AUTHOR:
            case COMMENT:
            case MOL_FORUMLA:
            case NAME:
            case PULSE_SEQ:
                column.setComparator(TEXT);
                break;
            case CCID:
                column.setComparator(new NumberComparator(-1.0, column.getComparator(), true));
                break;
            case STATUS:
                column.setComparator((left, right) -> compareStatus((SortedSet<SortableHeaderIcon>) left,
                    (SortedSet<SortableHeaderIcon>) right));
                break;
            default:
                break;
        }
        return true;
    }

    private static int compareStatus(SortedSet<SortableHeaderIcon> left, SortedSet<SortableHeaderIcon> right)
    {
        boolean noLeft = left == null || left.isEmpty();
        boolean noRight = right == null || right.isEmpty();
        if (noLeft || noRight)
        {
            return Boolean.compare(!noLeft, !noRight);
        }
        return left.first().compareOrder(right.first());
    }
}
