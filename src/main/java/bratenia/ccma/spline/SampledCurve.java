package bratenia.ccma.spline;

import bratenia.ccma.core.data.spectrum.interpolation.Interpolator;
import bratenia.ccma.core.util.SplineUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.math.Complex;

/**
 * A finite curve sampled as one real value for each of a finite number of integers.
 */
final class SampledCurve {
	public static final SampledCurve EMPTY = new SampledCurve();
	
	private SampledCurve() {
		this.xs = new double[0];
		this.ys = xs;
		this.evaluator = new Interpolator();
	}
	
	public SampledCurve(Complex[] data, Interpolator evaluator) {
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException();
		}
		
		if (evaluator == null) {
			evaluator = new Interpolator();
		}

		FxThreads.assertThread(false);
		
		this.xs = new double[data.length];
		this.ys = new double[data.length];
		SplineUtils.unpack(data, false, xs, ys);
		
		this.evaluator = evaluator;
	}
	
	public SampledCurve(SampledCurve basis, Interpolator evaluator) {
		if (basis == null) {
			throw new IllegalArgumentException();
		}
		
		// share the same data arrays without copying
		this.xs = basis.xs;
		this.ys = basis.ys;
		
		// use the given evaluator rather than the basis's
		this.evaluator = evaluator;
	}
	
	public double valueAt(int x) {
		if (xs == null || x < 0 || x >= xs.length) {
			return 0d;					// not sampled
		} else {
			return SplineUtils.interpolate(evaluator, xs, ys, x);
		}
	}
	
	public int size() {
		return xs.length;
	}
	
	private final double[] xs;
	private final double[] ys;
	
	private final Interpolator evaluator;
}
