package bratenia.ccma.application.prefs;

import bratenia.ccma.application.AppPaths;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.SortedMap;

/**
 * Contains API for writing a preference file out to disk, and parsing one in.
 */
final class PrefFiles {

	private static final String HEADER = "// WARNING:  AUTOMATICALLY GENERATED FILE -- DO NOT EDIT!" + FileUtils.LINE_SEPARATOR //
			+ "//" + FileUtils.LINE_SEPARATOR //
			+ "// If you want to manually override some preferences, copy the ones you want" + FileUtils.LINE_SEPARATOR //
			+ "// to change into a file called '" + FileUtils.fileName(AppPaths.getPrefsOverrideFile()) + "', and edit them there." + FileUtils.LINE_SEPARATOR //
			+ FileUtils.LINE_SEPARATOR;

	/**
	 * Writes the header and then one key=value line per entry; entries with a
	 * blank key or value are skipped. Returns whether the file was written.
	 */
	public static boolean write(Path path, SortedMap properties, boolean separateSections) {

		Preconditions.checkNotNull(path);
		Preconditions.checkNotNull(properties);

		var result = false;
		try (var writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
			writer.write(HEADER);
			var lastSection = "";
			for (var iter = properties.keySet().iterator(); iter.hasNext();) {

				// properties are always String --> String

				final var name = (String) iter.next();
				final var value = ((String) properties.get(name)).trim();
				final var key = name.trim();
				if ("".equals(key) || "".equals(value)) {
					continue;
				}

				// write a blank line separator whenever the 'prefix'
				// category changes between the previous lines and
				// the current ones.

				if (separateSections) {
					final var index = key.indexOf('.');
					if (index > 0) {
						final var prefix = key.substring(0, index);
						if (!prefix.equals(lastSection)) {
							writer.write(FileUtils.LINE_SEPARATOR);
							lastSection = prefix;
						}
					}
				}
				writer.write(key + "=" + value + FileUtils.LINE_SEPARATOR);
			}
			result = true;
		} catch (final Exception ex) {
			Log.logWithThrowable("ERROR saving property file: " + path, ex);
		}
		return result;
	}

	public static SortedMap read(Path path) {
		Preconditions.checkNotNull(path);
		@SuppressWarnings("unchecked")
		SortedMap fileData = Maps.newTreeMap();
		try (var reader = FileUtils.newReader(path, StandardCharsets.UTF_8)) {
			var values = parse(reader);
			fileData.putAll(values);
		} catch (final Exception ex) {
			Log.logWithThrowable("ERROR reading property file: " + path, ex);
		}
		return fileData;
	}

	/**
	 * Takes a %Reader% and returns a Map containing all the properties it finds
	 * inside the reader. Each line has the form: <br/>
	 *
	 * <pre>
	 * key=value
	 * </pre>
	 *
	 * Blank lines and lines starting with '//' are skipped, as are lines whose
	 * first '=' is the first or the last character. Keys and values are
	 * trimmed. If reading fails, the returned map is empty.
	 */

	@SuppressWarnings("unchecked")
	public static Map parse(Reader reader) {

		// each new name-value pair is stored on a new line

		Map values = Maps.newHashMap();
		var in = new LineNumberReader(reader);
		try {
			String line = null;
			do {
				line = in.readLine();
				if (line != null) {
					line = line.trim();
					if ("".equals(line) || line.startsWith("//")) {
						continue;
					}

					// split at the first '=' character. it can't be
					// the first or the last character of the line

					final var eqIndex = line.indexOf('=');
					final var len = line.length();
					if (eqIndex > 0 && eqIndex <= len - 2) {
						final var key = line.substring(0, eqIndex);
						final var value = line.substring(eqIndex + 1, len);
						values.put(key.trim(), value.trim());
					}
				}
			} while (line != null);
		} catch (final Exception ex) {
			Log.logWithThrowable("ERROR parsing properties:", ex);
			values.clear();
		}
		return values;
	}
}
