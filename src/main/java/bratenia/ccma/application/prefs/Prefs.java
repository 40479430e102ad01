package bratenia.ccma.application.prefs;

import bratenia.ccma.application.AppPaths;
import bratenia.utils.ObjectUtils;
import bratenia.utils.ColorUtils;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.EventBus;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.paint.Color;

/**
 * Provides APIs for managing all user preferences. This class is a
 * singleton: the entire app shares a single set of preferences that are stored
 * to disk in a few different ways. This class only manages the JVM's process
 * preferences.
 * <p/>
 * @rationale This class provides 2 kinds of API: One, for managing the
 *            fundamental state life cycle of the preference system as an
 *            entirety, and a second for accessing one preference at a time.
 *            The first is fairly simple: preference files are loaded from
 *            disk, and later saved to disk. The second kind of operation is
 *            more complex: when we look up the value of a preference, we have
 *            to look in the system properties, the override file, the user
 *            preferences and the defaults, and return the first value found.
 *            We don't want to force developers to manage that logic, so we
 *            encapsulate it here.
 *            <p/>
 */

public final class Prefs {

	/**
	 * Contains the single instance of the Prefs class, this is the application
	 * singleton. This object is initialized at construction-time, but DOES NOT
	 * load any preferences (you need to call %init()% for that).
	 */
	private static final Prefs INSTANCE = new Prefs();

	/** All listeners get directed to one or more topics contained in this map. */
	private final EventBus listeners = new EventBus();

	/**
	 * Indicates whether the preferences system has yet been loaded. This is
	 * simply to prevent init() from getting called twice. True means that
	 * the prefs have already been loaded, false means they haven't.
	 */
	private boolean loaded = false;

	/**
	 * Indicates whether the preferences have been saved with saveAll(). Once
	 * they have, init() can no longer be called.
	 */
	private boolean saved = false;

	/**
	 * The highest-priority source for preferences. Any values retrieved from
	 * this source will override values set in any other sources.
	 */
	private final PrefStore systemProps;

	/** The second-highest source for preferences, after systemProps. */
	private final OverrideFilePrefs overrideFile;

	/** The third-highest source for preferences, after overrideFile. */
	private final PrefStore userPrefs;

	/**
	 * The lowest-priority source for preferences, i.e. these will only be used
	 * if no preference with the same name can be found in any of the other three
	 * data sources.
	 */
	private final PrefStore defaults = new DefaultPrefs();

	/**
	 * Private, to prevent multiple instances. This place is one-time
	 * initialization of the maps. The initial loading of the preference *files*
	 * happens in %init()%.
	 */
	private Prefs() {

		// create the preference sources

		userPrefs = new UserPrefs();
		systemProps = new SystemPropertyMap();
		overrideFile = new OverrideFilePrefs();
	}

	// ----- The SYSTEM API -----------------------------------------------

	/**
	 * Loads all the preferences into memory, making them available to the rest
	 * of the application. This method will load all preferences from all
	 * sources: system properties, the override file, the user prefs file and
	 * the defaults.
	 *
	 * @throws IllegalStateException
	 *             If the preferences have already been loaded or saved
	 */
	public static final void init() {
		// Once saveAll() has run, init() is refused, so preferences can't be reloaded after
		// saving.
		if (INSTANCE.loaded || INSTANCE.saved) {
			throw new IllegalStateException("You can't call this method twice");
		}

		// 1. load the system properties

		INSTANCE.systemProps.load();

		// 2. load the override prefs file

		INSTANCE.overrideFile.load();

		// 3. load in the list of preferences (the user prefs)

		INSTANCE.userPrefs.load();

		// 4. populate the defaults

		INSTANCE.defaults.load();
		// This is set only after all four loads return. If one throws, loaded stays false and
		// init() may be called again.
		INSTANCE.loaded = true;
	}

