/*
 * Gives CompoundQuickFilterField one fixed list of filters, shared by every field. The list holds
 * a filter that combines name, comment and CCID, followed by each of those three on its own.
 */
package bratenia.ccma.libman;

import bratenia.ccma.app.ui.quickfilter.QuickFilter;
import bratenia.ccma.app.ui.table.filters.CcidQuickFilter;
import bratenia.ccma.app.ui.table.filters.CommentQuickFilter;
import bratenia.ccma.app.ui.table.filters.CompoundQuickFilter;
import bratenia.ccma.app.ui.table.filters.CompoundQuickFilterField;
import bratenia.ccma.app.ui.table.filters.NameQuickFilter;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The Library Manager's quick filter: by all of name, comment and CCID (the default), or by one of them.
 */
public final class LibraryFilterField extends CompoundQuickFilterField
{
    private static final List<QuickFilter> FILTER_TYPES;

    static
    {
        List<QuickFilter> kinds = ImmutableList.of(new NameQuickFilter(), new CommentQuickFilter(),
            new CcidQuickFilter());
        // The same three filter instances go both inside the combined filter and after it. The
        // combined filter comes first, which makes it the default. The immutable list is built
        // once, when the class is initialized.
        FILTER_TYPES = ImmutableList.<QuickFilter>builder().add(new CompoundQuickFilter(kinds)).addAll(kinds).build();
    }

    public LibraryFilterField()
    {
        setPrefColumnCount(18);
    }

    @Override
    protected List getFilterTypes()
    {
        return FILTER_TYPES;
    }
}
