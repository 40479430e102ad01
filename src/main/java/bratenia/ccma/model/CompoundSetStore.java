package bratenia.ccma.model;

import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.core.model.state.StateEvents;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The library's compound sets: a {@link Beacon} for each pack, and the user's own sets (the preferred ones), which
 * the library keeps beside its packs. Each change of the user's sets is saved at once and told through
 * {@link StateEvents}.
 */
public final class CompoundSetStore {

	private final Map<UUID, CompoundSet> userSets = new LinkedHashMap<>();
	private final List<Beacon> beacons = new ArrayList<>();

	CompoundSetStore() {
	}

	/**
	 * Adds one of the user's sets and saves it.
	 *
	 * @param set a new set; not null, preferred
	 * @param select true if the set should be selected once added
	 * @param reason what makes the change, for the log
	 * @return the set
	 * @throws IllegalStateException if the library cannot save it
	 */
	public CompoundSet add(CompoundSet set, boolean select, String reason) {
		checkUserSet(set);
		ChangeManager.getInstance().saveSet(set);
		synchronized (userSets) {
			userSets.put(set.getUuid(), set);
		}
		Log.logObject("Compound set added (" + reason + "): " + set.getName());
		StateEvents.fire(ImmutableSet.of(set), ImmutableSet.of(), select ? set : null);
		return set;
	}

	/**
	 * Removes one of the user's sets and its saved file.
	 *
	 * @param set the set to remove, known by its UUID; not null
	 * @param reason what makes the change, for the log
	 * @throws IllegalStateException if the library cannot delete it
	 */
	public void remove(CompoundSet set, String reason) {
		checkUserSet(set);
		ChangeManager.getInstance().deleteSet(set.getUuid());
		final CompoundSet old;
		synchronized (userSets) {
			old = userSets.remove(set.getUuid());
		}
		Log.logObject("Compound set removed (" + reason + "): " + set.getName());
		StateEvents.fire(ImmutableSet.of(), old == null ? ImmutableSet.of() : ImmutableSet.of(old), null);
	}

	/**
	 * Replaces one of the user's sets by a new version of it (the same UUID) and saves it.
	 *
	 * @param set the new version; not null
	 * @param reason what makes the change, for the log
	 * @throws IllegalStateException if the library cannot save it
	 */
	public void update(CompoundSet set, String reason) {
		checkUserSet(set);
		ChangeManager.getInstance().saveSet(set);
		final CompoundSet old;
		synchronized (userSets) {
			old = userSets.put(set.getUuid(), set);
		}
		Log.logObject("Compound set changed (" + reason + "): " + set.getName());
		StateEvents.fire(ImmutableSet.of(set), old == null ? ImmutableSet.of() : ImmutableSet.of(old), null);
	}

	/** Returns the set with the given UUID, or null if the library has none. */
	public CompoundSet get(UUID uuid) {
		CompoundSet found;
		synchronized (userSets) {
			found = userSets.get(uuid);
			for (Beacon beacon : beacons) {
				found = (found == null && beacon.getUuid().equals(uuid)) ? beacon : found;
			}
		}
		return found;
	}

	/** Returns true if the library has a set with the given UUID. */
	public boolean hasCompoundSet(UUID uuid) {
		return get(uuid) != null;
	}

	/** Returns the sets of the library's packs, then the user's sets. Never null. */
	public CompoundSet[] getSets() {
		synchronized (userSets) {
			final List<CompoundSet> sets = new ArrayList<>(beacons);
			sets.addAll(userSets.values());
			return sets.toArray(new CompoundSet[0]);
		}
	}

	/**
	 * Replaces every set, then tells the listeners.
	 *
	 * @param packSets the sets of the library's packs
	 * @param sets the user's sets
	 */
	void setSets(Collection<Beacon> packSets, Collection<CompoundSet> sets) {
		final List<CompoundSet> removed = ImmutableList.copyOf(getSets());
		synchronized (userSets) {
			beacons.clear();
			beacons.addAll(packSets);
			userSets.clear();
			sets.forEach(set -> userSets.put(set.getUuid(), set));
		}
		StateEvents.fire(ImmutableSet.copyOf(getSets()), ImmutableSet.copyOf(removed), null);
	}

	private static void checkUserSet(CompoundSet set) {
		Preconditions.checkNotNull(set);
		Preconditions.checkArgument(set.isPreferred(), "not one of the user's sets: %s", set);
	}
}
