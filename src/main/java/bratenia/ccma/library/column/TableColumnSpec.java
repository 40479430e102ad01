/*
 * Declares the display properties of one library-table column, from header text and icon to width
 * limits, key and default visibility, and supplies a comparator that orders column specs
 * alphabetically by their header text with units included.
 */
package bratenia.ccma.library.column;

import java.util.Comparator;

/**
 * Describes a column of a library table.
 *
 * @param <S> the type of the table's rows.
 */
public interface TableColumnSpec<S>
{
    //  ---------------------------------------------------------------------
    //  Public API Properties
    //  ---------------------------------------------------------------------

    public String getHeaderText(boolean withUnits);

    public String getIconPath();

    public boolean isResizable();

    public double getMinWidth();

    public double getMaxWidth();

    public double getPrefWidth();

    public String getKey();

    public boolean isVisibleByDefault();

    //  ---------------------------------------------------------------------
    //  Public Static Classes
    //  ---------------------------------------------------------------------

    public static final class HeaderComparator implements Comparator
    {
        /**
         * Uses String.compareTo, so ordering is case-sensitive by character code: "Zoom" sorts
         * before "alpha" because 'Z' (90) is less than 'a' (97).
         */
        public int compareByHeader(final TableColumnSpec o1, final TableColumnSpec o2)
        {
            final String s1 = o1.getHeaderText(true);
            final String s2 = o2.getHeaderText(true);
            return s1.compareTo(s2);
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            // The raw Comparator receives plain Objects, so any element that is not a
            // TableColumnSpec raises ClassCastException here.
            return compareByHeader((TableColumnSpec) o1, (TableColumnSpec) o2);
        }
    }
}
