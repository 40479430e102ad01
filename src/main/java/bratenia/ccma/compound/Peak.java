/*
 * Represents one peak inside a Cluster, holding its own validated copy of a PeakData and
 * delegating its id and expressions to that copy. Compound and library lookups go up through the
 * cluster. Ordering compares peaks by compound, cluster and peak id within one library.
 */
package bratenia.ccma.compound;

import bratenia.utils.StringUtils2;
import bratenia.utils.expression.Expression;

class Peak implements Comparable
{
    private final Cluster cluster;
    private final PeakData peakData;

	protected Peak(Cluster cluster, PeakData peakData)
	{
		if(cluster == null || peakData == null) {
			throw new IllegalArgumentException("received null argument");
		}
        this.cluster = cluster;
        // The data is copied before the check, so later changes to the caller's PeakData neither
        // affect this peak nor bypass validation.
        this.peakData = new PeakData(peakData);
        if(!this.peakData.isValid()) {
			throw new IllegalArgumentException("can't construct a peak with an invalid PeakData object");
        }
	}

	//----------------------------------------------
	public Cluster getCluster()
	{
		return this.cluster;
	}
	//--------------------------------------------------------
	public Compound getCompound()
	{
		return this.getCluster().getCompound();
	}

	//---------------------------
	public Library2 getLibrary()
	{
		return this.getCompound().getLibrary();
	}
	
	//----------------------------------------------------------
	public PeakData copyPeakData()
	{
		// Returns a new copy so that callers cannot change the data this peak holds.
		return new PeakData(this.peakData);
	}

  
	//----------------------------------------------------------------
    public int getPeakID()
    {
        return this.peakData.getPeakID();
    }
    
  //----------------------------------------
    public Expression getRequiredExpn() {
		return this.peakData.getRequiredExpn();
	}
    
    //-----------------------------------------
    public Expression getCenterExpn() {
		return this.peakData.getCenterExpn();
	}

	//-----------------------------------------
    public Expression getHeightExpn() {
		return this.peakData.getHeightExpn();
	}
	
	//-----------------------------------------
    public Expression getWidthExpn() {
		return this.peakData.getWidthExpn();
	}
    
    //-----------------------------------
    @Override
    public String toString()
    {
        return StringUtils2.format("{Peak %d}", this.getPeakID());
    }

    //------------------------------------------------------
    public int compareToPeak(Peak peak)
    {      
        Cluster cluster1 = this.getCluster();
        Cluster cluster2 = peak.getCluster();
        
        Compound compound1 = this.getCompound();
        Compound compound2 = peak.getCompound();
        
        Library2 lib1 = this.getLibrary();
        Library2 lib2 = peak.getLibrary();
        
        // Peaks from different libraries, as judged by equals, are rejected rather than ordered.
        if(!lib1.equals(lib2))	{
        	throw new IllegalStateException("You should not compare peaks from different libraries!!");
        }
        // Builds one key per peak and subtracts them: compound 2, cluster 3, peak 5 gives 203005,
        // and compound 2, cluster 4, peak 1 gives 204001, so the first sorts before the second.
        // The long multiplier keeps the compound term from overflowing int.
        long retVal = (compound1.getCompoundID())*100000L + (cluster1.getClusterID())*1000 + this.getPeakID() -
			          (compound2.getCompoundID())*100000L - (cluster2.getClusterID())*1000 - peak.getPeakID();
        
        // Reducing the long difference to -1, 0 or 1 avoids truncating it to an int.
        if(retVal < 0)        return -1;
        else if(retVal > 0)   return 1;
        else  return 0;
    }

	@Override
	public int compareTo(Object o) {
		// Any argument that is not a Peak fails with ClassCastException.
		return this.compareToPeak((Peak) o);
	}
}
