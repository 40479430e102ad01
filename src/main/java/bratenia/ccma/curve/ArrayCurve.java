package bratenia.ccma.curve;

public class ArrayCurve implements Curve
    {
    /**
     * Create an ArrayCurve supporting the given array of samples.
     */
    public ArrayCurve(double[] samples)
        {
        setSamples(samples);
        }


    /**
     * Resets the underlying sample arrays.
     */
    public void setSamples(double[] newSamples)
        {
        if(newSamples == null)
            {
            samples = new double[0];
            }
        else
            {
            samples = newSamples;
            }
        }


    /**
     * Return a set of minimum and maximum values and x-coordinates in the given range, in the form
     * required by {@link Curve} - note that the y-coordinates have a special meaning in this case.
     */
    public final void evaluateRange(double xmin,
                                    double xmax,
                                    double[] results,
                                    double[] derivatives)
        {
        assert results.length == 2 && derivatives.length == 2 : "assertion 1";
        assert xmin <= xmax : "assertion 2";

        if(samples.length == 0)
            {
            results[0] = xmin;
            derivatives[0] = 0.0;
            results[1] = xmax;
            derivatives[1] = 0.0;
            }

        final double endmin = evaluate(xmin);
        final double endmax = evaluate(xmax);

        double foundMinValue = endmin;
        double foundMinPos = xmin;
        double foundMaxValue = endmax;
        double foundMaxPos = xmax;

        if(endmax < endmin)
            {
            foundMinValue = endmax;
            foundMinPos = xmax;
            foundMaxValue = endmin;
            foundMaxPos = xmin;
            }

        /*
         * We're sampled - only the data sample positions matter. So only find local extrema for those.
         */
        final int ixmin = (int) Math.ceil(xmin);
        final int ixmax = (int) Math.floor(xmax);

        for(int i=ixmin; i<=ixmax; i++)
            {
            final double here = evaluate(i);

            if(here > foundMaxValue)
                {
                foundMaxValue = here;
                foundMaxPos  = i;
                }
            if(here < foundMinValue)
                {
                foundMinValue = here;
                foundMinPos = i;
                }
            }

        results[0] = Math.min(foundMinPos, foundMaxPos);
        results[1] = Math.max(foundMinPos, foundMaxPos);
        derivatives[0] = evaluate(results[0]);
        derivatives[1] = evaluate(results[1]);
        }


    /**
     * Return true if there are no samples or all samples are zero.
     */
    public final boolean isTrivial()
        {
        if(samples == null)
            return true;
        if(samples.length == 0)
            return true;

        for(double i : samples)
            {
            if(i != 0)
                return false;
            }

        return true;
        }

    
    /**
     * Return the interpolated value of this array at the given point.
     */
    public double evaluate(double x)
        {
        final int valueLow = (int) Math.floor(x);
        final int valueHigh = (int) Math.ceil(x);
        final int length = samples.length;
        double ans = 0.0;
        
        if(valueLow == valueHigh)
            ans = (valueLow < 0 || valueLow >= length) ? 0.0  : samples[valueLow];
        else 
            {
            final double y1 = (valueLow < 0 || valueLow >= length) ? 0.0  : samples[valueLow];
            final double y2 = (valueHigh < 0 || valueHigh >= length) ? 0.0 : samples[valueHigh];
            final double slope = (y2 - y1) / (valueHigh - valueLow);

            ans = slope * (x - valueLow) + y1;
            }
        
        return ans;
        }
    
    
    /**
     * The samples in this curve.
     */
    private double[] samples   = new double[0];
    }
