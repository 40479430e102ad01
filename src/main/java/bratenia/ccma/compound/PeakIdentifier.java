package bratenia.ccma.compound;

// An instance of this class can refer to a peak,
// a cluster, or simply an illegal/null value.
public final class PeakIdentifier implements Comparable
{
	private final long compoundId;
	private final int clusterIndex;
	private final int peakIndex;

	/**
	 *
	 * @param compoundID -- the "compound ID" of the compound identified by this class; must be >= 0.
	 * clusterIndex and peakIndex must be >= -1.
	 * @throws IllegalArgumentException if an argument to this constructor is illegal.
	 */
	public PeakIdentifier(long compoundID, int clusterIndex, int peakIndex)
	{
		if( (clusterIndex >= -1) &&
			(peakIndex >= -1) &&
			(compoundID >= 0) )
		{
		this.compoundId = compoundID;
		this.clusterIndex = clusterIndex;
		this.peakIndex = peakIndex;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	public PeakIdentifier(long compoundID, int clusterIndex)
	{
		this(compoundID, clusterIndex, -1);
	}

	public long getCompoundId()
	{
		return this.compoundId;
	}

	public int getClusterIndex()
	{
		return this.clusterIndex;
	}

	/**
	 * @return -1 ==> illegal value.
	 */
	public int getPeakIndex()
	{
		return this.peakIndex;
	}

	public boolean isPeakLevel()
	{
		return ( (getPeakIndex() >= 0 ) &&
				 (getClusterIndex() >= 0) &&
				 (getCompoundId() >= 0) );
	}

	public boolean isClusterLevel()
	{
		return ( (getPeakIndex() < 0 ) &&
				 (getClusterIndex() >= 0) &&
				 (getCompoundId() >= 0) );
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if(obj instanceof PeakIdentifier)
		{
			PeakIdentifier pid = (PeakIdentifier) obj;
			result = ( (pid.getCompoundId() == this.getCompoundId() ) &&
					   (pid.getClusterIndex() == this.getClusterIndex() ) &&
					   (pid.getPeakIndex() == this.getPeakIndex() ) );
		}
		return result;
	}

	@Override
	public int hashCode()
	{
		return ( ((short) this.getCompoundId()) * 400 +
				this.getClusterIndex() * 50 +
				this.getPeakIndex() );
	}

	@Override
	public String toString()
	{
		return "[ cpd: " + this.getCompoundId() +
			   " cl: " + this.getClusterIndex() +
			   " pk: " + this.getPeakIndex() + " ]";
	}

	/** Comparator method.
	 * See {@link Comparable}.
	 */
	public int compareToId(PeakIdentifier another)
	{
		if(another == null) return -1;

		long thatCID = another.getCompoundId();
		long thisCID = this.getCompoundId();
		if(thisCID < thatCID)
		{
			return -1;
		}
		else if(thisCID > thatCID)
		{
			return 1;
		}

		int thatCIX = another.getClusterIndex();
		int thisCIX = this.getClusterIndex();
		if(thisCIX < thatCIX)
		{
			return -1;
		}
		else if(thisCIX > thatCIX)
		{
			return 1;
		}

		int thatPIX = another.getPeakIndex();
		int thisPIX = this.getPeakIndex();
		if(thisPIX < thatPIX)
		{
			return -1;
		}
		else if(thisPIX > thatPIX)
		{
			return 1;
		}

		assert(this.equals(another));
		return 0;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareToId((PeakIdentifier) o);
	}

}
