package bratenia.ccma.application.prefs;

import bratenia.ccma.application.AppPaths;
import bratenia.utils.StringUtils2;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

/**
 * Manages developer or end-user overrides of preferences stored in an override
 * file, located at the path returned by AppPaths#getPrefsOverrideFile().
 * Values in this file have higher precedence than user preferences, lower
 * precedence than system property overrides.
 */
public final class OverrideFilePrefs extends TreeMap implements PrefStore {

	/** The whole contents of the file at startup, or most recent change. */
	private String content = null;

	/** True when the file exists but could not be read at the last load. */
	private boolean loadFailed = false;

	/*package*/
	OverrideFilePrefs() {
	}

	@Override
	public void load() {
		final var path = AppPaths.getPrefsOverrideFile();
		try {
			loadFailed = false;
			// A missing file leaves content as it was, which is null on the first load.
			if (Files.exists(path)) {
				content = FileUtils.readString(path, StandardCharsets.UTF_8, 1024L * 1024);
			}
		} catch (final Throwable ex) {
			Log.logWithThrowable("Couldn't read " + path, ex);
			content = null;
			loadFailed = true;
		}
		applyContent();
	}

	@Override
	public void save() {
		FxThreads.assertThread(false);
		final var path = AppPaths.getPrefsOverrideFile();
		// The failed read left content null; saving from it would overwrite or remove a file whose
		// text was never read.
		if (loadFailed) {
			return;
		}
		if (StringUtils2.isBlank(content)) {
			FileUtils.delete(path);
		} else {
			try {
				FileUtils.writeString(path, StandardCharsets.UTF_8, content);
			} catch (final Throwable ex) {
				Log.logWithThrowable("WARNING: couldn't write file: " + path, ex);
			}
		}
	}

	public void setContent(String text) {
		content = text;
		// Clearing the flag lets the next save() write this text.
		loadFailed = false;
		applyContent();
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public static boolean isSystemProperty(String key) {
		return key.matches("(?i)^system\\..*");
	}

	private void applyContent() {
		clear();
		if (!StringUtils2.isBlank(content)) {
			var reader = new StringReader(content);
			var entries = PrefFiles.parse(reader);
			for (var iter = entries.keySet().iterator(); iter.hasNext();) {
				var key = (String) iter.next();
				// Preference keys are checked first. Keys that are neither a preference nor
				// "system."-prefixed are dropped.
				if (PrefDefaults.isPreference(key)) {
					var value = (String) entries.get(key);
					var propValue = PrefDefaults.parseValue(key, value);
					if (propValue != null) {
						assert (PrefDefaults.isPreference(key));
						put(key, propValue);
					}
				} else if (isSystemProperty(key)) {
					// A key like "SYSTEM.user.dir" sets "user.dir". Such properties stay set after
					// later content drops the line, because clear() only empties this map.
					var property = key.replaceFirst("(?i)^system\\.", "");
					var value = (String) entries.get(key);
					System.setProperty(property, value);
				}
			}
			reader.close();
		}
	}
}
