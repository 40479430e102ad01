/*
 * Assigns a sort comparator to a table column according to the CompTableColumn value stored as its
 * user data, and hands any other column to the superclass. The two concentration columns get a
 * NumberComparator built from CompTable.UNKNOWN_VALUE and the column's existing comparator. The
 * color, set-size and integer-sign comparators cover the remaining recognized ids.
 */
package bratenia.ccma.h.a.a.comparators;

import bratenia.ccma.common.ui.controls.table.sorting.ColumnSortConfigurer;
import bratenia.ccma.common.ui.controls.table.sorting.NumberComparator;
import bratenia.ccma.h.comptable.columns.CompTableColumn;
import bratenia.ccma.profiler.table.CompTable;

import javafx.scene.control.TableColumn;

/**
 * Initializes comparators for columns based on the column's id type.
 */
public final class ColumnComparators extends ColumnSortConfigurer {
    @Override
    public boolean configureColumn(TableColumn column) {
        // instanceof is false for null, so a column with no user data also takes the superclass
        // path.
        CompTableColumn id = column.getUserData() instanceof CompTableColumn
                ? (CompTableColumn) column.getUserData() : null;
        if (id == null) {
            return super.configureColumn(column);
        }
        switch (id) {
            case CONCENTRATION: {
                // The column's current comparator is read before it is replaced, so the new
                // NumberComparator wraps the old one.
                column.setComparator(new NumberComparator(CompTable.UNKNOWN_VALUE, column.getComparator(), true));
                break;
            }
            case MAXIMUM_CONC: {
                column.setComparator(new NumberComparator(CompTable.UNKNOWN_VALUE, column.getComparator(), true));
                break;
            }
            case COLOR:
                column.setComparator(new ColorComparator());
                break;
            case AUTOFIT:
            case MATCHED:
                column.setComparator(new SetSizeComparator());
                break;
            case TRANSFORMED:
                column.setComparator(new IntegerSignComparator());
                break;
            // Other ids keep whatever comparator the column already had, yet the method still
            // reports the column as configured.
            default:
                break;
        }

        return true;
    }
}