	/**
	 * Saves all preference sources. Listeners are first notified with the
	 * name "prefs.about.to.save".
	 *
	 * @throws IllegalStateException
	 *             If init() hasn't been called yet
	 */
	public static final void saveAll() {

		// saveAll() may run more than once. Setting saved below only makes later init() calls
		// throw.
		if (!INSTANCE.loaded) {
			throw new IllegalStateException("You haven't yet called loadPrefs()");
		}
		// This is fired before any source is written, so listeners can still store pending values
		// with set(). The name is a topic, not a defined preference.
		notifyChanged("prefs.about.to.save");
		INSTANCE.defaults.save();
		INSTANCE.userPrefs.save();
		INSTANCE.overrideFile.save();
		INSTANCE.systemProps.save();

		INSTANCE.saved = true;
	}

	// ----- The LISTENER API -----------------------------------------------

	/**
	 * Registers a listener on any and all preference changes.
	 *
	 * @param listener
	 *            [PrefListener] A new listener that gets notified of every
	 *            preference change <br/>
	 *            <br/>
	 */
	public static final void addListener(PrefListener listener) {
		INSTANCE.listeners.addSubscription(false, listener);
	}

	/**
	 * Registers a listener on one or more specific preferences. <br/>
	 * <br/>
	 * @see addListener(PrefListener)
	 */
	public static final void addListener(PrefListener listener, String... preferenceNames) {
		// Only the first name is checked for null. A null or empty list must use the
		// single-argument overload instead.
		if (preferenceNames == null || preferenceNames.length == 0 || preferenceNames[0] == null) {
			throw new IllegalArgumentException("Use universal pref listener!");
		}
		// The cast passes the names as the varargs array itself, so each name becomes its own
		// topic.
		INSTANCE.listeners.addSubscription(false, listener, (Object[]) preferenceNames);
	}

	/**
	 * Severs a (possibly on-going) connection between a listener and the
	 * preferences system.
	 *
	 * @param listener
	 *            [PrefListener] A listener that formerly was tied to the
	 *            preferences system <br/>
	 * <br/>
	 */
	public static final void removeListener(PrefListener listener) {
		INSTANCE.listeners.unsubscribe(listener);
	}

	// ----- The PRIVATE Listener API  ---------------------------------------------

	private static final void notifyChanged(String preferenceName) {

		// A null name fails here with NullPointerException before anything is fired.
		Preconditions.checkNotNull(preferenceName);

		INSTANCE.listeners.fire(preferenceName, (listener) -> {
			((PrefListener) listener).preferenceChanged(preferenceName);
		});
	}

	// ----- The GETTER API for single Preferences -----------------------------

	/**
	 * Retrieves the current value of a boolean preference. This method looks
	 * in the system properties, the override file, the user preferences, and
	 * then the defaults.
	 *
	 * @param name
	 *            [String] The name of the boolean preference to retrieve (will
	 *            not be null) <br/>
	 * @return [boolean] The value of the boolean-type preference whose name is
	 *         supplied. <br/>
	 * @throws UnsupportedOperationException
	 *             if the named preference is not really boolean in type <br/>
	 * <br/>
	 */
	public static final boolean getBoolean(String name) {

		boolean result = false;

		var value = lookup(name);
		// Only the exact boxed type is accepted; there is no conversion between numeric types or
		// from strings. An undefined name throws IllegalArgumentException from lookup() before
		// this check.
		if (value instanceof Boolean) {
			result = (Boolean) value;
		} else {
			throw new UnsupportedOperationException(
					"The preference '" + name + "' is not Boolean, it's a " + PrefDefaults.typeOf(name).getSimpleName());
		}
		return result;
	}

	/**
	 * Retrieves the current value of a integer preference. This method looks
	 * in the system properties, the override file, the user preferences, and
	 * then the defaults.
	 *
	 * @param name
	 *            [String] The name of the integer preference to retrieve (will
	 *            not be null) <br/>
	 * @return [Integer] The value of the integer-type preference whose name is
	 *         supplied. <br/>
	 * @throws UnsupportedOperationException
	 *             if the named preference is not really integer in type <br/>
	 * <br/>
	 */
	public static final int getInt(String name) {

		int result = 0;

		var value = lookup(name);
		// Integer only; a Long-declared preference throws here and must be read with getLong().
		if (value instanceof Integer) {
			result = (Integer) value;
		} else {
			throw new UnsupportedOperationException("The preference '" + name + "' is not an Integer, it's a "
					+ PrefDefaults.typeOf(name).getSimpleName());
		}
		return result;
	}

