package bratenia.ccma.model;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.FitStyle;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import java.util.Objects;
import java.util.UUID;

/**
 * The row that the library shows for one of its compounds. Two rows are equal when they show the same values; the
 * pack that holds the compound and whether the row is selected are left out.
 */
public final class ChosenFile {
	private final String name;
	private final CompoundKey key;
	private final FitStyle fitStyle;
	private final double magnetFrequency;
	private final String author;
	private final DoubleRange optimalPh;
	private final String comment;
	private final long compoundId;
	private final String pulseSequence;
	private final int clusterCount;
	private final int ownerId;
	private final boolean selected;

	/**
	 * @param compound the library's compound; not null
	 */
	public ChosenFile(Compound compound) {
		// The compound's description becomes the row's author, its scan id the compound id, and
		// its source the pulse sequence. A null compound throws a NullPointerException.
		this(compound.getName(), compound.getKey(), compound.getStyle(), compound.getMagnetFreq(), compound.getDescription(),
				compound.getRange(), compound.getComment(), compound.getScanId(), compound.getSource(),
				compound.getClusterCount());
	}

	/**
	 * @param name the compound's name; not null
	 * @param key the compound's key; not null
	 * @param fitStyle the way the compound is fitted; not null
	 * @param magnetFrequency the spectrometer frequency (MHz) the compound was made for
	 * @param author the compound's author; not null
	 * @param optimalPh the pH range the compound is valid for; not null
	 * @param comment the compound's comment; not null
	 * @param compoundId the compound's id (CCID), or -1 if unknown
	 * @param pulseSequence the pulse sequence the compound was made for; not null
	 * @param clusterCount the number of the compound's clusters
	 */
	public ChosenFile(String name, CompoundKey key, FitStyle fitStyle, double magnetFrequency, String author,
			DoubleRange optimalPh, String comment, long compoundId, String pulseSequence, int clusterCount) {
		// Rows built here have owner 0 and are selected; only withOwner sets other values.
		this(name, key, fitStyle, magnetFrequency, author, optimalPh, comment, compoundId, pulseSequence,
				clusterCount, 0, true);
	}

	private ChosenFile(String name, CompoundKey key, FitStyle fitStyle, double magnetFrequency, String author,
			DoubleRange optimalPh, String comment, long compoundId, String pulseSequence, int clusterCount,
			int ownerId, boolean selected) {
		// Each null reference throws a NullPointerException; numbers are taken unchecked, so any
		// frequency, id or cluster count is accepted.
		Preconditions.checkNotNull(name);
		Preconditions.checkNotNull(key);
		Preconditions.checkNotNull(fitStyle);
		Preconditions.checkNotNull(author);
		Preconditions.checkNotNull(optimalPh);
		Preconditions.checkNotNull(comment);
		Preconditions.checkNotNull(pulseSequence);
		this.name = name;
		this.key = key;
		this.fitStyle = fitStyle;
		this.magnetFrequency = magnetFrequency;
		this.author = author;
		this.optimalPh = optimalPh;
		this.comment = comment;
		this.compoundId = compoundId;
		this.pulseSequence = pulseSequence;
		this.clusterCount = clusterCount;
		this.ownerId = ownerId;
		this.selected = selected;
	}

	/**
	 * Returns this row as held by a pack of the library.
	 *
	 * @param owner the id of the pack that holds the compound
	 * @param isSelected true if the row is the revision of the compound that the library offers
	 */
	ChosenFile withOwner(int owner, boolean isSelected) {
		// Returns a new row and leaves this one unchanged, as every field is final.
		return new ChosenFile(name, key, fitStyle, magnetFrequency, author, optimalPh, comment, compoundId,
				pulseSequence, clusterCount, owner, isSelected);
	}

	/** Returns the compound's key. Never null. */
	public CompoundKey getKey() {
		return key;
	}

	/** Returns the compound's UUID. Never null. */
	public UUID getUuid() {
		return key.getUuid();
	}

	/** Returns the compound's name. Never null. */
	public String getName() {
		return name;
	}

	/** Returns the way the compound is fitted. Never null. */
	public FitStyle getFitStyle() {
		return fitStyle;
	}

	/** Returns the spectrometer frequency (MHz) the compound was made for. */
	public double getMagnetFrequency() {
		return magnetFrequency;
	}

	/** Returns the compound's author. Never null. */
	public String getAuthor() {
		return author;
	}

	/** Returns the pH range the compound is valid for. Never null. */
	public DoubleRange getOptimalPh() {
		return optimalPh;
	}

	/** Returns the compound's comment. Never null. */
	public String getComment() {
		return comment;
	}

	/** Returns the pulse sequence the compound was made for. Never null. */
	public String getPulseSequence() {
		return pulseSequence;
	}

	/** Returns when the compound was last saved (ms since the epoch): its key's serial. */
	public long getDateModified() {
		// The modification time is the key's serial, so equal keys mean equal modification times.
		return key.getSerial();
	}

	/** Returns the compound's id (CCID), or -1 if unknown. */
	public long getCompoundId() {
		return compoundId;
	}

	/** Returns the number of the compound's clusters. */
	public int getClusterCount() {
		return clusterCount;
	}

	/** Returns the id of the pack that holds the compound, or 0 if the row is not the library's. */
	public int getOwnerId() {
		return ownerId;
	}

	/**
	 * Returns true if the row is the revision of its compound that the library offers: the newest one of the
	 * library's packs.
	 */
	public boolean isSelected() {
		return selected;
	}

	/** Returns what orders rows of the same name. */
	public SortKey getSortKey() {
		return new SortKey(this);
	}

	@Override
	public boolean equals(Object other) {
		boolean same = (other == this);
		if (!same && other instanceof ChosenFile) {
			final ChosenFile row = (ChosenFile) other;
			// ownerId and selected are left out, so the same compound held by two packs gives
			// equal rows. Double.compare makes NaN equal to NaN and 0.0 differ from -0.0.
			same = key.equals(row.key) && name.equals(row.name) && fitStyle == row.fitStyle
					&& Double.compare(magnetFrequency, row.magnetFrequency) == 0 && author.equals(row.author)
					&& optimalPh.equals(row.optimalPh) && comment.equals(row.comment) && compoundId == row.compoundId
					&& pulseSequence.equals(row.pulseSequence) && clusterCount == row.clusterCount;
		}
		return same;
	}

	@Override
	public int hashCode() {
		// Hashes a subset of the fields that equals compares, so equal rows always hash alike.
		return Objects.hash(key, name, fitStyle, compoundId, clusterCount);
	}

	@Override
	public String toString() {
		return "[ChosenFile: " + name + "]";
	}

	/**
	 * Orders rows of the same name: by spectrometer frequency, then by their compound's key.
	 */
	public static final class SortKey {
		private final ChosenFile row;

		private SortKey(ChosenFile row) {
			this.row = row;
		}

		/** Returns a negative number, zero or a positive number as this key sorts before, with or after the other. */
		public int compareWith(SortKey other) {
			// The name is not compared, so rows are expected to be grouped by name already.
			// Frequencies are ordered as Double.compare orders them, and ties are broken by the
			// key's natural order.
			return ComparisonChain.start()
					.compare(row.magnetFrequency, other.row.magnetFrequency)
					.compare(row.key, other.row.key)
					.result();
		}
	}
}
