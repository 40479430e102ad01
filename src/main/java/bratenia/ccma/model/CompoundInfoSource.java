package bratenia.ccma.model;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.model.registry.CompoundChangeListener;
import bratenia.utils.fxthread.EventBus;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The rows of the library: one {@link ChosenFile} for each compound of each pack that the library holds. Where
 * several packs hold revisions of the same compound (the same UUID), the newest revision is the selected one.
 * Listeners hear of the changes on the JavaFX thread, unless the source is suspended.
 */
public final class CompoundInfoSource {

	private final Map<CompoundKey, ChosenFile> rows = new LinkedHashMap<>();
	private final EventBus listeners = new EventBus();
	private final Set<String> suspensions = new HashSet<>();
	private boolean missedChange = false;

	CompoundInfoSource() {
	}

	/**
	 * Returns the keys of the library's compounds that belong to at least one of the given sets.
	 *
	 * @param sets the sets; null or empty for every compound
	 * @param selectedOnly true to leave out the revisions of compounds that the library does not offer
	 * @return the keys, in the order the packs were read; never null
	 */
	public Set<CompoundKey> getCompoundKeys(Set<CompoundSet> sets, boolean selectedOnly) {
		final Set<CompoundKey> keys = new LinkedHashSet<>();
		for (ChosenFile row : getEntries()) {
			if ((!selectedOnly || row.isSelected()) && inAny(sets, row.getKey())) {
				keys.add(row.getKey());
			}
		}
		return keys;
	}

	/** Returns true if the library has a row for the compound. */
	public boolean contains(CompoundKey key) {
		synchronized (rows) {
			return key != null && rows.containsKey(key);
		}
	}

	/** Returns the library's row for the compound, or null if it has none. */
	public ChosenFile getCompound(CompoundKey key) {
		synchronized (rows) {
			return key == null ? null : rows.get(key);
		}
	}

	/**
	 * Returns the key of the selected revision of the compound with the given UUID, or null if the library holds
	 * no such compound.
	 */
	public CompoundKey findKey(UUID uuid) {
		CompoundKey found = null;
		for (ChosenFile row : getEntries()) {
			if (row.isSelected() && row.getUuid().equals(uuid)) {
				found = row.getKey();
				break;
			}
		}
		return found;
	}

	/** Returns every row of the library. Never null. */
	public Collection<ChosenFile> getEntries() {
		synchronized (rows) {
			return ImmutableList.copyOf(rows.values());
		}
	}

	public void addListener(CompoundChangeListener listener) {
		Preconditions.checkNotNull(listener);
		listeners.subscribe(listener);
	}

	public void removeListener(CompoundChangeListener listener) {
		if (listener != null) {
			listeners.unsubscribe(listener);
		}
	}

	/**
	 * Holds back or lets through the listeners' notifications. While any reason holds them back, changes are not
	 * told; when the last reason lets them through, the listeners hear that the rows were reset, if they changed.
	 *
	 * @param reason who holds the notifications back; not null
	 * @param suspended true to hold them back, false to let them through
	 */
	public void setSuspended(String reason, boolean suspended) {
		Preconditions.checkNotNull(reason);
		final boolean resumed;
		synchronized (rows) {
			if (suspended) {
				suspensions.add(reason);
			} else {
				suspensions.remove(reason);
			}
			resumed = suspensions.isEmpty() && missedChange;
			if (resumed) {
				missedChange = false;
			}
		}
		if (resumed) {
			listeners.fireAll(l -> ((CompoundChangeListener) l).itemsReset(false));
		}
	}

	/**
	 * Replaces every row, then tells the listeners of each row that left and of the end of the update.
	 *
	 * @param entries the new rows with their packs
	 */
	void setRows(Collection<ChosenFile> entries) {
		final Map<CompoundKey, ChosenFile> removed = new LinkedHashMap<>();
		synchronized (rows) {
			removed.putAll(rows);
			rows.clear();
			for (ChosenFile row : entries) {
				rows.put(row.getKey(), row);
				removed.remove(row.getKey());
			}
			select();
		}
		if (!isSuspended()) {
			for (ChosenFile row : removed.values()) {
				listeners.fireAll(l -> ((CompoundChangeListener) l).itemRemoved(row, null, true));
			}
		}
		fireReset();
	}

	/**
	 * Adds rows, then tells the listeners of each new row and of the end of the update.
	 *
	 * @param entries the new rows with their pack
	 */
	void addRows(Collection<ChosenFile> entries) {
		final Set<ChosenFile> added = new LinkedHashSet<>();
		synchronized (rows) {
			for (ChosenFile row : entries) {
				if (rows.put(row.getKey(), row) == null) {
					added.add(row);
				}
			}
			select();
		}
		if (!isSuspended()) {
			for (ChosenFile row : added) {
				final ChosenFile current = getCompound(row.getKey());
				listeners.fireAll(l -> ((CompoundChangeListener) l).itemAdded(current, null, true));
			}
		}
		fireReset();
	}

	/*
	 * Marks as selected the newest revision of each compound. Called with the rows locked.
	 */
	private void select() {
		final Map<UUID, ChosenFile> newest = new HashMap<>();
		for (ChosenFile row : rows.values()) {
			final ChosenFile best = newest.get(row.getUuid());
			if (best == null || best.getDateModified() < row.getDateModified()) {
				newest.put(row.getUuid(), row);
			}
		}
		final Set<CompoundKey> selected = new HashSet<>();
		newest.values().forEach(row -> selected.add(row.getKey()));
		for (Map.Entry<CompoundKey, ChosenFile> entry : rows.entrySet()) {
			final ChosenFile row = entry.getValue();
			entry.setValue(row.withOwner(row.getOwnerId(), selected.contains(entry.getKey())));
		}
	}

	private boolean isSuspended() {
		synchronized (rows) {
			missedChange |= !suspensions.isEmpty();
			return !suspensions.isEmpty();
		}
	}

	private void fireReset() {
		if (!isSuspended()) {
			listeners.fireAll(l -> ((CompoundChangeListener) l).itemsReset(false));
		}
	}

	private static boolean inAny(Set<CompoundSet> sets, CompoundKey key) {
		boolean found = sets == null || sets.isEmpty();
		for (CompoundSet set : (sets == null ? ImmutableSet.<CompoundSet>of() : sets)) {
			if (found) {
				break;
			}
			found = set.contains(key);
		}
		return found;
	}
}
