package bratenia.ccma.application.prefs;

import bratenia.ccma.application.prefs2.ImportDefaults;
import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * This class contains the factory APIs for creating / manipulating the
 * preferences and defaults. In particular, this class groups preferences into
 * collections, and builds up a list of the defaults. This class is the single
 * source of truth for which preferences are actually defined, and for their
 * default values.
 */
final class PrefDefaults {

	/** The List of classes that define static constants and defaults for all the preferences. */
	public static final Collection prefClasses = Collections.unmodifiableList(Arrays.asList(new Class[] { //
			ImportDefaults.class, //
			bratenia.ccma.application.prefs2.CustomizerPrefs.class,
			bratenia.ccma.application.prefs2.LibmanPrefs.class,
			bratenia.ccma.application.prefs2.LicmanPrefs.class, //
			bratenia.ccma.application.prefs.groups.MiscPrefs.class, //
			bratenia.ccma.application.prefs2.PlatformPrefs.class, //
			bratenia.ccma.application.prefs.groups.ExtraPrefs.class, //
			bratenia.ccma.application.prefs.groups.OtherPrefs.class, //
			bratenia.ccma.application.prefs.groups.AdditionalPrefs.class }));

	/** Singleton instance of defaults. */
	private static final SortedMap defaultMap = Collections.unmodifiableSortedMap(buildDefaults());

	private PrefDefaults() {
	}

	/**
	 * Returns a sorted map of the default values for every preference that is
	 * defined by any of the classes on %prefClasses%.
	 * 
	 * @return [Map<String, Object>] A Map of the choosable default <br/>
	 *         <br/>
	 */
	static final SortedMap defaults() {
		return defaultMap;
	}

	// ----- Parsing Property Values ------------------------------------------