	/**
	 * Retrieves the current value of a long preference. This method looks in
	 * the system properties, the override file, the user preferences, and then
	 * the defaults.
	 *
	 * @param name
	 *            [String] The name of the long preference to retrieve (will not
	 *            be null) <br/>
	 * @return [long] The value of the long-type preference whose name is
	 *         supplied. <br/>
	 * @throws UnsupportedOperationException
	 *             if the named preference is not really long in type <br/>
	 * <br/>
	 */
	public static final long getLong(String name) {

		long result = 0L;

		var value = lookup(name);
		// Long only; an Integer-declared preference throws even though its value would fit.
		if (value instanceof Long) {
			result = (Long) value;
		} else {
			throw new UnsupportedOperationException(
					"The preference '" + name + "' is not a Long, it's a " + PrefDefaults.typeOf(name).getSimpleName());
		}
		return result;
	}

	/**
	 * Retrieves the current value of a color preference, stored as an integer
	 * ARGB value.
	 *
	 * @param name
	 *            [String] The name of the color preference to retrieve (will
	 *            not be null) <br/>
	 * @return [Color] The value of the color-type preference whose name is
	 *         supplied. <br/>
	 * @throws UnsupportedOperationException
	 *             if the named preference is not really an integer type <br/>
	 * <br/>
	 */
	public static final Color getColor(String name) {
		// Colors are stored as Integer preferences, so a name declared with another type throws
		// here. Opaque ARGB colors are negative ints; for example, 0xFFFF0000 is -65536.
		var argb = getInt(name);
		var c = ColorUtils.fromArgb(argb);
		return c;
	}

	/**
	 * Retrieves the current value of a double preference. This method looks in
	 * the system properties, the override file, the user preferences, and then
	 * the defaults.
	 *
	 * @param name
	 *            [String] The name of the double preference to retrieve (will
	 *            not be null) <br/>
	 * @return [double] The value of the double-type preference whose name is
	 *         supplied. <br/>
	 * @throws UnsupportedOperationException
	 *             if the named preference is not really double in type <br/>
	 * <br/>
	 */

	public static final double getDouble(String name) {

		Double result = 0.0;

		var value = lookup(name);
		if (value instanceof Double) {
			result = (Double) value;
		} else {
			throw new UnsupportedOperationException(
					"The preference '" + name + "' is not a Double, it's a " + PrefDefaults.typeOf(name).getSimpleName());
		}
		return result;
	}

	/**
	 * Retrieves the current value of a String preference. This method looks in
	 * the system properties, the override file, the user preferences, and then
	 * the defaults.
	 *
	 * @param name
	 *            [String] The name of the string preference to retrieve (will
	 *            not be null) <br/>
	 * @return [String] The value of the String-type preference whose name is
	 *         supplied. <br/>
	 * @throws UnsupportedOperationException
	 *             if the named preference is not really a String type <br/>
	 * <br/>
	 */
	public static final String getString(String name) {

		String result = null;

		var value = lookup(name);

		if (value instanceof String) {
			result = (String) value;
		} else {
			throw new UnsupportedOperationException("The preference '" + name + "' is not a String, it's a "
					+ PrefDefaults.typeOf(name).getSimpleName());
		}
		return result;
	}

