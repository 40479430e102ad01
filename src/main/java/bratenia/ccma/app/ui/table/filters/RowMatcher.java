package bratenia.ccma.app.ui.table.filters;

import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.app.ui.quickfilter.Filter;

/**
 * Base class for row-matchers.
 *
 * @param <T> the type of the rows matched.
 */
public abstract class RowMatcher<T> extends Filter {

	/**
	 * Create an instance that searches for text.
	 * @param text a non-null String to match rows against.
	 */
	public RowMatcher(final String text) {
		super(text);
	}

	/**
	 * Query if a row in a table should be visible, given a ChosenFile record of that row's data.
	 * @param file a non-null ChosenFile.
	 * @return whether the row is a match.
	 */
	public abstract boolean matches(ChosenFile file);

	@Override // generic accessor; use wisely.
	public boolean matches(final Object o) {
		return matches((ChosenFile) o);
	}
}
