package bratenia.ccma.compounds;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A file of compound keys, such as a remembered selection: UTF-8 text, one key a line, its UUID, serial and name
 * separated by tabs.
 */
public final class CompoundsFormat {

	private static final String SEPARATOR = "\t";

	/**
	 * Writes the keys to the file, replacing it.
	 *
	 * @param compounds the {@link CompoundKey}s; not null
	 * @return true if the file was written
	 */
	public boolean write(Set compounds, Path file) {
		Preconditions.checkNotNull(compounds);
		final List<String> lines = new ArrayList<>();
		for (Object o : compounds) {
			final CompoundKey key = (CompoundKey) o;
			lines.add(key.getUuid() + SEPARATOR + key.getSerial() + SEPARATOR + key.getName());
		}
		boolean written = false;
		try {
			Files.createDirectories(file.toAbsolutePath().getParent());
			Files.write(file, lines, StandardCharsets.UTF_8);
			written = true;
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: cannot write the compounds to " + file, e);
		}
		return written;
	}

	/**
	 * Reads the keys of the file.
	 *
	 * @return the keys, in the file's order, or null if the file cannot be read or a line is no key
	 */
	public Set<CompoundKey> read(Path file) {
		Set<CompoundKey> keys = new LinkedHashSet<>();
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				final String[] parts = line.split(SEPARATOR, 3);
				keys.add(new CompoundKey(UUID.fromString(parts[0]), Long.parseLong(parts[1]), parts[2]));
			}
		} catch (IOException | RuntimeException e) {
			Log.logWithThrowable("ERROR: cannot read the compounds of " + file, e);
			keys = null;
		}
		return keys;
	}
}