	/**
	 * Finds a suitable value for any property using the search order
	 * outlined in the class Javadoc.
	 * <p/>
	 * If the preference cannot be found, an IllegalArgumentException will be
	 * thrown, so developers can detect flaws in their code. The preference can
	 * only be defined on that list of preference defaults returned by
	 * PrefDefaults#defaults, otherwise this method will throw an exception.
	 *
	 * @param name
	 *            [String] The name of the property to find a value for <br/>
	 * @return [Object] An object that can be used as the value of the property.
	 *         <br/>
	 * @throw IllegalArgumentException if the preference is not defined. <br/>
	 * <br/>
	 */
	private static final Object lookup(String name) {

		// Undefined names are rejected before any source is read, so extra keys held by a source
		// are never returned.
		if (!PrefDefaults.isPreference(name)) {
			throw new IllegalArgumentException("Unrecognized Preference: " + name);
		}
		Object result = null;

		// look in the sources in order: 1) system properties,
		// 2) the override file, 3) user prefs, 4) defaults

		if (result == null) {
			// The first non-null value wins. A source holding null for a name counts as not having
			// it.
			result = INSTANCE.systemProps.get(name);
		}
		if (result == null) {
			result = INSTANCE.overrideFile.get(name);
		}
		if (result == null) {
			result = INSTANCE.userPrefs.get(name);
		}
		if (result == null) {
			result = INSTANCE.defaults.get(name);
		}

		// every defined preference has a default, so a value must have been found

		assert result != null : "preference doesn't have a default??";
		// The value's class must equal the declared type exactly. Both assertions run only with
		// -ea.
		assert (ObjectUtils.areEqual(result.getClass(), PrefDefaults.typeOf(name)));
		return result;
	}

	/**
	 * Overrides the value of a preference with new value. You have to obey the
	 * following: <li>The property must exist on the defaults-list <li>The
	 * new supplied value must match the same type as its defaults' value.
	 * <p/>
	 * The defaults are the master definitions. In particular, this means that
	 * this method can't be used to change the Type of preference (i.e. change
	 * it from a String to an integer).
	 *
	 * @param name
	 *            [String] The name of the preference value to change. If this
	 *            preference cannot be found, this method throws an
	 *            IllegalArgumentException <br/>
	 * @param newValue
	 *            [Object] The new value of the preference. If you supply null
	 *            here, that means to restore the preference to its default
	 *            value <br/>
	 * <br/>
	 */

	public static final void set(String name, Object newValue) {

		if (!PrefDefaults.isPreference(name)) {
			throw new IllegalArgumentException("Unrecognized Preference: " + name);
		}
		// This is taken before any source is changed, so the comparison below measures against
		// what callers saw.
		final var oldValue = lookup(name);
		assert (oldValue != null);

		// 1. ensure that we're able to stash away the user's new
		// value. we always, always, always want the userPrefs
		// property object to win. so remove it from all the
		// other property objects

		INSTANCE.systemProps.remove(name);
		// This empties only the in-memory map. The override file's text is unchanged, so save()
		// writes the line back, and the next load or reset() restores it.
		INSTANCE.overrideFile.remove(name);

		// 2. if the new value is set to null, then we're supposed
		// to restore the default: simply remove the user's setting.
		// otherwise, saved the new user's setting in the
		// userPrefs object

		if (newValue == null) {
			// With the system and override entries already removed, dropping the user value leaves
			// lookup() on the default.
			INSTANCE.userPrefs.remove(name);
		} else {

			// let's guarantee that the new value is of the same
			// class as the old value (and the default)

			var oldClass = PrefDefaults.typeOf(name);
			assert (oldClass != null);
			// The class must match exactly, with no widening: set(name, 1) on a Double preference
			// throws. The system and override entries removed above stay removed when this throws.
			if (!newValue.getClass().equals(oldClass)) {
				throw new UnsupportedOperationException("The property '" + name + "' is an instance of " + oldClass
						+ ", so it can't be set as though it were an instance of " + newValue.getClass());
			}
			INSTANCE.userPrefs.put(name, newValue);
		}

		// 3. if the value has changed, let's spread the word accordingly

		final var newValueDiffers = !ObjectUtils.areEqual(lookup(name), oldValue);
		// Setting the value already in effect notifies no one.
		if (newValueDiffers) {
			notifyChanged(name);
		}
	}

	/**
	 * Specialized method for setting a preference as though it were a double
	 * <p/>
	 * @see set(String, Object)
	 */
	public static final void setDouble(String name, double newValue) {
		set(name, newValue);
	}

