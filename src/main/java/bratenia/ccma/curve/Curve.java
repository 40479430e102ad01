package bratenia.ccma.curve;

/**
 * A generic filtering curve that can be sampled for y-coordinates.
 */
public interface Curve
    {
    /**
     * Return true if this curve evaluates to zero for any given x-value. The curve will still accept values for x,
     * but will always return zero.
     */
    public boolean isTrivial();


    /**
     * Return this curve at the given x-position.
     */
    public double evaluate(double x);


    /**
     * This method is used to find local minima and maxima for the curve in some interval. The x-coordinates of the
     * extrema are returned in xvalues and the corresponding curve values in yvalues.
     */
    public void evaluateRange(double xmin, double xmax, double[] xvalues, double[] yvalues);
    }
