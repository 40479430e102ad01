/*
 * A raw sorted map of preferences with load and save hooks.
 */
package bratenia.ccma.application.prefs;

import java.util.SortedMap;

interface PrefStore extends SortedMap {

	public void load();

	public void save();
}
