package bratenia.ccma.application.prefs;

import bratenia.ccma.application.AppPaths;
import bratenia.utils.ObjectUtils;
import bratenia.utils.log.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class manages preferences set by the user (or GUI app). This is simply a
 * mirror with an API for loading and saving the user preferences file.
 */
public final class UserPrefs extends TreeMap implements PrefStore {

	/** Unknown preferences found in the file; they are written back on save and listed in describe() output. */
	private final SortedMap unknownPrefs = Maps.newTreeMap();

	/*package*/
	UserPrefs() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void load() {
		clear();

		var file = AppPaths.getUserPrefsFile();
		assert (file != null);

		var propFileContents = PrefFiles.read(file);
		for (var key : (Set<String>) propFileContents.keySet()) {
			var propFileValue = (String) propFileContents.get(key);
			var propValue = PrefDefaults.parseValue(key, propFileValue);
			if (propValue != null) {
				assert (PrefDefaults.isPreference(key));
				put(key, propValue);
			} else {
				unknownPrefs.put(key, propFileValue);
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	public void save() {

		// 1. write out every preference, except hidden ones that
		// still have their default value
		final var dontPersist = collectHiddenPrefs();
		@SuppressWarnings("rawtypes")
		var newContent = Maps.newTreeMap();
		var defaultContent = PrefDefaults.defaults();

		for (final var i = defaultContent.keySet().iterator(); i.hasNext();) {

			final var key = (String) i.next();
			var value = get(key);
			final var isDefault = (value == null || ObjectUtils.areEqual(value, defaultContent.get(key)));
			final var dontSave = (dontPersist.contains(key) && isDefault);
			if (!dontSave) {
				if (value == null) {
					value = defaultContent.get(key);
				}
				if (value != null) {
					newContent.put(key, value.toString());
				}
			}
		}

		// 2. also, add any unknown preferences that we found in the
		// file upon loading

		newContent.putAll(unknownPrefs);

		// 3. save the final contents to the file

		final var prefFile = AppPaths.getUserPrefsFile();
		final var headerFlag = true;
		final var success = PrefFiles.write(prefFile, newContent, headerFlag);
		if (!success) {
			Log.logObject("WARNING: could not write user preferences file");
		}
	}

	Map getUnknownPrefs() {
		return Collections.unmodifiableMap(unknownPrefs);
	}

	private Collection collectHiddenPrefs() {

		final var result = Lists.newArrayList();
		for (final Class klass : (Collection<Class>) PrefDefaults.prefClasses) {
			try {
				final var method = klass.getMethod("getHiddenPrefs");
				var hiddenPrefs = method.invoke(klass);
				hiddenPrefs = (String[]) hiddenPrefs;
				result.addAll(Arrays.asList((String[]) hiddenPrefs));
			} catch (final Throwable ex) {
				Log.logWithThrowable("Error building persistent prefs", ex);
			}
		}
		assert (result != null);
		return result;
	}
}
