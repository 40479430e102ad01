/*
 * A read-only PrefStore that answers every query from the sorted map returned by
 * PrefDefaults.defaults(), fetched anew on each call. It holds no state of its own. Every mutator
 * throws UnsupportedOperationException, and load and save do nothing. The raw SortedMap methods
 * cast their keys to String and forward to typed helpers such as prefsFrom and prefRange, which
 * call the matching method on the defaults.
 */
package bratenia.ccma.application.prefs;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * Manages defaults read from {@link PrefDefaults}. This class isn't the
 * authoritative repository for defaults, that function belongs to PrefDefaults.
 */
public final class DefaultPrefs implements PrefStore {

	/*package*/
	DefaultPrefs() {
	}

	/**
	 * Do nothing: the defaults are always loaded from %PrefDefaults#defaultMap%.
	 */
	@Override
	public void load() {
	}

	/**
	 * Do nothing, because preference defaults are always defined in source
	 * code.
	 */
	@Override
	public void save() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		// Clearing would change the defaults themselves, so this and every other mutator fail
		// instead.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object remove(Object key) {
		throw new UnsupportedOperationException();
	}

	/**
	 * put forwards here after casting its key, so both ways of writing fail the same way.
	 */
	public Object putPref(String key, Object value) {
		throw new UnsupportedOperationException();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void putAll(Map map) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsKey(Object key) {
		// Each read method fetches PrefDefaults.defaults() afresh rather than caching it.
		return PrefDefaults.defaults().containsKey(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsValue(Object value) {
		return PrefDefaults.defaults().containsValue(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		// The set comes from the defaults map with no wrapping here, and the cast to a typed set
		// is unchecked.
		return PrefDefaults.defaults().entrySet();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object get(Object key) {
		return PrefDefaults.defaults().get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmpty() {
		return PrefDefaults.defaults().isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Set<String> keySet() {
		return PrefDefaults.defaults().keySet();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int size() {
		return PrefDefaults.defaults().size();
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection<Object> values() {
		return PrefDefaults.defaults().values();
	}

	/**
	 * Throws NoSuchElementException when the defaults are empty, as SortedMap.firstKey does. The
	 * cast assumes each default key is a String.
	 */
	public String firstPrefName() {
		return (String) PrefDefaults.defaults().firstKey();
	}

	public String lastPrefName() {
		return (String) PrefDefaults.defaults().lastKey();
	}

	/**
	 * The lower bound is inclusive and the upper exclusive, so prefRange("a", "c") covers "a" and
	 * "b" but not "c".
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SortedMap<String, Object> prefRange(String from, String to) {
		return PrefDefaults.defaults().subMap(from, to);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SortedMap<String, Object> prefsBefore(String prefName) {
		return PrefDefaults.defaults().headMap(prefName);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public SortedMap<String, Object> prefsFrom(String prefName) {
		return PrefDefaults.defaults().tailMap(prefName);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Comparator<String> comparator() {
		return PrefDefaults.defaults().comparator();
	}

	/**
	 * The raw overrides below delegate to the String-typed helpers. A non-String key fails with
	 * ClassCastException before the defaults are read.
	 */
	@Override
	public Object lastKey() {
		return lastPrefName();
	}

	@Override
	public Object firstKey() {
		return firstPrefName();
	}

	@Override
	public SortedMap<Object, Object> tailMap(Object fromKey) {
		return (SortedMap) prefsFrom((String) fromKey);
	}

	@Override
	public SortedMap<Object, Object> headMap(Object toKey) {
		return (SortedMap) prefsBefore((String) toKey);
	}

	@Override
	public SortedMap<Object, Object> subMap(Object fromKey, Object toKey) {
		return (SortedMap) prefRange((String) fromKey, (String) toKey);
	}

	/**
	 * The cast comes first, so a non-String key throws ClassCastException rather than
	 * UnsupportedOperationException.
	 */
	@Override
	public Object put(Object key, Object value) {
		return putPref((String) key, value);
	}
}
