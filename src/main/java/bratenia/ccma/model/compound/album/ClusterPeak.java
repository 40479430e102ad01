package bratenia.ccma.model.compound.album;

import bratenia.ccma.chemistry.FrequencyUnit;

import com.google.common.base.Preconditions;

/**
 * One line of a cluster, known by its J index, with the offsets of its centre, height and width from those that
 * the cluster's splitting gives it.
 */
public final class ClusterPeak
{
    private final int jIndex;
    private double centerOffsetHz = 0.0;
    private double heightOffsetSi = 0.0;
    private double widthOffsetSw = 0.0;

    ClusterPeak(int jIndex)
    {
        this.jIndex = jIndex;
    }

    public int getJIndex()
    {
        return jIndex;
    }

    /**
     * @param offset the offset of the line's centre.
     * @param unit the unit of the offset: Hz.
     */
    public void setCenterOffsetHz(double offset, FrequencyUnit unit)
    {
        Preconditions.checkArgument(unit == FrequencyUnit.HZ, "centre offsets are in Hz: %s", unit);
        centerOffsetHz = offset;
    }

    /** @param offset the offset of the line's height, in percent of the DSS height. */
    public void setHeightOffsetSi(double offset)
    {
        heightOffsetSi = offset;
    }

    /** @param offset the offset of the line's width, in percent of the DSS width. */
    public void setWidthOffsetSw(double offset)
    {
        widthOffsetSw = offset;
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
}
