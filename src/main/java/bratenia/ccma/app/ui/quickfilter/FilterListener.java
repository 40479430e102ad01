package bratenia.ccma.app.ui.quickfilter;

/**
 * Told by a {@link FilterContext} whenever its filter may have changed.
 */
@FunctionalInterface
public interface FilterListener
{
    /** Called on the FX thread once the filter context has made its filter again. */
    void filterChanged();
}
