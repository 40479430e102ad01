/*
 * Adapts a sampled curve to Curve, with evaluate interpolating linearly between the values at
 * neighbouring integers and counting any index outside the samples as zero. evaluateRange uses
 * evaluate to find the lowest and highest points in a range.
 */
package bratenia.ccma.spline;

import bratenia.ccma.curve.Curve;

/**
 * Adapts a SampledCurve to a Curve, interpolating linearly
 * between the sampled points.
 */
final class ExtremumFinder implements Curve {

  public ExtremumFinder(SampledCurve curve) {
    if (curve == null) {
      throw new IllegalArgumentException();
    }
    this.curve = curve;
  }

  @Override
  public final void evaluateRange(
      double xFrom,
      double xThru,
      double[] xs,
      double[] ys) {
    assert xs.length == 2 && ys.length == 2 : "assertion 1";
    assert xFrom <= xThru : "assertion 2";
    
    if (curve.size() == 0) {
      xs[0] = xFrom;
      ys[0] = 0d;
      
      xs[1] = xThru;
      ys[1] = 0d;
    }

    // find the highest and lowest points in the curve in [xFrom, xThru]
    
    double xHighLow = xFrom, yHighLow = evaluate(xHighLow);

    double xHighHigh = xThru, yHighHigh = evaluate(xHighHigh);
    
    // Only whole x values are scanned; for example, with 1.3 to 3.8 it checks 2 and 3. The
    // endpoints were already seeded above, and evaluate is linear between integers.
    for (double x = Math.ceil(xFrom); x <= xThru; x += 1d) {
        double y = evaluate(x);
        
        if (y > yHighHigh) {
            xHighHigh = x;
            yHighHigh = evaluate(xHighHigh);
        }
        
        if (y < yHighLow) {
            xHighLow = x;
            yHighLow = evaluate(xHighLow);
        }
    }
  
    // The two points are returned in x order, so xs[0] may hold the high point rather than the low
    // one.
    xs[0] = Math.min(xHighLow, xHighHigh);
    xs[1] = Math.max(xHighLow, xHighHigh);
    
    ys[0] = evaluate(xs[0]);
    ys[1] = evaluate(xs[1]);
  }

  @Override
  public final boolean isTrivial() {
	  return curve == SampledCurve.EMPTY || curve.size() == 0;
  }
  
  @Override
  public final double evaluate(double x) {
    int xFrom = (int)Math.floor(x);
    int xThru = (int)Math.ceil(x);

    double result;

    final int size = curve.size();
    
    // For whole x, floor equals ceil, so no slope is needed. Otherwise the divisor below is always
    // 1.
    if (xFrom == xThru) {
      if (xFrom >= 0 && xFrom < size) {
        result = curve.valueAt(xFrom);
      } else {
        result = 0d;
      }
    } else {
      // Out-of-range neighbours count as zero, so x = -0.5 gives half of valueAt(0).
      final double yFrom = (xFrom >= 0 && xFrom < size) ? curve.valueAt(xFrom) : 0d;
      final double yThru = (xThru >= 0 && xThru < size) ? curve.valueAt(xThru) : 0d;
      final double slope = (yThru - yFrom)/(xThru - xFrom);
      result = yFrom + (x - xFrom)*slope;
    }

    return result;
  }

  private SampledCurve curve;
}
