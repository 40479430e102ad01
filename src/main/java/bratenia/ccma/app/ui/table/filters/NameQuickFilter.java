/*
 * Offers a case-insensitive quick filter on file names: createFilter turns non-blank text into a
 * NameMatcher and returns null for blank text.
 */
package bratenia.ccma.app.ui.table.filters;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.app.ui.quickfilter.Filter;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.app.ui.quickfilter.QuickFilter;
import bratenia.utils.StringUtils2;

/**
 * A quick-filter that filters on names (case-insensitive).
 */
public final class NameQuickFilter extends QuickFilter {

	// own instances
	private class NameMatcher extends RowMatcher {

		private NameMatcher(final String text) {
			super(text);
		}

		@Override
		public boolean matches(final ChosenFile file) {
			// Spaces at either end of the file name are trimmed before the case-insensitive
			// substring test, so "report" matches " Report.txt ".
			return StringUtils2.containsIgnoreCase(file.getName().trim(), this.getText());
		}

		@Override
		public boolean equals(final Object o) {
			// Equal only to matchers of the same class that the inherited check also accepts.
			return super.equals(o) && (this.getClass().equals(o.getClass()));
		}

		@Override
		public int hashCode() {
			return super.hashCode() + this.getClass().getName().hashCode();
		}

		@Override // generic accessor; use wisely.
		public boolean matches(final Object o) {
			// Casts, so any object that is not a ChosenFile throws ClassCastException.
			return matches((ChosenFile) o);
		}
	}

	@Override
	public Filter createFilter(final FilterContext context, final String text) {
		if (!StringUtils2.isBlank(text)) {
			return new NameMatcher(text);
		}

		return null;
	}

	@Override
	public String getName() {
		return UiStrings.cmpTableNameColumnHeaderText$;
	}
}
