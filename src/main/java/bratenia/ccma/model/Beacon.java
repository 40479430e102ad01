/*
 * A compound set whose membership is worked out on each query rather than stored: a key belongs
 * when the shared info source from ChangeManager holds it, its owner is this beacon's id, and it
 * is marked selected.
 */
package bratenia.ccma.model;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.CompoundSet;

import java.util.UUID;

public final class Beacon extends CompoundSet {
	private final long id;
	private final Integer tag;
	
	Beacon(int luid, Integer tag) {
		super(toUuid(luid), PackUtils.label(luid, tag), false);
		id = luid;
		this.tag = tag;
	}

	Integer getTag() {
		return tag;
	}
	
	@Override
	public boolean contains(CompoundKey key) {
		boolean rslt = false;
		final CompoundInfoSource src = ChangeManager.getInfoSource();
		if (src.contains(key)) {
			final ChosenFile file = src.getCompound(key);
			rslt = file.getOwnerId() == id && file.isSelected();
		}
		return rslt;
	}
	
	public int getId() {
		// id was widened from an int in the constructor, so narrowing it back loses nothing.
		return (int) id;
	}
	
	// Derives a fixed UUID from the numeric id (int arithmetic, widened to long).
	static UUID toUuid(int luid) {
		return new UUID(luid * 524287, luid * 131071);
	}
}
