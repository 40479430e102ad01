package bratenia.ccma.app.ui.quickfilter;

/**
 * A kind of quick filter, such as by name or by comment: it makes a {@link Filter} from the text that the user types
 * into a {@link FilterContext}.
 */
public abstract class QuickFilter
{
    /**
     * @param context the field the text was typed into.
     * @param text the text, trimmed.
     * @return the filter for the text, or null if the text filters nothing by this kind.
     */
    public abstract Filter createFilter(FilterContext context, String text);

    /** @return the name of this kind of filter, which the user chooses it by. */
    public abstract String getName();

    /**
     * @param context the field the filter is chosen in.
     * @return what the user may type for this kind of filter, or an empty string.
     */
    public String describe(FilterContext context)
    {
        return "";
    }

    /**
     * @param text the text typed.
     * @return true if the text is a location that this kind filters by; the field then uses this kind whichever kind
     *     the user chose.
     */
    public boolean isLocationText(String text)
    {
        return false;
    }
}
