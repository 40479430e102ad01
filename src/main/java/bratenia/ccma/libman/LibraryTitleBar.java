package bratenia.ccma.libman;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.table.menu.SelectionTableView;
import bratenia.ccma.table.menu.TableTitleBar;

/**
 * The bar above the Library Manager's table: the count of matching compounds and the quick filter.
 */
public final class LibraryTitleBar extends TableTitleBar
{
    /**
     * @param host the Library Manager.
     * @param table the table the bar reports on.
     */
    public LibraryTitleBar(CommandHost host, SelectionTableView table)
    {
        super(host, table);
    }

    @Override
    protected FilterContext createFilterField(CommandHost host)
    {
        // The base class calls this to build the bar's filter field; the Library Manager's field
        // is built without the host.
        return new LibraryFilterField();
    }
}
