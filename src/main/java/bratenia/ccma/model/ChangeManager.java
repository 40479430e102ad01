package bratenia.ccma.model;

import bratenia.ccma.cache.key.CompoundKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The library database. This part answers for the rows of the compounds that the library holds; loading the
 * library's packs into it belongs to the library model, which is not in the build yet, so until then the library
 * holds no compound.
 */
public final class ChangeManager {
	private static final ChangeManager INSTANCE = new ChangeManager();

	private final Map<CompoundKey, ChosenFile> rows = new ConcurrentHashMap<>();

	private ChangeManager() {
	}

	public static ChangeManager getInstance() {
		return INSTANCE;
	}

	/**
	 * @param key a compound's key
	 * @return the library's row for the compound, or null if the library does not hold it
	 */
	public ChosenFile getChosenFile(CompoundKey key) {
		return key == null ? null : rows.get(key);
	}
}
