package bratenia.ccma.compound2;

import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.chemistry.Concentration;
import bratenia.utils.expression.Expression;

import com.google.common.base.Preconditions;

/**
 * The Compound class holds the data for a Compound as Expressions instead of raw values. Its peaks are grouped in
 * clusters, and each peak can also be addressed with a ClusterPeak key.
 */
public final class Compound extends CompoundBase2
{
    /**
     * Null means the compound is sampled at its library heights. Any non-null value makes a
     * SampledCurve draw the peaks at this concentration instead.
     */
    private Concentration concentration = null;

    /**
     * Creates an empty Compound.
     */
    public Compound()
    {
    }

    /**
     * Creates a Compound from another one.
     *
     * @param compound The Compound to copy from
     */
    public Compound(final Compound compound)
    {
        // The superclass copies the peak data. Only the concentration is handled in this class.
        super(compound);
        // This reads the source under the source's own lock. The same Concentration object is
        // shared, not copied.
        concentration = compound.getConcentration();
    }

    /**
     * Tests if a cluster index and a peak index address a peak in this Compound instance.
     *
     * @param cluster The cluster index
     * @param peak The peak index within the cluster
     * @return True if valid, false if not
     */
    public boolean isPeakIndexValid(final int cluster, final int peak)
    {
        // The cluster index is checked first. The && stops early, so getClusters().get(cluster)
        // only ever sees a valid index. Holding this monitor keeps the count stable only against
        // other code that also locks this compound.
        synchronized (this) { return isValidIndex(cluster)
                                     && (peak >= 0)
                                     && (peak < getClusters().get(cluster).peakCount()); }
    }

    /**
     * Tests if a ClusterPeak is a valid representation in this Compound instance (that is, that the indices for
     * the cluster and peak of the ClusterPeak correspond to a peak in this Compound).
     *
     * @param p The ClusterPeak to test
     * @return True if valid, false if not
     */
    public boolean isValid(final ClusterPeak p) { synchronized (this) { return isPeakIndexValid(p.getCluster(), p.getPeak()); } }

    /**
     * Sets the concentration the compound is sampled at: a {@link bratenia.ccma.curve.SampledCurve} then draws its
     * peaks at that concentration rather than at their heights in the library.
     *
     * @param value The concentration, or null to sample the library's heights
     */
    public void setConcentration(final Concentration value) { synchronized (this) { concentration = value; } }

    /**
     * Returns the concentration set by {@link #setConcentration(Concentration)}.
     *
     * @return The concentration, or null if the compound is sampled at its library heights
     */
    public Concentration getConcentration() { synchronized (this) { return concentration; } }

    /**
     * Calls removePeak(int, int) with the cluster and peak indices of the given key.
     *
     * @param peak The peak to use
     */
    public void removePeak(final ClusterPeak peak) { removePeak(peak.getCluster(), peak.getPeak()); }

    /**
     * Removes the peaks of this compound that are identified by the given ClusterPeaks.
     *
     * @param clusterPeaks The ClusterPeaks to remove. Nothing happens if null.
     */
    public void removePeaks(final ClusterPeak[] clusterPeaks)
    {
        // A null array does nothing. A null element inside it throws NullPointerException when its
        // indices are read.
        if (clusterPeaks != null)
        {
            // These are parallel arrays: clusters[i] and peaks[i] give the same peak, in the order
            // the keys were passed.
            final int[] clusters = new int[clusterPeaks.length];
            final int[] peaks = new int[clusterPeaks.length];

            for (int i = 0; i < clusterPeaks.length; i++)
            {
                clusters[i] = clusterPeaks[i].getCluster();
                peaks[i] = clusterPeaks[i].getPeak();
            }

            removePeaks(clusters, peaks);
        }
    }

    /**
     * Sets the alpha expression of the peak identified by a ClusterPeak key.
     *
     * @param key What to use as the key
     * @param value The value the alpha of the peak is set to.
     */
    public void setPeakAlpha(final ClusterPeak key, final Expression value)
    {
        // A null key throws NullPointerException here.
        setPeakAlpha(key.getCluster(), key.getPeak(), value);
    }

    /**
     * Returns the alpha expression of the peak identified by a ClusterPeak key.
     *
     * @param key The key to use to identify the specific peak
     * @return The alpha of the peak.
     */
    public Expression getPeakAlpha(final ClusterPeak key) { return getPeakAlpha(key.getCluster(), key.getPeak()); }