	/**
	 * Specialized method for setting a preference as though it were a boolean
	 * <p/>
	 * @see set(String, Object)
	 */
	public static final void setBoolean(String name, boolean newValue) {
		set(name, newValue);
	}

	/**
	 * Specialized method for setting a preference as though it were an integer
	 * <p/>
	 * @see set(String, Object)
	 */
	public static final void setInt(String name, int newValue) {
		set(name, newValue);
	}

	/**
	 * Specialized method for setting a preference as though it were a LONG
	 * thing
	 * <p/>
	 * @see set(String, Object)
	 */
	public static final void setLong(String name, long newValue) {
		set(name, newValue);
	}

	/**
	 * Specialized method for setting a preference as though it were a COLOR
	 * thing, stored as an integer ARGB value
	 * <p/>
	 * @see set(String, Object)
	 */
	public static final void setColor(String name, Color color) {
		// The Color is packed to an ARGB int, so the preference must be declared Integer.
		int rgb = ColorUtils.toArgb(color);
		set(name, rgb);
	}

	/**
	 * Returns whether a preference is defined. The preference exists if we can
	 * find its name in the master default list.
	 *
	 * @param name
	 *            [String] The name of the preference to return (will not be
	 *            null) <br/>
	 * @return [boolean] Whether an object whose name is supplied exists <br/>
	 * <br/>
	 */
	public static final boolean isDefined(String name) {
		final var result = PrefDefaults.isPreference(name);
		return result;
	}

	/**
	 * Returns whether a key's currently-found value is equal to its default
	 * value.
	 *
	 * @param key
	 *            [String] The name of the preference to check against (will not
	 *            be null) <br/>
	 * <br/>
	 */
	public static final boolean isDefault(String key) {
		// lookup() throws IllegalArgumentException for an undefined key, so this method does too.
		var result = lookup(key).equals(INSTANCE.defaults.get(key));
		return result;
	}

	/**
	 * Replaces the content of the override prefs file with the given text, and
	 * notifies listeners of every preference whose value changed as a result.
	 *
	 * @param propertySource
	 *            [String] The new content of the override prefs file <br/>
	 */
	public static final void reset(String propertySource) {
		// Every defined preference is recorded first, so override lines that were added and lines
		// that were removed are both detected by the before/after comparison.
		Map preReset = Maps.newHashMap();
		for (final String pref : (Set<String>) PrefDefaults.defaults().keySet()) {
			preReset.put(pref, lookup(pref));
		}
		// setContent() rebuilds the override map from the text, so entries removed by set() come
		// back if the text still holds them. It also clears loadFailed, so the next saveAll()
		// writes this text.
		INSTANCE.overrideFile.setContent(propertySource);
		boolean changed;
		for (final String name : (Set<String>) PrefDefaults.defaults().keySet()) {
			changed = !ObjectUtils.areEqual(preReset.get(name), lookup(name));
			if (changed) {
				notifyChanged(name);
			}
		}
	}

