package bratenia.ccma.model.compound.album;

import bratenia.ccma.chemistry.PhValue;

import com.google.common.base.Preconditions;

/**
 * A reference compound at one pH: the pH, the concentrations and acquisition time of its measurement, and its
 * clusters at that pH.
 */
public final class Snapshot extends LinkedClusters
{
    private int pHSnapShotID = -1;
    private PhValue pH = PhValue.DEFAULT;
    private double concentration = Double.NaN;
    private double calciumConcentration = Double.NaN;
    private double acquisitionTime = Double.NaN;

    public void setPHSnapShotID(int id)
    {
        pHSnapShotID = id;
    }

    public void setPH(PhValue pH)
    {
        Preconditions.checkNotNull(pH);
        this.pH = pH;
    }

    /** @param concentration the compound's concentration, in mM. */
    public void setConcentration(double concentration)
    {
        this.concentration = concentration;
    }

    /** @param calciumConcentration the calcium concentration, in mM. */
    public void setCalciumConcentration(double calciumConcentration)
    {
        this.calciumConcentration = calciumConcentration;
    }

    /** @param acquisitionTime the acquisition time, in seconds. */
    public void setAcquisitionTime(double acquisitionTime)
    {
        this.acquisitionTime = acquisitionTime;
    }

    /** @return a new cluster of this snapshot, not yet added to it. */
    public SpectrumCluster newCluster()
    {
        return new SnapshotCluster();
    }

    public int getPHSnapShotID()
    {
        return pHSnapShotID;
    }

    public PhValue getPH()
    {
        return pH;
    }

    /** @return the pH as shown to the user. */
    public String getPHString()
    {
        return pH.formatValue();
    }

    public double getConcentration()
    {
        return concentration;
    }

    public double getCalciumConcentration()
    {
        return calciumConcentration;
    }

    public double getAcquisitionTime()
    {
        return acquisitionTime;
    }
}