    /**
     * Returns the height. See getPeakHeight() for more information.
     *
     * @param key What to use as the key
     * @return The height of the peak
     * @see Compound#getPeakHeight(int, int)
     */
    public double getHeight(final ClusterPeak key) { return getPeakHeight(key.getCluster(), key.getPeak()); }

    /**
     * Sets the beta expression of the peak identified by a ClusterPeak key.
     *
     * @param key What to use as a key.
     * @param beta The value to set the beta of the peak to
     */
    public void setPeakBeta(final ClusterPeak key, final Expression beta) { setPeakBeta(key.getCluster(), key.getPeak(), beta); }

    /**
     * Returns the width of the peak at the given ClusterPeak location.
     *
     * @param key The key to use to identify the specific peak
     * @return The width of the peak
     * @see Compound#getPeakWidth(int, int)
     */
    public double getWidth(final ClusterPeak key) { return getPeakWidth(key.getCluster(), key.getPeak()); }

    /**
     * Returns the beta expression of the peak at the given ClusterPeak location.
     *
     * @param key The key to use to identify the specific peak
     * @return The beta of the peak
     * @see Compound#getPeakBeta(int, int)
     */
    public Expression getPeakBeta(final ClusterPeak key) { return getPeakBeta(key.getCluster(), key.getPeak()); }

    /**
     * Sets the gamma expression of the peak at the given ClusterPeak location.
     *
     * @param key The key to use to identify the specific peak
     * @param gamma The value to set the gamma of the peak to
     * @see Compound#setPeakGamma(int, int, Expression)
     */
    public void setPeakGamma(final ClusterPeak key, final Expression gamma) { setPeakGamma(key.getCluster(), key.getPeak(), gamma); }

    /**
     * Returns the gamma expression of a peak.
     *
     * @param key Identifies the peak
     * @return The gamma of the peak
     * @see Compound#getPeakGamma(int, int)
     */
    public Expression getPeakGamma(final ClusterPeak key) { return getPeakGamma(key.getCluster(), key.getPeak()); }

    /**
     * Returns the position of the peak.
     *
     * @param key Identifies the peak
     * @return The position of the peak
     * @see Compound#getPeakPosition(int, int)
     */
    public double getPosition(final ClusterPeak key) { return getPeakPosition(key.getCluster(), key.getPeak()); }

    /**
     * Returns the gamma, alpha and beta expressions of a peak as an Expression[3].
     */
    @Override
    public Object getState(final int cluster, final int peak)
    {
        synchronized (this)
        {
            // The slot order is gamma, alpha, beta. setState reads the slots back in that order,
            // so both methods must change together.
            final Expression[] results = new Expression[3];

            results[0] = getPeakGamma(cluster, peak);
            results[1] = getPeakAlpha(cluster, peak);
            results[2] = getPeakBeta(cluster, peak);

            return results;
        }
    }

    /**
     * Inserts a peak from a state returned by getState(int, int).
     */
    @Override
    public void setState(final int cluster, final int peak, final Object result)
    {
        // A null result fails the instanceof test, so it is rejected here too. The length is not
        // checked: an array shorter than three throws ArrayIndexOutOfBoundsException below.
        Preconditions.checkArgument(result instanceof Expression[]);

        final Expression[] actual = (Expression[])result;

        // This inserts a new peak at the index rather than replacing the one there.
        insertPeak(cluster, peak, actual[0], actual[1], actual[2]);
    }

    /**
     * Returns a copy of the cluster that is stored at the cluster index.
     * @param cluster The cluster index
     * @return An Object of type PeakCluster
     */
    public Object getCluster(final int cluster)
    {
        synchronized (this)
        {
            // Despite its name, this is the stored cluster itself. The copy is made on the next
            // line.
            final PeakCluster clone = getClusters().get(cluster);

            // Callers get new lists, so changing them leaves this compound alone. The Expression
            // elements and bounds are still shared.
            return new PeakCluster(clone);
        }
    }

    /**
     * Inserts a cluster at the given cluster index. The state must be a PeakCluster.
     */
    public void setCluster(final int cluster, final Object state)
    {
        // A null state fails the instanceof test and is rejected as well.
        Preconditions.checkArgument(state instanceof PeakCluster);

        // The given cluster is passed on as is. This method makes no copy of it.
        insertCluster(cluster, (PeakCluster)state);
    }

    /**
     * Returns a string representation of the object.
     *
     * @return A string representation of the object
     */
    @Override
    public String toString() { return "[Compound: " + getName() + "]"; }
}
