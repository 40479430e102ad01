/*
 * Offers a quick filter that matches files whose compound id, written in decimal, contains the
 * typed text. createFilter accepts only non-blank text that parses as a long and returns null
 * otherwise, so text with letters or spaces yields no matcher.
 */
package bratenia.ccma.app.ui.table.filters;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.app.ui.quickfilter.Filter;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.app.ui.quickfilter.QuickFilter;
import bratenia.utils.StringUtils2;

/**
 * A quick-filter that filters on ccid.
 */
public final class CcidQuickFilter extends QuickFilter {

	private class CcidMatcher extends RowMatcher {

		private CcidMatcher(final String text) {
			super(text);
		}

		@Override
		public boolean matches(final ChosenFile file) {
			final long ccid = file.getCompoundId();
			// A compound id of -1 never matches, whatever the text.
			if (ccid == -1) {
				return false;
			}

			// Substring test on the decimal form: text "42" matches ids 1423 and 942.
			return Long.toString(ccid).toLowerCase().contains(this.getText());
		}

		@Override
		public boolean equals(final Object o) {
			return super.equals(o) && (this.getClass().equals(o.getClass()));
		}

		@Override
		public int hashCode() {
			return super.hashCode() + this.getClass().getName().hashCode();
		}

		@Override // generic accessor; use wisely.
		public boolean matches(final Object o) {
			return matches((ChosenFile) o);
		}
	}

	@Override
	public Filter createFilter(final FilterContext context, final String text) {
		RowMatcher matcher = null;
		if (!StringUtils2.isBlank(text)) {
			try {
				// Parsed only to validate the text; "12a" throws and leaves matcher null.
				Long.parseLong(text);

				// did not get exception; text parses as a long
				matcher = new CcidMatcher(text);

			} catch (NumberFormatException nfe) {
				// ignored.
			}
		}

		return matcher;
	}

	@Override
	public String getName() {
		return UiStrings.cmpTableCCIDHeaderText$;
	}
}
