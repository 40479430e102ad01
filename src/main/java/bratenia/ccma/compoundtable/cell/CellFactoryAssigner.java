/*
 * Chooses how each compound-table column renders its values. A column tagged with a library column
 * constant in its user data gets a cell factory that builds the matching cell class for every cell
 * it creates. Callers read the boolean result to learn whether the column was recognized. Columns
 * with other user data, or none, are left untouched.
 */
package bratenia.ccma.compoundtable.cell;

import bratenia.ccma.library.column.LibraryColumn;

import javafx.scene.control.TableColumn;

/**
 * Assigns a cell factory to a table column.
 */
public class CellFactoryAssigner {

    public void reset() {

    }

    /**
     * Installs a cell factory for the given column.
     * 
     * @param column : assumed not null
     * @return true when the column's user data is a library column
     */
    public boolean installCellFactory(TableColumn column) {

        // User data that is null or not a LibraryColumn yields null here, so the column is
        // rejected before any factory is set.
        LibraryColumn libraryColumn = (column.getUserData() instanceof LibraryColumn) ? (LibraryColumn) column.getUserData() : null;
        if (libraryColumn == null) {
            return false;
        }

        // Each factory lambda builds a fresh cell per request, because the table asks for cells
        // repeatedly and cells such as ClustersCell and MagnetFreqCell hold their own per-cell
        // objects.
        switch (libraryColumn) {
        case AUTHOR:
            column.setCellFactory((tableColumn) -> new PlainTextCell());
            break;
        case CCID:
            column.setCellFactory((tableColumn) -> new CcidCell());
            break;
        case CLUSTERS:
            column.setCellFactory((tableColumn) -> new IntegerCell());
            break;
        case COMMENT:
            column.setCellFactory((tableColumn) -> new CommentCell());
            break;
        case MAGNET_FREQ:
            column.setCellFactory((tableColumn) -> new MagnetFreqCell());
            break;
        case MODIFIED:
            column.setCellFactory((tableColumn) -> new DateCell());
            break;
        case MOL_FORUMLA:
            column.setCellFactory((tableColumn) -> new MolFormulaCell());
            break;
        case MOL_WEIGHT:
            column.setCellFactory((tableColumn) -> new MolWeightCell());
            break;
        case NAME:
            column.setCellFactory((tableColumn) -> new NameCell());
            break;
        case PULSE_SEQ:
            column.setCellFactory((tableColumn) -> new PulseSeqCell());
            break;
        // STATUS columns show icon sets through ClustersCell, while CLUSTERS columns above show a
        // plain integer.
        case STATUS:
            column.setCellFactory((tableColumn) -> new ClustersCell());
            break;
        case FIT_STYLE:
            column.setCellFactory((tableColumn) -> new FitStyleCell());
            break;
        case UUID:
            column.setCellFactory((tableColumn) -> new UuidCell());
            break;
        case VALID_PH:
            column.setCellFactory((tableColumn) -> new PhRangeCell());
            break;
        // A library column with no case here keeps its existing factory, yet the method still
        // returns true.
        default:
            break;
        }
        return true;
    }

}
