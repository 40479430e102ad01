package bratenia.ccma.model.compound.album.rules;

/**
 * The offsets of one peak of a cluster as parsed from a pHData block. The peak is the cluster's peak of the same
 * J index. The setters take the text of the album's tags.
 */
public class Peak
{
    private int jIndexID = -1;
    private double centerOffsetHz = 0.0;
    private double heightOffsetSi = 0.0;
    private double widthOffsetSw = 0.0;

    public void setJIndexID(String text)
    {
        jIndexID = ParseHelper.parseInt(text);
    }

    public void setCenterOffsetHz(String text)
    {
        centerOffsetHz = ParseHelper.parseDouble(text);
    }

    public void setHeightOffsetSi(String text)
    {
        heightOffsetSi = ParseHelper.parseDouble(text);
    }

    public void setWidthOffsetSw(String text)
    {
        widthOffsetSw = ParseHelper.parseDouble(text);
    }

    public int getJIndexID()
    {
        return jIndexID;
    }

    public double getCenterOffsetHz()
    {
        return centerOffsetHz;
    }

    public double getHeightOffsetSi()
    {
        return heightOffsetSi;
    }

    public double getWidthOffsetSw()
    {
        return widthOffsetSw;
    }

    /** @return true if the peak has a J index and numeric offsets. */
    public boolean isValid()
    {
        return jIndexID >= 0 && !Double.isNaN(centerOffsetHz) && !Double.isNaN(heightOffsetSi)
            && !Double.isNaN(widthOffsetSw);
    }
}
