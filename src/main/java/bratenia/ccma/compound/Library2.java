package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

/**
 * NOT thread safe.
 */
public class Library2 implements Iterable<Compound> {
	/**
	 * Replaced by a copy in both constructors; the default instance is never kept.
	 */
	private LibraryData libraryData;
	/**
	 * A TreeMap, so iteration runs in ascending compound-id order.
	 */
	private final SortedMap compounds; //Long ccid -> Compound compound pairs

	{
		libraryData = new LibraryData();
		compounds = Maps.newTreeMap();
	}

	public Library2(final LibraryData libraryData_) {
		if(libraryData_ == null) {
			throw new IllegalArgumentException("received null argument");
		}

		// Validation runs on the copy, so the caller's object is neither kept nor changed.
		this.libraryData = new LibraryData(libraryData_);
		if(!this.libraryData.isValid()) {
			throw new IllegalArgumentException("can't construct a library with an invalid libraryData_ object");
		}
	}

	/**copies the library data and every compound of the given library.*/
	public Library2(final Library2 old) {
		if(old == null) {
			throw new IllegalArgumentException("received null argument");
		}

		this.libraryData = new LibraryData(old.libraryData);
		for(final Iterator it = old.iterator(); it.hasNext();) {
			final Compound oldCompound = (Compound) it.next();
			// Each copy is owned by this library. A subclass override of copyCompound runs here,
			// before the subclass's own fields are initialized.
			final Compound newCompound = copyCompound(oldCompound);
			addCompound(newCompound);
		}
	}

	/** Builds a library from a list holding a LibraryData, followed by CompoundData objects,
	 * each followed by its ClusterData objects, each followed by its PeakData objects.
	 * @return the library, or null if building it failed.
	 * */
	public static final Library2 buildLibrary(final List objects) {
		// Input order is significant: each PeakData attaches to the last ClusterData, and each
		// ClusterData to the last CompoundData. An element placed before its parent causes a
		// NullPointerException, which the catch turns into a null return.
		if(objects == null || objects.isEmpty()) {
			throw new IllegalArgumentException();
		}
		Library2 result = null;
		Compound compound = null;
		Cluster cluster = null;
		try {
			for(final Iterator it = objects.iterator(); it.hasNext();) {
				final Object object = it.next();
				if(object instanceof LibraryData) {
					// With assertions disabled, a second LibraryData starts a new library and
					// drops the compounds read so far.
					assert result == null;
					final LibraryData libraryData = (LibraryData) object;
					result = new Library2(libraryData);
				} else if(object instanceof CompoundData) {
					final CompoundData compoundData = (CompoundData) object;
					compound = result.createCompound(compoundData);
					result.addCompound(compound);
				} else if(object instanceof ClusterData) {
					final ClusterData clusterData = (ClusterData) object;
					cluster = compound.createCluster(clusterData);
					compound.addCluster(cluster);
				} else if(object instanceof PeakData) {
					final PeakData peakData = (PeakData) object;
					final Peak peak = cluster.createPeak(peakData);
					// Objects of any other type are skipped without notice.
					cluster.addPeak(peak);
				}
			}
		} catch(Exception e) {
			// Any failure, including one from a constructor or validation, yields null rather than
			// a partial library.
			Log.logWithThrowable("Unexpected exception building library!", e);
			result = null;
		}

		//the ph flags are updated once all compounds are built
		if(result != null) {
			for(final Iterator it = result.iterator(); it.hasNext();) {
				final Compound aCompound = (Compound)it.next();
				aCompound.updatePhFlag();
			}
			return result;
		}
		//else
		return null;
	}

	public double getSpectrometerFrequency() {
		return libraryData.getSpectrometerFrequency();
	}
	public PulseSequence getPulseSequence() {
		return libraryData.getPulseSequence();
	}
	/** the library's transformable ph range.*/
	public DoubleRange getPHRange() {
		return libraryData.getTransformablePhRange();
	}
	public long getLibraryID() {
		return libraryData.getLibraryID();
	}
	public long getBuildDate() {
		return libraryData.getBuildDate();
	}

	public String getDisplayName() {
		return libraryData.getDisplayName();
	}
	public int size() {
		return compounds.size();
	}
	/** retrieves the Compound keyed by the input ccid_ value.
	 * @return the Compound, or null if no compound in the
	 *              library has the input ccid.
	 * */
	public Compound getCompound(final long ccid_) {
		final Long ccid = new Long(ccid_);
		return (Compound) compounds.get(ccid);
	}

	/**
	 * A live view of the map: it reflects later additions, and remove() deletes from the library.
	 */
	public Iterator<Compound> iterator() {
		final Iterator it = compounds.values().iterator();
		return it;
	}
	
	public String toString() {
		return StringUtils2.format("{Compound Library (%d compounds)}", this.size());
	}
	
	/**@return a new Compound for this Library, initialized from the given compound data */
	protected Compound createCompound(final CompoundData aCompoundData_) {
		return new Compound(this, aCompoundData_);
	}
	
	/**@return a copy of the given Compound for this Library */
	protected Compound copyCompound(final Compound old_) {
		return new Compound(this, old_);
	}
	
	protected void addCompound(final Compound aCompound_) {
		if(aCompound_ == null) {
			throw new IllegalArgumentException("received null argument");
		}

		// A compound whose id is already present replaces the earlier one, so size() counts
		// distinct ids.
		final Long compoundID = new Long(aCompound_.getCompoundID());
		compounds.put(compoundID, aCompound_);
	}

}
