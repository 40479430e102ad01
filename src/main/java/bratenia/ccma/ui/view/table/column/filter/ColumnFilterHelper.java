package bratenia.ccma.ui.view.table.column.filter;

import bratenia.ccma.core.model.info.CompoundDatabase;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.SortableHeaderIcon;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.status.IconLabel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSortedSet;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Gives the columns of a library table the values they show: for each {@link LibraryColumn}, the matching value of
 * the row's {@link ChosenFile}. The formula and molecular weight columns show those of the card of the row's CCID in
 * {@link CompoundDatabase}. The status column shows an error for a row whose compound is not in the library.
 */
public class ColumnFilterHelper
{
    private final TableView table;

    /** @param table the table whose columns are set up; not null. */
    public ColumnFilterHelper(TableView table)
    {
        Preconditions.checkNotNull(table);
        this.table = table;
    }

    /**
     * Gives a column of the table the values of its {@link LibraryColumn}; other columns are left as they are.
     *
     * @param column the column; not null.
     * @return true if the column is a library column.
     */
    @SuppressWarnings("unchecked")
    public boolean validateColumn(TableColumn column)
    {
        if (!(column.getUserData() instanceof LibraryColumn))
        {
            return false;
        }
        LibraryColumn spec = (LibraryColumn) column.getUserData();
        column.setCellValueFactory(features -> {
            TableColumn.CellDataFeatures data = (TableColumn.CellDataFeatures) features;
            Object row = data.getValue();
            return new ReadOnlyObjectWrapper<>(row == null ? null : valueOf(spec, (ChosenFile) row));
        });
        return true;
    }

    /** Nothing to release: the value factories hold no listener. */
    public void reset()
    {
    }

    /**
     * @param spec the column.
     * @param row the row.
     * @return the value the column shows for the row.
     */
    public static Object valueOf(LibraryColumn spec, ChosenFile row)
    {
        switch (spec)
        {
            case AUTHOR:
                return row.getAuthor();
            case CCID:
                return row.getCompoundId();
            case CLUSTERS:
                return row.getClusterCount();
            case COMMENT:
                return row.getComment();
            case MAGNET_FREQ:
                return row.getMagnetFrequency();
            case MODIFIED:
                return row.getDateModified();
            case MOL_FORUMLA:
                return CompoundDatabase.lookup(row.getCompoundId()).getMolecularFormula();
            case MOL_WEIGHT:
                return CompoundDatabase.lookup(row.getCompoundId()).getMolecularWeight();
            case NAME:
                return row.getName();
            case PULSE_SEQ:
                return row.getPulseSequence();
            case STATUS:
                return statusOf(row);
            case FIT_STYLE:
                return row.getFitStyle();
            case UUID:
                return row.getUuid();
            case VALID_PH:
                return row.getOptimalPh();
            default:
                throw new IllegalArgumentException(spec.name());
        }
    }

    private static ImmutableSortedSet<SortableHeaderIcon> statusOf(ChosenFile row)
    {
        if (ChangeManager.getInfoSource().contains(row.getKey()))
        {
            return ImmutableSortedSet.of();
        }
        IconLabel.StatusMessage message = new IconLabel.StatusMessage(
            UiStrings.printf(UiStrings.cmpTableNotInLibraryStatusText$, row.getName()), IconLabel.Status.ERR);
        return ImmutableSortedSet.of(new SortableHeaderIcon(message, 0, null));
    }
}