	/**
	 * Converts a proposed property value in string format, and the property's
	 * name, into an instance of correct Class for that property (as defined by
	 * its default value, which itself is defined in the source code).
	 *
	 * @param name
	 *            [String] The name of the property whose value is to be looked
	 *            up <br/>
	 * @param value
	 *            [String] The proposed value for the property, in String form
	 *            <br/>
	 * @return[Object] If the value corresponding to the key can be converted to
	 *                 the default type for that property (i.e. if the value is
	 *                 a legitimate value for that property), the return value
	 *                 will be an instance of that legal value. Otherwise this
	 *                 method will return null. <br/>
	 *                 <br/>
	 * 
	 * @rationale PLEASE NOTE that this method can return a valid object, or'
	 *            'bad news,' in the form of a NULL.
	 */
	static final Object parseValue(String name, String value) {

		Object result = null;
		if (isPreference(name)) {
			if (value != null) {
				var requiredType = typeOf(name);
				try {
					if (requiredType.equals(Boolean.class)) {
						result = Boolean.valueOf(value);
					} else if (requiredType.equals(Integer.class)) {
						result = Integer.valueOf(value);
					} else if (requiredType.equals(Long.class)) {
						result = Long.valueOf(value);
					} else if (requiredType.equals(Float.class)) {
						result = Float.valueOf(value);
					} else if (requiredType.equals(Double.class)) {
						result = Double.valueOf(value);
					} else if (requiredType.equals(String.class)) {
						result = value;
					} else {
						throw new IllegalStateException("This should never happen!");
					}
				} catch (NumberFormatException ex) {
					Log.logObject("WARNING: couldn't convert '" + value + "' into instance of " + requiredType
							+ " (preference '" + name + "')");
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the Class of instance expected by a particular preference.
	 *
	 * @param prefName
	 *            [String] The name of the Preference to query<br/>
	 * @return [Class] The Java class of the preference's default value
	 *         (String if the default is neither a Boolean nor a Number type).
	 *         <br/>
	 * @throws IllegalArgumentException
	 *             if the preference is not defined
	 */
	static final Class typeOf(String prefName) {
		if (isPreference(prefName)) {
			Class result = String.class;

			if (prefName != null) {
				Object def = defaultMap.get(prefName);
				if (def == null) {
					def = "";
				}
				if (def instanceof Boolean) {
					result = Boolean.class;
				} else if (def instanceof Integer) {
					result = Integer.class;
				} else if (def instanceof Long) {
					result = Long.class;
				} else if (def instanceof Float) {
					result = Float.class;
				} else if (def instanceof Double) {
					result = Double.class;
				} else { // it's a String
					result = String.class;
				}
			}
			return result;
		} else {
			throw new IllegalArgumentException("Unrecognized preference: " + prefName);
		}
	}

	public static boolean isPreference(String prefName) {
		boolean result = false;
		if (!StringUtils2.isBlank(prefName)) {
			result = defaultMap.containsKey(prefName);
		}
		return result;
	}

	// ----- Setup Defaults for all known Preferences ------------------

	private static SortedMap buildDefaults() {

		@SuppressWarnings("unchecked")
		SortedMap result = Maps.newTreeMap();

		// we're going to iterate through each and every static constant
		// defined by the public classes in %prefClasses%. we have to do
		// this in two passes. this first pass is to get all the names
		// of every public property string-field (names that don't start
		// with DEFAULT_). at the same time, we will ALSO fetch the default
		// value for each property.
		for (Class prefsClass : (Collection<Class>) prefClasses) {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map stringFields = Maps.newHashMap();
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map defaultFields = Maps.newHashMap();

			// 1. determine the list of (a) public static final property
			// constants, and (b) public static final default constants
			var fields = Arrays.asList(prefsClass.getFields());
			for (var i = fields.iterator(); i.hasNext();) {
				Field field = i.next();

				// make sure to get only the public static final Strings and DEFAULT_ fields

				var fieldName = field.getName();
				var fieldType = field.getType();
				var modifiers = field.getModifiers();
				var isOK = (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)
						&& Modifier.isFinal(modifiers));
				if (isOK) {
					// if it starts with 'DEFAULT_', then it's
					// the default, so save it separately
					if (fieldName.startsWith("DEFAULT_")) {
						var defaultValue = defaultValue(field);
						assert (defaultValue != null);
						defaultFields.put(fieldName, defaultValue);
					} else {

						// it's got to be an property name, which MUST have a String value

						try {
							if (fieldType.equals(String.class)) {
								var propName = (String) field.get(null);
								stringFields.put(fieldName, propName);
							}
						} catch (IllegalAccessException ex) {
							Log.logObject("Error building property defaults: " + ex);
						}
					}
				}
			}

			// now, process the list of property names, and look up the default value for each one

			for (var key : (Set<String>) stringFields.keySet()) {
				var prefName = (String) stringFields.get(key);
				Object defaultValue = defaultFields.get("DEFAULT_" + key);

				if (result.containsKey(prefName)) {
					Log.logObject("duplicate pref property encountered: " + prefName);
					throw new UnsupportedOperationException("duplicate pref property encountered: " + prefName);
				}

				if (defaultValue == null) {
					Log.logObject("pref is missing its default: " + key);
					throw new UnsupportedOperationException("pref is missing its default: " + key);
				}

				if (prefName != null && defaultValue != null) {
					result.put(prefName, defaultValue);
				}
			}
		}
		return result;
	}

	static private Object defaultValue(Field field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}
		Object result = null;

		var type = field.getType();
		try {
			if (boolean.class.equals(type)) {
				result = field.getBoolean(null);
			} else if (Boolean.class.equals(type)) {
				result = (Boolean) field.get(null);
			} else if (float.class.equals(type)) {
				result = Float.valueOf(field.getFloat(null));
			} else if (Float.class.equals(type)) {
				result = (Float) field.get(null);
			} else if (double.class.equals(type)) {
				result = Double.valueOf(field.getDouble(null));
			} else if (Double.class.equals(type)) {
				result = (Double) field.get(null);
			} else if (int.class.equals(type)) {
				result = Integer.valueOf(field.getInt(null));
			} else if (Integer.class.equals(type)) {
				result = (Integer) field.get(null);
			} else if (long.class.equals(type)) {
				result = Long.valueOf(field.getLong(null));
			} else if (Long.class.equals(type)) {
				result = (Long) field.get(null);
			} else if (String.class.equals(type)) {
				result = (String) field.get(null);
			} else {
				throw new IllegalStateException(
						"The field " + field.getName() + " must be either a " + "String, Boolean, or Number!");
			}
		} catch (final IllegalAccessException ex) {
			Log.logObject("Error building property defaults: " + ex);
			result = null;
		}
		return result;
	}
}
