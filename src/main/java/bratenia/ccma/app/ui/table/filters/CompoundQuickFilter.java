/*
 * Combines several quick filters into one that matches a file when any of them would. The
 * constructor copies a non-empty collection into a set. createFilter then builds a
 * CompoundMatcher, which asks each member filter for its own matcher on the same text and ORs
 * their results. Blank text yields null, as does any member that rejects the text.
 */
package bratenia.ccma.app.ui.table.filters;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.app.ui.quickfilter.Filter;
import bratenia.ccma.app.ui.quickfilter.FilterContext;
import bratenia.ccma.app.ui.quickfilter.QuickFilter;
import bratenia.utils.StringUtils2;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A quick-filter that matches a row if any of its filters does.
 */
public final class CompoundQuickFilter extends QuickFilter {

	// own instances
	private class CompoundMatcher extends RowMatcher {

		// fields
		private final Set<RowMatcher>	matchers;

		private CompoundMatcher(final FilterContext context, final String text) {
			super(text);
			// Children that return null for this text are left out; for text "abc" a name filter
			// adds a matcher, while a ccid filter, which needs a number, adds none.
			this.matchers = Sets.newHashSet();
			for (final QuickFilter filter : CompoundQuickFilter.this.filters) {
				// The cast assumes every member filter returns a RowMatcher or null.
				final RowMatcher matcher = (RowMatcher) filter.createFilter(context, text);
				if (matcher != null) {
					this.matchers.add(matcher);
				}
			}
		}

		@Override
		public boolean matches(final ChosenFile file) {
			for (final RowMatcher matcher : this.matchers) {
				if (matcher.matches(file)) {
					return true;
				}
			}

			// Also reached when no member produced a matcher, so such a compound matches nothing.
			return false;
		}

		@Override
		public boolean equals(final Object o) {
			if (o instanceof CompoundMatcher) {
				final CompoundMatcher that = (CompoundMatcher) o;
				// Equality rests on the child matcher sets alone.
				return this.matchers.equals(that.matchers);
			}

			return false;
		}

		@Override
		public int hashCode() {
			return super.hashCode() + this.matchers.hashCode();
		}

		@Override // generic accessor; use wisely.
		public boolean matches(final Object o) {
			return matches((ChosenFile) o);
		}
	}

	// fields
	private final HashSet<QuickFilter> filters = Sets.newHashSet();

	public CompoundQuickFilter(final Collection<QuickFilter> filters) {
		if ((filters == null) || filters.isEmpty()) {
			throw new IllegalArgumentException("received illegal/null param");
		}
		// Copied into a HashSet, so filters equal to one another are kept once.
		this.filters.addAll(filters);
	}

	@Override
	public Filter createFilter(final FilterContext context, final String text) {
		if (!StringUtils2.isBlank(text)) {
			return new CompoundMatcher(context, text);
		}

		return null;
	}

	@Override
	public String getName() {
		return UiStrings.quickFilterAllQFTypeName$;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof CompoundQuickFilter) {
			final CompoundQuickFilter that = (CompoundQuickFilter) o;
			return this.filters.equals(that.filters);
		}

		return false;
	}

	@Override
	public int hashCode() {
		return this.getClass().getName().hashCode() + this.filters.hashCode();
	}
}
