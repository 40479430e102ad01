package bratenia.ccma.compound2;

import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.expression.Expression;
import bratenia.utils.range.DoubleRange;

/**
 * Evaluates the expressions of a compound's peaks and clusters with the compound's variable values.
 *
 * Each peak holds three expressions: gamma is its height, alpha its position (ppm) and beta its width.
 * A cluster's alpha and beta are its lower and upper bounds.
 */
@SuppressWarnings("serial")
public abstract class CompoundBase2 extends PeakClusterList
{
    /**
     * Guarded by this: every put and every evaluation in this class holds the compound's lock.
     */
    private final EvalContext context = new EvalContext();
    private MetaProfile metaProfile;

    protected CompoundBase2()
    {
    }

    /**
     * Copies the compound, its clusters, its peaks and its variable values.
     *
     * @param rhs a non-null compound to copy
     */
    protected CompoundBase2(final CompoundBase2 rhs)
    {
        super(rhs);

        // Holding rhs's lock stops its values changing while they are copied. The copy gets its
        // own map.
        synchronized (rhs) { context.putAll(rhs.context); }
    }

    /**
     * Returns the state of a peak, which setState(int, int, Object) accepts to insert the peak again.
     *
     * @param cluster The cluster index
     * @param peak The peak index within the cluster
     * @return The state of the peak
     */
    public abstract Object getState(int cluster, int peak);

    /**
     * Inserts a peak from a state returned by getState(int, int).
     *
     * @param cluster The cluster index
     * @param peak Where to insert the peak within the cluster
     * @param state The state of the peak
     */
    public abstract void setState(int cluster, int peak, Object state);

    /**
     * Returns the variable values the expressions of this compound are evaluated with. The map is live: values put
     * into it apply to the next evaluation.
     *
     * @return The variable values; never null
     */
    public EvalContext getEvalContext() { return context; }

    /**
     * Places the compound on a spectrum: the variables pphz (points per Hz), ppsw (the standard width, in points)
     * and ph take that spectrum's values.
     *
     * @param peakList The spectrum the compound is drawn over; must not be null
     */
    public void setPeakList(final PeakList peakList)
    {
        // The spectrum's values are read outside the lock. A null peakList throws here, before any
        // variable changes.
        final double pointsPerHz = peakList.getPointsPerHz();
        final double standardWidth = peakList.getPointScale();
        final double ph = peakList.getPh().getValue();

        // The three variables are set under one lock, so no evaluation sees some new and some old.
        synchronized (this)
        {
            context.put("pphz", pointsPerHz);
            context.put("ppsw", standardWidth);
            context.put("ph", ph);
        }
    }

    /**
     * @param metaProfile the metaprofile whose concentration and cluster transforms place this compound on the
     *    spectrum set by {@link #setPeakList(PeakList)}
     */
    public void setMetaProfile(final MetaProfile metaProfile)
    {
        // Not guarded by the lock that guards the variable values.
        this.metaProfile = metaProfile;
    }

    /** @return the metaprofile set by {@link #setMetaProfile(MetaProfile)}, or null */
    public MetaProfile getMetaProfile()
    {
        return metaProfile;
    }

    /**
     * Returns the height of a peak: its gamma expression, evaluated.
     *
     * @throws bratenia.utils.expression.ExpressionException if the expression uses a variable that has no value
     */
    public double getPeakHeight(final int cluster, final int peak) { return evaluate(getPeakGamma(cluster, peak)); }

    /**
     * Returns the position (ppm) of a peak: its alpha expression, evaluated.
     *
     * @throws bratenia.utils.expression.ExpressionException if the expression uses a variable that has no value
     */
    public double getPeakPosition(final int cluster, final int peak) { return evaluate(getPeakAlpha(cluster, peak)); }

    /**
     * Returns the width of a peak: its beta expression, evaluated.
     *
     * @throws bratenia.utils.expression.ExpressionException if the expression uses a variable that has no value
     */
    public double getPeakWidth(final int cluster, final int peak) { return evaluate(getPeakBeta(cluster, peak)); }

    /**
     * Returns the center of a cluster: the midpoint between the positions of its lowest and highest peaks.
     *
     * @param cluster The cluster index
     * @return The center (ppm), or NaN if the cluster has no peaks
     */
    public double getClusterCenter(final int cluster)
    {
        // The lock is held over the whole loop, so the count and every position come from one
        // state. evaluate takes the same lock again, which Java allows.
        synchronized (this)
        {
            double lowest = Double.POSITIVE_INFINITY;
            double highest = Double.NEGATIVE_INFINITY;

            for (int peak = 0; peak < getPeakCount(cluster); peak++)
            {
                final double position = getPeakPosition(cluster, peak);

                lowest = Math.min(lowest, position);
                highest = Math.max(highest, position);
            }

            // Peaks at 1.2, 1.5 and 1.3 ppm give (1.2 + 1.5) / 2 = 1.35. A cluster without peaks
            // gives NaN.
            return (getPeakCount(cluster) == 0) ? Double.NaN : (lowest + highest) / 2.0;
        }
    }

    /**
     * Returns the bounds of a cluster: its alpha (lower) and beta (upper) expressions, evaluated. Unbounded sides
     * are infinite.
     *
     * @param cluster The cluster index
     * @return The bounds of the cluster
     */
    public DoubleRange getClusterBounds(final int cluster)
    {
        // Both bounds are evaluated under one lock, so they use the same variable values.
        synchronized (this) { return new DoubleRange(evaluate(getClusterAlpha(cluster)), evaluate(getClusterBeta(cluster))); }
    }

    private double evaluate(final Expression expression)
    {
        // The callers above already hold this lock. Taking it here covers callers that do not.
        synchronized (this) { return expression.evaluate(context); }
    }
}
