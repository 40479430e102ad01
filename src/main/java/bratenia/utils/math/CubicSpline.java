package bratenia.utils.math;

import bratenia.utils.range.DoubleRange;

import javafx.geometry.Point2D;

/**
 * Interpolate a series of points using a spline.
 */
public final class CubicSpline
  {
  //****************************************************************************
  //**** Private Data
  //****************************************************************************
  /** Segments of this spline */
  private SplineSegment[] segment = null;


  //****************************************************************************
  //**** Public Methods
  //****************************************************************************
  /**
   * Calculate a natural cubic spline through the given points.
   *
   * @param x0 The x coordinates of the points, in increasing order.
   * @param y0 The y coordinates of the points.
   */
  public CubicSpline(double[] x0, double[] y0) 
    {// CubicSpline()

    int nPoints = x0.length;
    double x[] = new double[x0.length];
    double y[] = new double[y0.length];
    
    if (nPoints>0)
      {//@DATA OK
      
      // Copy the input data
      for (int i=0; i<nPoints; i++)
        {
        x[i] = x0[i];
        y[i] = y0[i];
        }// for i

      // Set up the data structures to hold the spline data.
      segment = new SplineSegment[nPoints-1];
      
      if (nPoints>1)
        {//@LINEAR OK
        
        // Right-hand side of the system, replaced by the curvature at each point
        double b[]    = new double[nPoints];

        // Calculate the differences in x positions
        double d[] = new double[nPoints];

        for (int i = 1; i < nPoints; i++)
          d[i] = x[i] - x[i - 1];

        if ( nPoints > 2 )
          {//@STRAIGHT LINE OK
          
          // Calculate the tridiagonal form of the system of equations.
          double b1[] = new double[nPoints - 1];
          double b2[] = new double[nPoints - 1];
          double b3[] = new double[nPoints - 1];

          for (int i = 1; i <= nPoints-2; i++)
            {
            b2[i] = (d[i] + d[i+1]) / 3.0;
            b3[i] = d[i+1] / 6.0;
            b1[i] = d[i] / 6.0;
            b[i] = (y[i+1]-y[i])/d[i+1] - (y[i]-y[i-1])/d[i];
            }// for i

          solveTridiagonal(b1, b2, b3, b, nPoints-2);
          }// 3 or more points
        
        // Need a spline segment object for each segment
        DoubleRange range[] = new DoubleRange[nPoints-1];
        

        Point2D p0 = new Point2D(x0[0], y0[0]);
        
        for (int i=1; i<nPoints; i++)
          {
          Point2D p1 = new Point2D(x0[i], y0[i]);

          range[i-1] = new DoubleRange(p0.getX(),p1.getX());
          p0 = p1;
          
          }// for
        
        // Calculate spline coefficients for the segments
        for (int i = 1; i < nPoints; i++)
          segment[i-1] = new SplineSegment(range[i-1],b[i-1],b[i],y[i-1],y[i],x[i-1]);
          
        }// @LINEAR OK
        
      }//@DATA OK
    
    }// CubicSpline()


  /**
   * Calculate an interpolation of the (x,y) value using the spline.
   * Determine if the x value lies within one of the spline segments,
   * and if it does then calculate the interpolated y value at that
   * location.
   * 
   * @param x1 Location for evaluating the spline.
   * @return   Interpolated y value, or 0.0 if the x value lies outside
   *           the spline's domain.
   */
  public double interpolate(double x1)
    {// interpolate()

    double yinterp = 0.0;

    // Try each segment
    for (SplineSegment s: segment)
      {
      if (s.contains(x1))
        {
        yinterp = s.evaluate(x1);
        break;
        }// if
      }// for

    return yinterp;
    }// interpolate


  //****************************************************************************
  //**** Private Methods
  //****************************************************************************
  /**
   * Solve a tridiagonal system of linear equations.
   * The system is described by the equation m*x = d where m is
   * an n x n tridiagonal matrix, x is an n vector of unknowns,
   * and d is an n vector constant term.
   * The matrix is described as follows (indices start at 1):
   * 
   *        (f1 g1  0  0  0  0  0)
   *        (e2 f2 g2  0  0  0  0)
   *        ( 0 e3 f3 g3  0  0  0)
   *        ( 0  0 e4 f4 g4  0  0)
   *        ( .  .  .  .  .  .  .)
   *        ( 0  0  0  0 en-1 fn-1 gn-1)
   *        ( 0  0  0  0  0 en fn)
   * 
   * Input matrix m is described in three sets (e,f,g) as above, while the
   * input data d is destroyed in the calculation, and replaced with the
   * solution x. n is the dimension of the system of equations.
   * The arrays e and f are overwritten as well.
   *
   * @param e Elements below the diagonal.
   * @param f Diagonal elements for the matrix.
   * @param g Elements above the diagonal.
   * @param d Input equation constants, and output solution values.
   * @param n Size of the equation system.
   */
  private static void solveTridiagonal(double e[], double f[], double g[], double d[], int n)
    {// solveTridiagonal()

    // Perform the Gauss elimination
    for (int k = 2; k <= n; k++)
      {
      e[k] = e[k] / f[k - 1];
      f[k] = f[k] - e[k] * g[k - 1];
      d[k] = d[k] - e[k] * d[k - 1];
      }// for k

    // Perform back substitution
    d[n] /= f[n];
    for (int k = n - 1; k >= 1; k--)
      {
      d[k] = (d[k] - g[k] * d[k + 1]) / f[k];
      }// for k

    }// solveTridiagonal()


  //****************************************************************************
  //**** Private Classes
  //****************************************************************************
  /**
   * Immutable segment of the spline over one range of x values.
   */
  private static class SplineSegment
    {
    /** The range of x values defined by this segment */
    private final DoubleRange interval;
    
    /* The curvatures at each end of the segment */
    private final double c0;
    private final double c1;
    
    /* The y values of the points at each end of the segment */
    private final double y0;
    private final double y1;
    
    /* The width of the range */
    private final double width;

    /* The x coordinate of the left end of the range */
    private final double x0;

    
    /** 
     * Store the spline coefficients.
     */
    public SplineSegment(DoubleRange interval, double c0, double c1, double y0, double y1, double x0)
      {
      this.interval = interval;
      this.c0 = c0;
      this.c1 = c1;

      // Calculate the unit length
      this.width   = interval.length().doubleValue();
      this.y0      = y0;
      this.y1      = y1;
      this.x0      = x0;
      
      }// constructor()

    
    /**
     * Determine if the specified x value is within the range
     * of this spline segment.
     *
     * @param x The x value with which to evaluate the range.
     * @return  True if the x value is in the range, false otherwise.
     */
    public boolean contains(double x)
      {// contains()
      return(interval.contains(x));
      }// contains()


    /**
     * Evaluate a specified x value that is within the range
     * described by this spline segment.
     *
     * @param x The value for which to evaluate the spline segment at.
     * @return  The y value determined by this spline segment.
     */
    public double evaluate(double x)
      {// evaluate()
      final double x0p = x - x0;
      final double x1p = width - x0p;
      return (((-c0/6.0*(x1p+width)*x0p + y0)*x1p +
              (-c1/6.0*(x0p+width)*x1p + y1)*x0p) / width);
      }// evaluate()


    }// class SplineSegment
    
  }// class CubicSpline
