package bratenia.ccma.model.compound.album.rules;

import bratenia.utils.range.DoubleRange;

/**
 * A cluster as parsed from a pHData or template block: its identifier, centre, height, width, transform window and
 * line shape factors. The setters take the text of the album's tags.
 */
public class Cluster
{
    private int clusterID = -1;
    private double centerPPM = Double.NaN;
    private double heightSi = Double.NaN;
    private double widthSw = Double.NaN;
    private DoubleRange transformWindowPPM = null;
    private double exchangeFactor = 0.0;
    private double aFactor = 1.0;
    private double t2 = 0.0;

    public void setClusterID(String text)
    {
        clusterID = ParseHelper.parseInt(text);
    }

    public void setCenterPPM(String text)
    {
        centerPPM = ParseHelper.parseDouble(text);
    }

    public void setHeightSi(String text)
    {
        heightSi = ParseHelper.parseDouble(text);
    }

    public void setWidthSw(String text)
    {
        widthSw = ParseHelper.parseDouble(text);
    }

    /**
     * @param maxPpm the upper end of the window the cluster may be moved in, in ppm.
     * @param minPpm the lower end.
     */
    public void setTransformWindowPPM(String maxPpm, String minPpm)
    {
        double max = ParseHelper.parseDouble(maxPpm);
        double min = ParseHelper.parseDouble(minPpm);
        transformWindowPPM = Double.isNaN(max) || Double.isNaN(min) ? null : new DoubleRange(min, max);
    }

    public void setExchangeFactor(String text)
    {
        exchangeFactor = ParseHelper.parseDouble(text);
    }

    public void setAFactor(String text)
    {
        aFactor = ParseHelper.parseDouble(text);
    }

    public void setT2(String text)
    {
        t2 = ParseHelper.parseDouble(text);
    }

    public int getClusterID()
    {
        return clusterID;
    }

    public double getCenterPPM()
    {
        return centerPPM;
    }

    /** @return the height, in percent of the DSS height. */
    public double getHeightSi()
    {
        return heightSi;
    }

    /** @return the width, in percent of the DSS width. */
    public double getWidthSw()
    {
        return widthSw;
    }

    /** @return the window the cluster may be moved in, in ppm, or null if the album gives none. */
    public DoubleRange getTransformWindowPPM()
    {
        return transformWindowPPM;
    }

    public double getExchangeFactor()
    {
        return exchangeFactor;
    }

    public double getAFactor()
    {
        return aFactor;
    }

    public double getT2()
    {
        return t2;
    }

    /** @return true if the cluster has an identifier, a centre, a height, a width and numeric factors. */
    public boolean isValid()
    {
        return clusterID >= 0 && !Double.isNaN(centerPPM) && heightSi >= 0.0 && widthSw >= 0.0
            && !Double.isNaN(exchangeFactor) && !Double.isNaN(aFactor) && !Double.isNaN(t2);
    }
}
