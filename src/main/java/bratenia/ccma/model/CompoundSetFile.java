/*
 * Turns a compound set into XML through ObjectWriter and reads it back with a Digester rule set
 * that fills a Builder. On writing, a compoundSet root carrying the namespace holds the UUID and
 * name, then either a criteria element with one criterion per search rule or one compound element
 * per key. On reading, Rules maps each element path to a Builder method, and build decides the
 * kind of set from whether a criteria element was seen. readFile logs and returns null whenever
 * convert yields no set.
 */
package bratenia.ccma.model;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.search.Argument;
import bratenia.ccma.search.Criterion;
import bratenia.ccma.search.CriterionRules;
import bratenia.ccma.search.SearchField;
import bratenia.ccma.search.SearchOperation;
import bratenia.ccma.search.SearchOperation.ValueType;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.ParsingAgent;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;

/**
 * Reads and writes one of the user's compound sets as a small XML file: its UUID and name, then either the keys of
 * its compounds (a list set) or its search criteria (a smart set).
 */
final class CompoundSetFile extends ParsingAgent {

	/** The extension of the set files, which lie beside the library's packs. */
	static final String EXTENSION = ".cset";

	/**
	 * The same string is written as the root's xmlns and returned as the rules' namespace, so
	 * files and rules must agree on it.
	 */
	private static final String NAMESPACE = "bratenia:oddjob:compoundset:1";

	/**
	 * Writes the set to the file, replacing it.
	 *
	 * @throws IOException if the file cannot be written
	 */
	void writeFile(CompoundSet set, Path file) throws IOException {
		// Resources close in reverse order, so the writer is closed before the stream it writes
		// to.
		try (OutputStream out = Files.newOutputStream(file); ObjectWriter writer = ObjectWriter.open(out)) {
			write(writer, set);
			writer.flush();
		}
	}

	/**
	 * @return the set the file holds, or null if it cannot be read
	 */
	CompoundSet readFile(Path file) {
		// Null comes both from a failed parse and from a file lacking its UUID or name; the cast
		// below passes null through.
		final Object set = convert(file);
		if (set == null) {
			Log.logObject("ERROR: cannot read the compound set " + file);
		}
		return (CompoundSet) set;
	}

	@Override
	public Object convert(Object in) {
		final Builder builder = new Builder();
		CompoundSet set = null;
		try {
			// build throws IllegalStateException when the UUID or name was never read; that is
			// caught here and the set stays null.
			set = parse(in, builder, new Rules()) ? builder.build() : null;
		} catch (IllegalStateException e) {
			Log.logWithThrowable("ERROR: incomplete compound set", e);
		}
		return set;
	}

	@Override
	public void write(ObjectWriter writer, Object obj) {
		final CompoundSet set = (CompoundSet) obj;
		writer.startElementWithAttributes("compoundSet", ImmutableMap.of("xmlns", NAMESPACE));
		writer.writeElement("uuid", null, set.getUuid().toString());
		writer.writeElement("name", null, set.getName());
		if (set instanceof SmartCompoundSet) {
			final SmartCompoundSet smart = (SmartCompoundSet) set;
			// matchAll is written even when there are no criteria, because its presence is what
			// makes the reader build a smart set again.
			writer.startElementWithAttributes("criteria", ImmutableMap.of("matchAll", smart.isMatchAll()));
			for (Criterion criterion : smart.getCriteria()) {
				final ValueType type = criterion.getArgument().getType();
				// Field and operator go out by lookup name and the value as text formatted by its
				// type; addCriterion parses all three back.
				writer.writeElement("criterion", ImmutableMap.of("field", criterion.getSearchField().getLookupName(),
						"operator", criterion.getOperator().getLookupName(), "type", type.getName()),
						type.formatValue(criterion.getArgument().getValue()));
			}
			writer.endElement("criteria");
		} else {
			// Any set that is not a smart set is treated as a list set.
			for (CompoundKey key : ((ListCompoundSet) set).getKeys()) {
				writer.writeElement("compound", ImmutableMap.of("uuid", key.getUuid(), "serial", key.getSerial(),
						"name", key.getName()), null);
			}
		}
		writer.endElement("compoundSet");
	}

	private static final class Rules extends RuleSetBase {
		@Override
		public void addRuleInstances(Digester digester) {
			digester.addCallMethod("compoundSet/uuid", "setUuid", 0);
			digester.addCallMethod("compoundSet/name", "setName", 0);
			// The call is made at the end of each compound element, with the three attributes
			// collected below as its parameters.
			digester.addCallMethod("compoundSet/compound", "addKey", 3);
			digester.addCallParam("compoundSet/compound", 0, "uuid");
			digester.addCallParam("compoundSet/compound", 1, "serial");
			digester.addCallParam("compoundSet/compound", 2, "name");
			digester.addCallMethod("compoundSet/criteria", "setMatchAll", 1);
			digester.addCallParam("compoundSet/criteria", 0, "matchAll");
			digester.addCallMethod("compoundSet/criteria/criterion", "addCriterion", 4);
			digester.addCallParam("compoundSet/criteria/criterion", 0, "field");
			digester.addCallParam("compoundSet/criteria/criterion", 1, "operator");
			digester.addCallParam("compoundSet/criteria/criterion", 2, "type");
			// With no attribute named, parameter 3 is the element's body text.
			digester.addCallParam("compoundSet/criteria/criterion", 3);
		}

		@Override
		public String getNamespaceURI() {
			return NAMESPACE;
		}
	}

	/** Collects what the rules read; public for the digester. */
	public static final class Builder {
		private UUID uuid;
		private String name;
		private Boolean matchAll;
		/**
		 * The insertion order keeps the file's order of keys, and a key equal to one already held
		 * is not added twice.
		 */
		private final Set<CompoundKey> keys = new LinkedHashSet<>();
		private final List<Criterion> criteria = new ArrayList<>();

		public void setUuid(String text) {
			// The text is trimmed because body text may carry surrounding whitespace; a malformed
			// UUID throws IllegalArgumentException.
			uuid = UUID.fromString(text.trim());
		}

		public void setName(String text) {
			name = text;
		}

		public void addKey(String keyUuid, String serial, String keyName) {
			keys.add(new CompoundKey(UUID.fromString(keyUuid), Long.parseLong(serial), keyName));
		}

		public void setMatchAll(String text) {
			// Boolean.valueOf gives true only for "true" in any case, so any other text reads as
			// false; any value, even false, marks the set as smart.
			matchAll = Boolean.valueOf(text);
		}

		public void addCriterion(String field, String operator, String type, String value) {
			final ValueType valueType = ValueType.parse(type);
			criteria.add(CriterionRules.create(SearchField.parse(field), SearchOperation.parse(operator),
					new Argument(valueType.parseValue(value == null ? "" : value), valueType)));
		}

		CompoundSet build() {
			// For example, a file holding a uuid and a name but no criteria element builds a list
			// set, with no keys if no compound elements were read.
			Preconditions.checkState(uuid != null && name != null, "a compound set needs a UUID and a name");
			return matchAll == null ? new ListCompoundSet(uuid, name, keys)
					: new SmartCompoundSet(uuid, name, criteria, matchAll);
		}
	}
}
