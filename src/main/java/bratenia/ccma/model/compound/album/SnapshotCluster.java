package bratenia.ccma.model.compound.album;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.model.compound.album.rules.ParseHelper;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

/**
 * A cluster at one pH snapshot: besides its splitting tree, its centre, height, width, transform window and line
 * shape factors at that pH.
 */
public class SnapshotCluster extends SpectrumCluster
{
    private double centerPPM = Double.NaN;
    private double heightSi = Double.NaN;
    private double widthSw = Double.NaN;
    private DoubleRange transformWindowPPM = null;
    private double exchangeFactor = 0.0;
    private double aFactor = 1.0;
    private double t2 = 0.0;

    /**
     * @param center the cluster's centre.
     * @param unit the unit of the centre: ppm.
     */
    public void setCenterPPM(double center, FrequencyUnit unit)
    {
        Preconditions.checkArgument(unit == FrequencyUnit.PPM, "cluster centres are in ppm: %s", unit);
        centerPPM = center;
    }

    /** @param heightSi the height, in percent of the DSS height. */
    public void setHeightSi(double heightSi)
    {
        this.heightSi = heightSi;
    }

    /** @param widthSw the width, in percent of the DSS width. */
    public void setWidthSw(double widthSw)
    {
        this.widthSw = widthSw;
    }

    /** @param window the window the cluster may be moved in, in ppm, or null for none. */
    public void setTransformWindowPPM(DoubleRange window)
    {
        transformWindowPPM = window;
    }

    public void setExchangeFactor(double exchangeFactor)
    {
        this.exchangeFactor = exchangeFactor;
    }

    public void setAFactor(double aFactor)
    {
        this.aFactor = aFactor;
    }

    public void setT2(double t2)
    {
        this.t2 = t2;
    }

    public double getCenterPPM()
    {
        return centerPPM;
    }

    public double getHeightSi()
    {
        return heightSi;
    }

    public double getWidthSw()
    {
        return widthSw;
    }

    /** @return the transform window, in ppm, or null if the album gives none. */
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

    /**
     * One level of a cluster's splitting as parsed from a pHData or template block; the setters take the text of
     * the album's tags.
     */
    public static class JLevel
    {
        private int jLevelIndex = -1;
        private double jCouplingHz = Double.NaN;

        public void setJLevelIndex(String text)
        {
            jLevelIndex = ParseHelper.parseInt(text);
        }

        public void setJCouplingHz(String text)
        {
            jCouplingHz = ParseHelper.parseDouble(text);
        }

        public int getJLevelIndex()
        {
            return jLevelIndex;
        }

        /** @return the J coupling, in Hz, or NaN if the block gives none. */
        public double getJCouplingHz()
        {
            return jCouplingHz;
        }

        /** @return true if the level has an index and a J coupling. */
        public boolean isValid()
        {
            return jLevelIndex >= 0 && !Double.isNaN(jCouplingHz);
        }
    }
}
