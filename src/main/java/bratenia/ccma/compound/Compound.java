package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;
import bratenia.utils.log.Log;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

/**
 * All data relevant to a compound with contained clusters and peaks
 * will be stored here. This includes the data read from the
 * <code><compound></code> element in a library XML file.
 */
public class Compound implements Comparable, Iterable {

	private final Library2 library;
	private final CompoundData data;
	/**
	 * Set of clusters in this compound, by their ID. Always valid
	 * and up-to-date.
	 */
	private final SortedSet clusters;
	private boolean phMarked = false;
	// these two fields are relevant to precomputed groups
	private Map groupIndices;
	private int groupCount;

	/**
	 * Constructor. Free of side effects.
	 * 
	 * @param library (!null)
	 * @param compoundData (!null)
	 */
	protected Compound(Library2 library, CompoundData compoundData) {
		// check the preconditions (params non-null, etc.)
		if (library == null || compoundData == null) {
			throw new IllegalArgumentException("received null argument");
		}

		// member variables are never null after this
		this.groupIndices = null;
		this.groupCount = 0;
		this.clusters = Sets.newTreeSet();
		this.library = library;
		this.data = new CompoundData(compoundData);

		if (!this.data.isValid()) {
			throw new IllegalArgumentException("can't construct a compound"
					+ " with an invalid CompoundData object");
		}
	}

	/**
	 * Copy constructor - it constructs a deep-cloned version of the
	 * Compound.
	 * 
	 * @param library (!null)
	 * @param sourceCompound (!null)
	 */
	protected Compound(Library2 library, Compound sourceCompound) {
		// check the preconditions (params non-null, etc.)
		if (library == null || sourceCompound == null) {
			throw new IllegalArgumentException("received null argument");
		}

		// member variables are never null after this
		this.clusters = Sets.newTreeSet();
		this.library = library;
		this.data = sourceCompound.getData();
		
		// copy the clusters from the source compound
		Cluster sourceCluster;
		final Iterator cIter = sourceCompound.iterator();

		while (cIter.hasNext()) {
			sourceCluster = (Cluster)cIter.next();
			this.addCluster(this.copyCluster(sourceCluster));
		}
		
		this.phMarked = sourceCompound.phMarked;
	}

	/**
	 * @return (!null)
	 */
	public Library2 getLibrary() {
		return library;
	}

	/**
	 * @return CompoundData (!null)
	 */
	public CompoundData getData() {
		return new CompoundData(data);
	}

	/**
	 * @return the compound ID
	 */
	public long getCompoundID() {
		return this.data.getCCID();
	}

	/**
	 * @return this name
	 */
	public String getName() {
		return this.data.getName();
	}

	public Expression getLibraryConcentration() {
		return data.getLibraryConcExpnMM();
	}

