package bratenia.ccma.model.compound.album.rules;

import bratenia.ccma.chemistry.PhValue;

/**
 * A pH snapshot as parsed from a pHData block: its identifier, pH, concentrations and acquisition time. The setters
 * take the text of the album's tags.
 */
public class PHSnapShot
{
    private int pHSnapShotID = -1;
    private double pH = Double.NaN;
    private double concentration = Double.NaN;
    private double calciumConcentration = Double.NaN;
    private double acquisitionTime = Double.NaN;

    public void setPHSnapShotID(String text)
    {
        pHSnapShotID = ParseHelper.parseInt(text);
    }

    public void setPH(String text)
    {
        pH = ParseHelper.parseDouble(text);
    }

    public void setConcentration(String text)
    {
        concentration = ParseHelper.parseDouble(text);
    }

    public void setCalciumConcentration(String text)
    {
        calciumConcentration = ParseHelper.parseDouble(text);
    }

    public void setAcquisitionTime(String text)
    {
        acquisitionTime = ParseHelper.parseDouble(text);
    }

    public int getPHSnapShotID()
    {
        return pHSnapShotID;
    }

    public double getPH()
    {
        return pH;
    }

    /** @return the compound's concentration, in mM. */
    public double getConcentration()
    {
        return concentration;
    }

    /** @return the calcium concentration, in mM. */
    public double getCalciumConcentration()
    {
        return calciumConcentration;
    }

    /** @return the acquisition time, in seconds. */
    public double getAcquisitionTime()
    {
        return acquisitionTime;
    }

    /** @return true if every value was given and the pH is a valid pH. */
    public boolean isValid()
    {
        return pHSnapShotID >= 0 && !Double.isNaN(pH) && PhValue.VALID_RANGE.contains(pH) && concentration >= 0.0
            && calciumConcentration >= 0.0 && acquisitionTime >= 0.0;
    }
}
