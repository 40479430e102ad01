/*
 * Lists the compound properties that a search criterion can test. Each constant carries three
 * things: the lookup name used when criteria are stored as text, the header text shown to the
 * user, and the SearchOperation.ValueType that parses and formats argument values for that field.
 * Each constant also overrides extractValue to read its value from a ChosenFile row, or from the
 * row's Context for molecular data. parse turns a stored lookup name back into its constant.
 */
package bratenia.ccma.search;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.chemistry.MolecularWeight;
import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.model.ChosenFile;
import bratenia.ccma.search.SearchOperation.ValueType;
import bratenia.ccma.status.TextProvider;

import java.util.EnumSet;

/**
 * The list of possible fields to which a search criterion may apply.
 * Each "field" represents a particular property of a compound set or
 * compound that an operator can be used against.
 */
public enum SearchField implements TextProvider {

	NAME("name", UiStrings.cmpTableNameColumnHeaderText$, ValueType.STRING) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getName();
		}
	},
	/**
	 * Declared as DOUBLE_RANGE, so arguments for this field are parsed and formatted as
	 * DoubleRange values rather than single doubles.
	 */
	OPTIMAL_PH("optimal_ph", UiStrings.cmpTableValidPHHeaderText$, ValueType.DOUBLE_RANGE) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getOptimalPh();
		}
	},
	AUTHOR("author", UiStrings.cmpTableAuthorHeaderText$, ValueType.STRING) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getAuthor();
		}
	},
	COMMENT("comment", UiStrings.cmpTableCommentHeaderText$, ValueType.STRING) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getComment();
		}
	},
	PULSE_SEQ("pulse_sequence", UiStrings.cmpTablePulseSeqHeaderText$, ValueType.STRING) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getPulseSequence();
		}
	},
	/**
	 * parse matches the lookup name "date_modified", not the constant name, so renaming this
	 * constant leaves stored criteria readable, but changing the string does not.
	 */
	VERSION("date_modified", UiStrings.cmpTableModifiedHeaderText$, ValueType.DATE) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getDateModified();
		}
	},
	CCID("compound_id", UiStrings.cmpTableCCIDHeaderText$, ValueType.LONG) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getCompoundId();
		}
	},
	CLUSTERS("clusters", UiStrings.cmpTableClustersHeaderText$, ValueType.LONG) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			// The cast widens the count to long so that it boxes as a Long. LONG.formatValue casts
			// its argument to Long, and an Integer would fail that cast.
			return (long) row.getClusterCount();
		}
	},
	FIT_STYLE("fit_style", UiStrings.cmpTableFitStyleHeaderText$, ValueType.FITSTYLE) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getFitStyle();
		}
	},
	COMPOUND("compound", UiStrings.searchFieldCompound$, ValueType.COMPOUND) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			// Returns the whole row rather than one property. Its ValueType, COMPOUND, throws on
			// both format and parse, so arguments for this field cannot be turned into or read
			// from text.
			return row;
		}
	},
	MAGNET_FREQ("magnet_freq", UiStrings.cmpTableMagnetFreqHeaderText$, ValueType.DOUBLE) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			return row.getMagnetFrequency();
		}
	},
	MOLECULAR_WEIGHT("molecular_weight", UiStrings.cmpTableMolWeightHeaderText$, ValueType.DOUBLE) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			MolecularWeight weight = metadata.getMolecularWeight();
			// An unknown weight becomes Double.NaN, so the field always yields a Double, as its
			// DOUBLE type expects.
			return weight.isUnknown() ? Double.NaN : weight.getValue();
		}
	},
	MOLECULAR_FORMULA("molecular_formula", UiStrings.cmpTableMolFormulaHeaderText$, ValueType.STRING) {
		@Override
		Object extractValue(Context metadata, ChosenFile row) {
			// When the row has the shared EMPTY context, this returns an empty string and does not
			// ask that context for a formula.
			return metadata == Context.EMPTY ? "" : metadata.getMolecularFormula();
		}
	};
	
	private SearchField(String n, String t, ValueType vt) {
		lookupName = n;
		headerText = t;
		valueType = vt;
	}

	private String lookupName;
	private String headerText;
	private ValueType valueType;

	/**
	 * The input is trimmed and then compared exactly, including case, with each lookupName. For
	 * example, " author " gives AUTHOR, while "Author" or "AUTHOR" throws
	 * IllegalArgumentException. A null text throws NullPointerException at trim.
	 */
	public static SearchField parse(String text) {

		SearchField foundMatch = null;

		// TODO: lookup table/map would be more efficient
		for (SearchField field : EnumSet.allOf(SearchField.class)) {
			if (text.trim().equals(field.lookupName)) {
				foundMatch = field;
				break;
			}
		}

		if (foundMatch == null) {
			throw new IllegalArgumentException("Could not parse string to field: " + text);
		}

		return foundMatch;
	}

	public String getLookupName() {
		return lookupName;
	}

	@Override
   public String getText() {
		return headerText;
	}

	public ValueType getValueType() {
		return valueType;
	}

	/**
	 * Get the value for the field from the given context and compound, using
	 * whatever logic is most suitable for this particular property.
	 */
	abstract Object extractValue(Context metadata, ChosenFile row);
	
}