	/**
	 * Marks this compound if its concentration or any cluster or peak
	 * expression uses the "ph" variable.
	 */
	protected void updatePhFlag() {
		phMarked = false;
		final String ph = "ph";

		if(getLibraryConcentration().hasVariable(ph)) {
			phMarked = true;
		} else {
			clust:
			for(Cluster cl:(Iterable<Cluster>) this) {
				if(cl.getLowerRange().hasVariable(ph) || cl.getUpperRange().hasVariable(ph)) {
					phMarked = true;
					break clust;
				}
				for(Peak pk:(Iterable<Peak>) cl) {
					if(pk.getCenterExpn().hasVariable(ph) || pk.getHeightExpn().hasVariable(ph) ||
							pk.getWidthExpn().hasVariable(ph) || pk.getRequiredExpn().hasVariable(ph)) {
						phMarked = true;
						break clust;
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return StringUtils2.format("{Compound %d '%s' (%d clusters)}", Long
		        .valueOf(getCompoundID()), getName(), Integer
		        .valueOf(getClusterCount()));
	}

	/**
	 * @return set of clusterIDs, else null
	 */
	public SortedSet getClustersInGroup(final Integer clusterID) {
		final SortedSet transformGroup = data.getTransformGroup(clusterID);
		SortedSet groupValuesSet = null;

		if (transformGroup != null) {
			// only keep group members that are clusters of this compound
			groupValuesSet = Sets.newTreeSet();

			Integer key;
			final Iterator groupValues = transformGroup.iterator();

			while (groupValues.hasNext()) {
				key = (Integer)groupValues.next();
				if (this.getClusterByID(key.intValue()) != null) {
					groupValuesSet.add(key);
				} else {
					Log
					        .logObject("Removed spurious transform group from "
							        + this.getName()
							        + " ("
							        + this.getCompoundID()
							        + "), cluster "
							        + clusterID);
				}
			}
		}

		return groupValuesSet;
	}
	
	/**
	 * Returns the transform group index of the given cluster. The map of
	 * group indices is built on the first call and reused afterwards.
	 * NOTE: this object is not synchronized.
	 * 
	 * @return the group index, or -1 if the cluster isn't known
	 */
	public int getGroupIndex(final int clusterID) {
		if (groupIndices == null) {
			Integer tempInteger;

			groupIndices = Maps.newHashMap();
			
			final SortedSet ids = this.getClusterIDs();
			Set nArray;

			while (ids.size() > 0) {
				tempInteger = (Integer) ids.first();

				nArray = this.getClustersInGroup(tempInteger);
				if (nArray == null) {
					assert !this.groupIndices.containsKey(tempInteger);
					
					this.groupIndices.put(tempInteger, groupCount++);
					
					// consider this "id" processed
					ids.remove(tempInteger);
				} else {
					// if this is a group, then insert all of its clusters
					// into the map with the same group index
					final Iterator groupIter = nArray.iterator();

					while (groupIter.hasNext()) {
						tempInteger = (Integer) groupIter.next();
						assert !this.groupIndices.containsKey(tempInteger);
						
						this.groupIndices.put(tempInteger, groupCount);
					}

					// a whole group counts as one index
					groupCount++;
					
					// get rid of the processed ids, for the next loop
					// through
					ids.removeAll(nArray);
				}
			}
			assert this.groupIndices.size() == this.getClusterCount();
		}
		final Object groupID = this.groupIndices.get(Integer.valueOf(clusterID));
		return groupID == null ?  -1 : ((Integer)groupID).intValue();
	}

	public int getGroupCount()
	{
		// doesn't matter what value is passed in
		this.getGroupIndex(0);
		return this.groupCount;
	}
	
	/**
	 * @return SortedSet (never null)
	 */
	private SortedSet getClusterIDs() {
		final SortedSet ids = Sets.newTreeSet();
		final Iterator ci = this.clusters.iterator();
		Cluster c;

		while (ci.hasNext()) {
			c = (Cluster) ci.next();
			ids.add(Integer.valueOf(c.getClusterID()));
		}
		return ids;
	}

	//=========================================================================
	// Cluster-related methods
	//=========================================================================

	/**
	 * Creates and returns a new, empty cluster. You might think of this as a
	 * factory method for clusters.
	 * 
	 * @param data
	 *            (!null)
	 * @return (!null)
	 */
	protected Cluster createCluster(ClusterData data) {
		if (data == null) {
			throw new IllegalArgumentException("received null argument");
		}

		return new Cluster(this, data);
	}

	/**
	 * Return a copy of the cluster that is linked only to the target compound;
	 * the source cluster is not changed.
	 * 
	 * @param source
	 *            (!null)
	 * @return (!null)
	 */
	protected Cluster copyCluster(Cluster source) {
		if (source == null) {
			throw new IllegalArgumentException("received null argument");
		}

		return new Cluster(this, source);
	}

	/**
	 * Adds the given cluster to this compound.
	 * 
	 * @param cluster
	 */
	protected void addCluster(Cluster cluster) {
		if (cluster == null) {
			throw new IllegalArgumentException("received null argument");
		}

		this.clusters.add(cluster);
	}

	/**
	 * @return (nClusters >= 0)
	 */
	public int getClusterCount() {
		return this.clusters.size();
	}

	/**
	 * Returns an iterator for all the clusters contained within this compound.
	 * Iterates in cluster ID order. Clusters are not copied.
	 * 
	 * @return (!null)
	 */
	@Override
	public Iterator iterator() {
		return this.clusters.iterator();
	}

	/**
	 * @param clusterID
	 * @return the cluster with the given clusterID, else null
	 */
	public Cluster getClusterByID(int clusterID) {
		final Iterator ci = this.iterator();
		Cluster cluster;

		while (ci.hasNext()) {
			cluster = (Cluster) ci.next();

			if (cluster.getClusterID() == clusterID) {
				return cluster;
			}
		}

		return null;
	}

	/**
	 * Count peaks in all clusters.
	 * 
	 * @return (>= 0)
	 */
	public int countPeaks() {
		int count = 0;
		final Iterator iter = this.iterator();

		while (iter.hasNext()) {
			count += ((Cluster) iter.next()).getPeakCount();
		}

		return count;
	}

	public int compareById(Compound otherCompound) {
		// the compounds belong to different libraries if the library
		// comparison fails
		if (!this.getLibrary().equals(otherCompound.getLibrary())) {
			throw new IllegalStateException("You should not compare "
			        + "peaks from different libraries!!");
		}

		final long val = this.getCompoundID() - otherCompound.getCompoundID();
		if (val < 0) {
			return -1;
		}
		if (val > 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public int compareTo(Object obj) {
		return compareById((Compound) obj);
	}
}
