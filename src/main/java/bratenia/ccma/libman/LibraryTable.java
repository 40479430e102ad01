package bratenia.ccma.libman;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.prefs2.LibmanPrefs;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.common.ui.controls.table.sorting.ColumnSortConfigurer;
import bratenia.ccma.library.column.LibraryColumn;
import bratenia.ccma.library.column.TableColumnSpec;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.table.menu.SelectionTableView;

import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.scene.control.TableColumn;

/**
 * The Library Manager's table of compounds: every {@link LibraryColumn}, in the order and widths its preference
 * keeps. It lists the compounds of the compound set shown, or the whole library.
 */
public class LibraryTable extends SelectionTableView
{
    private static final ColumnSortConfigurer SORTING = new ColumnSortConfigurer();

    /** @param host the Library Manager; not null. */
    public LibraryTable(CommandHost host)
    {
        super(host, ImmutableSet.<TableColumnSpec>copyOf(LibraryColumn.values()), LibmanPrefs.COMPOUND_TABLE_COLUMNS);
    }

    /** @param set the compound set whose compounds are listed, or null for the whole library. */
    public void showSet(CompoundSet set)
    {
        setFilterItem(set);
    }

    /** @return the keys of the selected rows, in the table's order. */
    public Set<CompoundKey> getSelectedKeys()
    {
        Set<CompoundKey> keys = new LinkedHashSet<>();
        for (ChosenFile row : getSelectionModel().getSelectedItems())
        {
            if (row != null)
            {
                keys.add(row.getKey());
            }
        }
        return keys;
    }

    @Override
    protected void validateColumn(TableColumn<ChosenFile, ?> column)
    {
        super.validateColumn(column);
        SORTING.configureColumn(column);
    }
}
