/*
 * Lists the operators a search criterion can apply, each tied to a stored lookup name and display
 * text. Every constant's evaluate passes its inputs to a matching static OperatorEvaluator method,
 * so each constant only chooses which test to run. parse maps stored names back to constants in
 * the same way SearchField.parse does. getStore returns a static store override, or the
 * ChangeManager store when none is set. The nested ValueType pairs each kind of argument with a
 * text format, so values can be written out by formatValue and read back by parseValue.
 */
package bratenia.ccma.search;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.compound2.FitStyle;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.status.TextProvider;
import bratenia.utils.range.DoubleRange;
import bratenia.utils.range.LongRange;

import java.util.EnumSet;
import java.util.UUID;

/**
 * The list of possible operations that may be performed in a given
 * search criterion. Each operation may be applicable to only a particular
 * set of fields.
 */
public enum SearchOperation implements TextProvider {

	CONTAINS("contains", UiStrings.searchOpContains$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.contains(cacheSet, cmp, field, arg);
		}
	},
	DOES_NOT_CONTAIN("does_not_contain", UiStrings.searchOpDoesNotContain$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.doesNotContain(cacheSet, cmp, field, arg);
		}
	},
	IS("is", UiStrings.searchOpIs$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isEqual(cacheSet, cmp, field, arg);
		}
	},
	IS_NOT("is_not", UiStrings.searchOpIsNot$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			// Defined as the negation of isEqual, so for the same inputs exactly one of IS and
			// IS_NOT is true.
			return !OperatorEvaluator.isEqual(cacheSet, cmp, field, arg);
		}
	},
	STARTS_WITH("starts_with", UiStrings.searchOpStartsWith$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.startsWith(cacheSet, cmp, field, arg);
		}
	},
	ENDS_WITH("ends_with", UiStrings.searchOpEndsWith$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.endsWith(cacheSet, cmp, field, arg);
		}
	},
	IS_UNSPECIFIED("is_unspecified", UiStrings.searchOpIsUnspecified$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isUnspecified(cacheSet, cmp, field, arg);
		}
	},
	IS_GREATER_THAN("is_greater_than", UiStrings.searchOpIsGreaterThan$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isGreaterThan(cacheSet, cmp, field, arg);
		}
	},
	IS_LESS_THAN("is_less_than", UiStrings.searchOpIsLessThan$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isLessThan(cacheSet, cmp, field, arg);
		}
	},
	IS_AFTER("is_after", UiStrings.searchOpIsAfter$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isAfter(cacheSet, cmp, field, arg);
		}
	},
	IS_BEFORE("is_before", UiStrings.searchOpIsBefore$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isBefore(cacheSet, cmp, field, arg);
		}
	},
	CONTAINS_RANGE("contains_range", UiStrings.searchOpContainsRange$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.containsRange(cacheSet, cmp, field, arg);
		}
	},
	DOES_NOT_CONTAIN_RANGE("does_not_contain_range", UiStrings.searchOpDoesNotContainRange$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.doesNotContainRange(cacheSet, cmp, field, arg);
		}
	},
	IN_RANGE("in_range", UiStrings.searchOpInRange$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isInRange(cacheSet, cmp, field, arg);
		}
	},
	IS_KNOWN("is_known", UiStrings.searchOpIsKnown$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isKnown(cacheSet, cmp, field, arg);
		}
	},
	IS_UNKNOWN("is_unknown", UiStrings.searchOpIsUnknown$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isUnknown(cacheSet, cmp, field, arg);
		}
	},
	IN_COMPOUND_SET("in_comp_set", UiStrings.searchOpInCompoundSet$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			// The context is checked only by this assertion, which runs only when assertions are
			// enabled (-ea). The evaluator below receives just the compound, the field and the
			// argument, whereas NOT_IN_COMPOUND_SET also passes the context.
			assert cacheSet != null;
			return OperatorEvaluator.isInCompoundSet(cmp, field, arg);
		}
	},
	NOT_IN_COMPOUND_SET("not_in_comp_set", UiStrings.searchOpNotInCompoundSet$) {
		@Override
		boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg) {
			return OperatorEvaluator.isNotInCompoundSet(cacheSet, cmp, field, arg);
		}
	};

	private SearchOperation(String n, String t) {
		lookupName = n;
		headerText = t;
	}

	private String lookupName;
	private String headerText;
	
	/**
	 * Shared by all constants and null at start. While it stays null, getStore falls back to
	 * ChangeManager.
	 */
	private static CompoundSetStore defaultStore = null;

	/**
	 * The same rule as SearchField.parse applies: the trimmed text must equal a lookupName
	 * exactly. For example, "in_comp_set" gives IN_COMPOUND_SET, and "IN_COMPOUND_SET" throws
	 * IllegalArgumentException.
	 */
	public static SearchOperation parse(String text) {

		SearchOperation foundMatch = null;

		// TODO: lookup table/map would be more efficient
		for (SearchOperation op : EnumSet.allOf(SearchOperation.class)) {
			if (text.trim().equals(op.lookupName)) {
				foundMatch = op;
				break;
			}
		}

		if (foundMatch == null) {
			throw new IllegalArgumentException("Could not parse string to operation: " + text);
		}

		return foundMatch;
	}
	
	// Falls back to the shared store unless one has been set
	static CompoundSetStore getStore() {
	   // The null test runs on every call, so the ChangeManager store is looked up afresh each
	   // time no override is set.
	   return defaultStore == null ? ChangeManager.getStore() : defaultStore;
	}

	public String getLookupName() {
		return lookupName;
	}
	
	@Override
   public String getText() {
		return headerText;
	}

	/**
	 * Applies the given criterion's operation to the given compound
	 * and the given argument, returning true if the evaluation is true.
	 */
	abstract boolean evaluate(Context cacheSet, ChosenFile cmp, SearchField field, Argument arg);

	/**
	 * Each constant pairs parseValue, which turns stored text into an object, with formatValue,
	 * which turns that object back into text. The object classes are fixed by the casts: String
	 * for STRING and EMPTY, Long for LONG and DATE, Double for DOUBLE, LongRange for LONG_RANGE
	 * and DATE_RANGE, DoubleRange for DOUBLE_RANGE, UUID for COMPOUND_SET and FitStyle for
	 * FITSTYLE. Passing any other class to formatValue throws ClassCastException.
	 */
	public static enum ValueType {
		STRING("string") {
			
			@Override
			public String formatValue(Object o) {
				return (String) o;
			}

			// Surrounding whitespace is removed, so " abc " is stored as "abc". The EMPTY type
			// keeps its input unchanged.
			@Override
			public Object parseValue(String input) {
				// TODO: lexical trim (may be considered validation)
				return input.trim();
			}
		},
		
		LONG("long") {
			@Override
			public String formatValue(Object o) {
				// The cast unboxes a Long. This is why SearchField.CLUSTERS widens its int count
				// before returning it.
				return Long.toString((Long) o);
			}
			
			@Override
			public Object parseValue(String input) {
				// TODO: parse errors should be distinct or documented
				return ValueParser.parseLong(input);
			}
		},
		DOUBLE("double") {
			@Override
			public String formatValue(Object o) {
				return Double.toString((Double) o);
			}
			@Override
			public Object parseValue(String input) {
				// TODO: parse errors should be distinct or documented
				return ValueParser.parseDouble(input);
			}
		},
		
		/**
		 * Dates are handled as plain long numbers, with the same format and parse steps as LONG.
		 */
		DATE("date") {
			@Override
			public String formatValue(Object o) {
				return Long.toString((Long) o);
			}
			
			@Override
			public Object parseValue(String input) {
				return ValueParser.parseLong(input);
			}
		},
		DATE_RANGE("date_range") {
			@Override
			public String formatValue(Object o) {
				// Date ranges are held as LongRange, the same class as LONG_RANGE. Passing this to
				// parseRange lets ValueParser know which range type is wanted.
				return ValueParser.formatRange((LongRange) o);
			}
			
			@Override
			public Object parseValue(String input) {
				// TODO: parse errors should be distinct or documented
				return ValueParser.parseRange(input, this);
			}
		},
		LONG_RANGE("long_range") {
			@Override
			public String formatValue(Object o) {
				return ValueParser.formatRange((LongRange) o);
			}

			@Override
			public Object parseValue(String input) {
				// TODO: parse errors should be distinct or documented
				return ValueParser.parseRange(input, this);
			}
		},
		DOUBLE_RANGE("double_range") {
			@Override
			public String formatValue(Object o) {
				return ValueParser.formatRange((DoubleRange) o);
			}

			@Override
			public Object parseValue(String input) {
				// TODO: parse errors should be distinct or documented
				return ValueParser.parseRange(input, this);
			}
		},
		COMPOUND("compound") {
			@Override
			public String formatValue(Object o) {
				// Both directions throw, so a criterion on SearchField.COMPOUND cannot be written
				// out or read back through this type.
				throw new UnsupportedOperationException("compound type does not require persistence");
			}

			@Override
			public Object parseValue(String input) {
				throw new UnsupportedOperationException("compound type does not require persistence");
			}
		},
		COMPOUND_SET("compound_set") {
			@Override
			public String formatValue(Object o) {
				// Written with UUID.toString and read back by ValueParser.parseUuid.
				return ((UUID) o).toString();
			}

			@Override
			public Object parseValue(String input) {
				// TODO: parse errors should be distinct or documented
				return ValueParser.parseUuid(input);
			}
		},
		FITSTYLE("fitstyle") {
			@Override
			public String formatValue(Object o) {
				// A fit style is written by its getName and read back through FitStyle.fromName,
				// so reading it back works only while these two agree on the name.
				return ((FitStyle)o).getName();
			}

			@Override
			public Object parseValue(String input) {
				// fromName returns null for an unrecognised name, and that null becomes an
				// IllegalArgumentException with no message.
				FitStyle fs = FitStyle.fromName(input);
				//should throw an exception upon failure and have call throw parsing exception
				// TODO: parse errors should be distinct or documented
				if (fs == null) {throw new IllegalArgumentException();}
				return fs;
			}
		},
		/**
		 * Passes text through both ways without trimming, unlike STRING.
		 */
		EMPTY("empty") {
			@Override
			public String formatValue(Object o) {
				return (String) o;
			}

			@Override
			public Object parseValue(String input) {
				return input;
			}
		};

		private ValueType(String s) {
			this.name = s;
		}

		private String name;

		/**
		 * Matches the trimmed text against the lowercase name field, not the constant names. For
		 * example, "double_range" gives DOUBLE_RANGE, and "DOUBLE" throws
		 * IllegalArgumentException.
		 */
		public static ValueType parse(String text) {

			ValueType foundMatch = null;

			// TODO: lookup table/map would be more efficient
			for (ValueType type : EnumSet.allOf(ValueType.class)) {
				if (text.trim().equals(type.name)) {
					foundMatch = type;
					break;
				}
			}

			if (foundMatch == null) {
				throw new IllegalArgumentException("Could not parse string to type: " + text);
			}

			return foundMatch;
		}

		public String getName() {
			return name;
		}

		public abstract Object parseValue(String persisted);

		public abstract String formatValue(Object parsed);
	}
}
