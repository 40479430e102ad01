package bratenia.ccma.model;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.FitStyle;

import com.google.common.base.Preconditions;

/**
 * The row that the library shows for one of its compounds.
 */
public final class ChosenFile {
	private final CompoundKey key;
	private final FitStyle fitStyle;

	/**
	 * @param compound the library's compound; not null
	 */
	public ChosenFile(Compound compound) {
		Preconditions.checkNotNull(compound);
		key = compound.getKey();
		fitStyle = compound.getStyle();
	}

	/** Returns the compound's key. Never null. */
	public CompoundKey getKey() {
		return key;
	}

	/** Returns the way the compound is fitted. Never null. */
	public FitStyle getFitStyle() {
		return fitStyle;
	}
}
