package bratenia.ccma.compound2;

import bratenia.utils.expression.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A cluster of peaks whose positions, heights and widths are held as Expressions, together with a lower and an
 * upper bound for the cluster.
 */
final class PeakCluster
{
    /**
     * The bounds start unbounded, and the setters restore these values on null. So the bounds are
     * never null, which equals and hashCode rely on.
     */
    private Expression lowerBound = Expression.NEGATIVE_INFINITY;

    private Expression upperBound = Expression.POSITIVE_INFINITY;

    /**
     * These are parallel lists: index i in each one describes the same peak. peakCount reads the
     * size of positions.
     */
    private final List heights   = new ArrayList(10);
    private final List positions = new ArrayList(10);
    private final List widths    = new ArrayList(10);

    /**
     * Creates an empty PeakCluster with unbounded limits.
     */
    PeakCluster() { /* Other constructors call this one. */ }

    /**
     * Creates a new PeakCluster using the cluster information provided. The lists of the new PeakCluster are not
     * shared with the one passed to this constructor.
     */
    PeakCluster(final PeakCluster copyCluster)
    {
        this();

        heights.clear();
        positions.clear();
        widths.clear();

        // The lists are new, but they hold the same Expression objects as the source.
        positions.addAll(copyCluster.positions);
        heights.addAll(copyCluster.heights);
        widths.addAll(copyCluster.widths);

        lowerBound = copyCluster.lowerBound;
        upperBound = copyCluster.upperBound;
    }

    /**
     * Inserts a peak with a given position, height and width.
     *
     * @param index Where to insert the peak.
     * @param gamma The height of the peak.
     * @param alpha The position of the peak.
     * @param widthCluster The width of the peak.
     * @throws IllegalArgumentException if any of the arguments are null.
     */
    public void insertPeak(final int index, final Expression gamma, final Expression alpha, final Expression widthCluster)
    {
        // The nulls are checked before anything is added. A rejected call therefore leaves all
        // three lists the same length.
        if (gamma == null || alpha == null || widthCluster == null) { throw new IllegalArgumentException(); }

        // The index must be 0..size. Otherwise the first add throws, before any list has changed.
        heights.add(index, gamma);
        positions.add(index, alpha);
        widths.add(index, widthCluster);

        // This is only checked when assertions are enabled with -ea.
        assert (heights.size() == positions.size() && heights.size() == widths.size());
    }

    /**
     * Removes a peak from the cluster at a given index.
     */
    public void removePeak(final int peak)
    {
        // An out-of-range index throws on positions, before any of the lists has changed.
        positions.remove(peak);
        heights.remove(peak);
        widths.remove(peak);
    }

    /** Returns the number of peaks in this PeakCluster. */
    public int peakCount() { return positions.size(); }

    /** Sets the height of a peak. */
    public void setHeight(final int index, final Expression heightCluster)
    {
        if (heightCluster == null) { throw new IllegalArgumentException(); }

        // Remove followed by add at the same index replaces the entry. An index equal to size
        // throws on the remove.
        heights.remove(index);
        heights.add(index, heightCluster);
    }

    /** Returns the height of a peak. */
    public Expression getHeight(final int peak)
    {
        final Expression result = (Expression)heights.get(peak);

        // The insert and set methods reject null, so a null here means the lists were changed some
        // other way.
        assert (result != null);

        return result;
    }

    /**
     * Sets the width of a peak.
     *
     * @param width The expression to use for the width
     */
    public void setWidth(final int peak, final Expression width)
    {
        if (width == null) { throw new IllegalArgumentException(); }

        widths.remove(peak);
        widths.add(peak, width);
    }

    /**
     * Returns the width of a peak.
     *
     * @return The width of a peak.
     */
    public Expression getWidth(final int peak)
    {
        final Expression result = (Expression)widths.get(peak);

        assert (result != null);

        return result;
    }

    /**
     * Sets an Expression to be the position of a certain peak.
     *
     * @param position The expression to set the position to
     */
    public void setPosition(final int peak, final Expression position)
    {
        if (position == null) { throw new IllegalArgumentException(); }

        positions.remove(peak);
        positions.add(peak, position);
    }

    /**
     * Returns the position of a peak.
     *
     * @return The position of the peak
     */
    public Expression getPosition(final int peak)
    {
        final Expression result = (Expression)positions.get(peak);

        assert (result != null);

        return result;
    }

    /**
     * Returns the lower bound of the cluster. Never null.
     */
    public Expression getLowerBound() { return lowerBound; }

    /**
     * Sets the lower bound for the cluster.
     *
     * @param lower The lower bound; null resets it to Expression.NEGATIVE_INFINITY.
     */
    public void setLowerBound(final Expression lower)
    {
        if (lower == null) { this.lowerBound = Expression.NEGATIVE_INFINITY; }
        else               { this.lowerBound = lower; }
    }

    /** Returns the upper bound of the cluster. Never null. */
    public Expression getUpperBound() { return upperBound; }

    /**
     * Sets the upper bound for the cluster.
     *
     * @param upper The upper bound; null resets it to Expression.POSITIVE_INFINITY.
     */
    public void setUpperBound(final Expression upper)
    {
        if (upper == null) { this.upperBound = Expression.POSITIVE_INFINITY; }
        else               { this.upperBound = upper; }
    }

    /** Returns a textual representation of this instance. */
    @Override
    public String toString() { return "[PeakCluster: " + peakCount() + " peaks]"; }

    /** Indicates whether some other object is "equal to" this one. */
    @Override
    public boolean equals(final Object object)
    {
        boolean same = false;

        if (object instanceof PeakCluster)
        {
            final PeakCluster them = (PeakCluster)object;

            // The peak lists are compared element by element and in order. The same peaks in
            // another order are not equal.
            same = (lowerBound.equals(them.lowerBound) &&
                    upperBound.equals(them.upperBound) &&
                    heights.equals(them.heights) &&
                    positions.equals(them.positions) &&
                    widths.equals(them.widths));
        }

        return same;
    }

    /** Returns a hash code value for this object. */
    @Override
    public int hashCode()
    {
        // The five int hashes are summed in int arithmetic, so overflow wraps before the sum is
        // widened to long.
        final long rawCode = lowerBound.hashCode()
                             + upperBound.hashCode()
                             + heights.hashCode()
                             + positions.hashCode()
                             + widths.hashCode();

        // The remainder only maps Integer.MAX_VALUE to 0, and negative sums stay negative. For
        // example, a sum of -5 returns -5.
        return (int)(rawCode % Integer.MAX_VALUE);
    }
}