	/**
	 * Returns a multi-line description of all the preferences, grouped by where
	 * their current values come from: system properties, the override file, the
	 * user prefs file (only values differing from the defaults) and the
	 * defaults, followed by any unknown prefs found in the user prefs file.
	 *
	 * @return [StringBuffer] The description of the preferences.
	 */
	public static final StringBuffer describe() {

		var result = new StringBuffer();

		// what's the master list of all defined properties?

		var definedProperties = INSTANCE.defaults;
		// This is a copy, so the removals below leave the defaults' own key set untouched.
		var remainingProperties = new TreeSet(definedProperties.keySet());

		// 1. were any of these properties overridden with their
		// jvm properties? if yes, describe it

		var systemProperties = INSTANCE.systemProps;
		if (!systemProperties.isEmpty()) {
			result.append("Overriden by JVM System Properties: \n");
			for (var i = systemProperties.keySet().iterator(); i.hasNext();) {
				// Keys here that aren't defined preferences print as [NOT SET], since
				// describePref() catches the exception from lookup().
				result.append("   " + describePref((String) i.next()) + "\n");
			}
			result.append("\n");
			remainingProperties.removeAll(systemProperties.keySet());
		}

		// 2. were any of these properties overridden by their
		// override properties values? if yes, describe it

		var overrideProperties = (PrefStore) INSTANCE.overrideFile;
		if (!overrideProperties.isEmpty()) {
			result.append("Overridden in '" + FileUtils.fileName(AppPaths.getPrefsOverrideFile()) + "' File: \n");
			for (var i = overrideProperties.keySet().iterator(); i.hasNext();) {
				result.append("   " + describePref((String) i.next()) + "\n");
			}
			result.append("\n");
			// Keys also set as system properties appear in both sections, each showing the system
			// value.
			remainingProperties.removeAll(overrideProperties.keySet());
		}

		// 3. what application settings did the user override

		var userProperties = INSTANCE.userPrefs;
		if (!userProperties.isEmpty()) {
			// The header is printed even when every user value equals its default and nothing is
			// listed.
			result.append("Set by Application in '" + FileUtils.fileName(AppPaths.getUserPrefsFile()) + "' File: \n");
			for (final var i = userProperties.keySet().iterator(); i.hasNext();) {
				final var key = (String) i.next();
				// User values equal to the default are omitted here and stay in
				// remainingProperties, so they appear under Not Set.
				if (!isDefault(key)) {
					result.append("   " + describePref(key) + "\n");
					remainingProperties.remove(key);
				}
			}
			result.append("\n");
		}

		// 4. report on anything we didn't find, where the system will
		// be using the default values

		if (!remainingProperties.isEmpty()) {
			result.append("Not Set (i.e. Using Default Values):\n");
			// Keys are listed in the defaults' key order, not the TreeSet's order.
			for (final var i = definedProperties.keySet().iterator(); i.hasNext();) {
				final var key = (String) i.next();
				if (remainingProperties.contains(key)) {
					assert (isDefault(key));
					result.append("   " + describePref(key) + "\n");
					remainingProperties.remove(key);
				}
			}
			result.append("\n");
		}

		// 5. report on any unknown preferences found in the user prefs file

		if (userProperties instanceof UserPrefs) {
			// The constructor always assigns a UserPrefs, so this section always runs.
			var unknownProperties = ((UserPrefs) userProperties).getUnknownPrefs();
			if (!unknownProperties.isEmpty()) {
				result.append("Unknown Prefs found in '" + FileUtils.fileName(AppPaths.getUserPrefsFile()) + "' File: \n");
				for (final var i = unknownProperties.keySet().iterator(); i.hasNext();) {
					final var key = (String) i.next();
					final var value = (String) unknownProperties.get(key);
					result.append("   " + key + " --> " + value + "\n");
				}
			}
		}
		// Every defined key is removed by at least one section above.
		assert (remainingProperties.isEmpty());
		return result;
	}

	/**
	 * Returns a line of text to be used in the describe() method above, formatted
	 * to show a preference-name-value pair. If it can't be found, then the value
	 * will be [NOT SET].
	 *
	 * @param prefName
	 *            [String] The name of the preference <br/>
	 *            <br/>
	 */
	public static final String describePref(String prefName) {
		final String NOT_SET = "[NOT SET]";

		String value = NOT_SET;
		try {
			// Any exception, including the one for an undefined name, yields [NOT SET] instead of
			// propagating.
			value = lookup(prefName).toString();
		} catch (Exception e) {
			// ignore
		}
		return prefName + " --> " + value;
	}

	/**
	 * Returns the content of the override prefs file, as read when the
	 * preferences were loaded or as last set with reset(String).
	 *
	 * @return [String] The override file's content, or the empty string if
	 *         there is none. <br/>
	 *         <br/>
	 */
	public static final String getOverrideContent() {
		// Never null: getContent() turns absent content into the empty string.
		var result = INSTANCE.overrideFile.getContent();
		return result;
	}
}
