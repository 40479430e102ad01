package bratenia.ccma.model.compound.album.rules;

/**
 * The profile block of an album: which reference compound the album holds and at which spectrometer frequency. The
 * setters take the text of the album's tags.
 */
public class CompoundProfile
{
    private long ccid = -1L;
    private String name = "";
    private double molecularWeight = Double.NaN;
    private double specFrequency = Double.NaN;
    private String comment = "";

    public void setCCID(String text)
    {
        ccid = ParseHelper.parseLong(text);
    }

    public void setName(String text)
    {
        name = text == null ? "" : text.trim();
    }

    public void setMolecularWeight(String text)
    {
        molecularWeight = ParseHelper.parseDouble(text);
    }

    public void setSpecFrequency(String text)
    {
        specFrequency = ParseHelper.parseDouble(text);
    }

    public void setComment(String text)
    {
        comment = text == null ? "" : text.trim();
    }

    /** @return the compound's CCID, or -1 if the album states none. */
    public long getCCID()
    {
        return ccid;
    }

    public String getName()
    {
        return name;
    }

    /** @return the molecular weight, or NaN if the album states none. */
    public double getMolecularWeight()
    {
        return molecularWeight;
    }

    /** @return the spectrometer frequency in MHz, or NaN if the album states none. */
    public double getSpecFrequency()
    {
        return specFrequency;
    }

    public String getComment()
    {
        return comment;
    }
}
