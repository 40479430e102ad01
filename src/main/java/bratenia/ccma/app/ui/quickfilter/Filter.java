package bratenia.ccma.app.ui.quickfilter;

import com.google.common.base.Preconditions;

/**
 * A filter made by a {@link QuickFilter} from the text of a {@link FilterContext}: it tells which rows of a table
 * stay shown. Two filters of the same text are equal; subclasses add their own kind.
 */
public abstract class Filter
{
    private final String text;

    /**
     * @param text the text the rows are matched against; not null.
     */
    protected Filter(String text)
    {
        Preconditions.checkNotNull(text);
        this.text = text;
    }

    /** @return the text the rows are matched against. */
    public String getText()
    {
        return text;
    }

    /**
     * @param item the data of a row.
     * @return true if the row stays shown.
     */
    public abstract boolean matches(Object item);

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Filter && text.equals(((Filter) o).text);
    }

    @Override
    public int hashCode()
    {
        return text.hashCode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[" + text + "]";
    }
}
