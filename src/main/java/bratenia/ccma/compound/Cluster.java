package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;

import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.SortedSet;

/**
 * All data relevant to a cluster with contained peaks will be stored here.
 * A cluster belongs to a compound and keeps its peaks sorted.
 * 
 */
public class Cluster implements Comparable, Iterable<Peak> {
	private final Compound	compound;
	private final ClusterData		data;
	/**
	 * Set of peaks in this cluster. Always valid and up-to-date.
	 */
	private final SortedSet	peaks;

	/**
	 * Constructor. Free of side effects.
	 * 
	 * @param compound
	 *            enclosing compound (!null)
	 * @param data
	 *            cluster data (!null, valid)
	 */
	protected Cluster(Compound compound, ClusterData data) {
		// check the preconditions (params non-null, etc.)
		if (compound == null || data == null) {
			throw new IllegalArgumentException("received null argument");
		}

		// member variables are never null after this
		this.peaks = Sets.newTreeSet();
		this.compound = compound;
		this.data = new ClusterData(data);

		if (!this.data.isValid()) {
			throw new IllegalArgumentException("can't construct a cluster"
			        + " with an invalid ClusterData object");
		}
	}

	/**
	 * Copy constructor. This makes copies of all peaks that will be associated
	 * with this cluster, so that no peak instances are shared across copied
	 * libraries.
	 * 
	 * @param compound
	 *            enclosing compound (!null)
	 * @param source
	 *            cluster (!null)
	 */
	protected Cluster(Compound compound, Cluster source) {
		// check the preconditions (params non-null, etc.)
		if (compound == null || source == null) {
			throw new IllegalArgumentException("received null argument");
		}

		// member variables are never null after this
		this.peaks = Sets.newTreeSet();
		this.compound = compound;
		this.data = source.getData();

		// copy the peaks
		final Iterator peakiter = source.iterator();

		while (peakiter.hasNext()) {
			final Peak peak = (Peak)peakiter.next();

			this.addPeak(createPeak(peak.copyPeakData()));
		}
	}

	/**
	 * @return the enclosing compound; never null
	 */
	public Compound getCompound() {
		return compound;
	}

	/**
	 * @return the enclosing library; never null
	 */
	public Library2 getLibrary() {
		return getCompound().getLibrary();
	}

	/**
	 * @return (!null)
	 */
	public ClusterData getData() {
		return new ClusterData(data);
	}

	/**
	 * @return this cluster's cluster ID
	 */
	public int getClusterID() {
		return this.data.getClusterID();
	}

	/**
	 * @return the lowerTransformRangePPM (in PPM units; never null)
	 */
	public Expression getLowerRange() {
		final Expression lowerTransformRangePPM = data
		        .getLowerTransformRangePPM();

		assert lowerTransformRangePPM != null;
		return lowerTransformRangePPM;
	}

	/**
	 * @return the upperTransformRangePPM (in PPM units; never null)
	 */
	public Expression getUpperRange() {
		final Expression upperTransformRangePPM = data
		        .getUpperTransformRangePPM();

		assert upperTransformRangePPM != null;
		return upperTransformRangePPM;
	}

	@Override
	public String toString() {
		return StringUtils2.format("{Cluster %d (%d peaks)}", getClusterID(),
		        this.getPeakCount());
	}

	/**
	 * Creates an return a new peak. You might think of this a factory method
	 * for peaks.
	 * 
	 * @param data
	 *            (!null)
	 * @return (!null)
	 */
	protected Peak createPeak(PeakData data) {
		if (data == null) {
			throw new IllegalArgumentException("received null argument");
		}

		return new Peak(this, data);
	}

	/**
	 * Adds the given peak to this cluster.
	 * 
	 * @param peak
	 */
	protected void addPeak(Peak peak) {
		if (peak == null) {
			throw new IllegalArgumentException("received null argument");
		}

		this.peaks.add(peak);
	}

	/**
	 * Allows the client to iterate across the peaks belonging to this cluster.
	 * Peaks are returned in sorted order.
	 * 
	 * @return (!null)
	 */
	@Override
	public Iterator<Peak> iterator() {
		assert this.peaks.size() > 0 : "cluster has no peaks";
		return peaks.iterator();
	}

	/**
	 * @return nPeaks (>= 0)
	 */
	public int getPeakCount() {
		return this.peaks.size();
	}

	/**
	 * Compare by compound ID and cluster ID. Comparing clusters from different
	 * libraries throws IllegalStateException.
	 * 
	 * @param otherPeak
	 * @return -1, 0, + 1
	 */
	public int compareByPeaks(Cluster otherPeak) {
		final Compound myCompound = this.getCompound();
		final Compound otherCompound = otherPeak.getCompound();

		// the clusters belong to different libraries if the library
		// comparison fails
		if (!this.getLibrary().equals(otherPeak.getLibrary())) {
			throw new IllegalStateException("You should not compare "
			        + "peaks from different libraries!!");
		}

		// compare compound IDs first, then cluster IDs
		long val = (myCompound.getCompoundID() * 100000) + this.getClusterID()
		        * 1000 - ((otherCompound.getCompoundID() * 100000) + otherPeak
		        .getClusterID() * 1000);

		// always return -1, 0 or +1
		if (val < 0) {
			val = -1;
		} else if (val > 0) {
			val = 1;
		}

		return (int)val;
	}

	/**
	 * Compare by compound ID and cluster ID.
	 * @param obj
	 * @return -1, 0, + 1
	 */
	@Override
	public int compareTo(Object obj) {
		return compareByPeaks((Cluster)obj);
	}
}
