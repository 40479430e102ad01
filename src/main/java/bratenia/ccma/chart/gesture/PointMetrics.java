package bratenia.ccma.chart.gesture;

import bratenia.ccma.curve.PeakSumCurve;
import bratenia.utils.command.BaseCommand;

import javafx.geometry.Point2D;

/*********************************************************************
 * Point-based computations used by gestures.
 */
public class PointMetrics extends BaseCommand {

	/*****************************************************************
	 * Instantiate this vertical metrics utility.
	 */
	protected PointMetrics(
			boolean blockingAllowed, boolean trackInUndoHistory, boolean useLongDescription) {
		super(blockingAllowed, trackInUndoHistory, useLongDescription);
	}

	/*****************************************************************
	 * Compute the ratio of the target y-coordinate to the reference
	 * y-coordinate, after shifting both upward when the reference
	 * lies well below the curve at the reference x.
	 * @param curve - curve to apply.
	 * @param reference - reference point.
	 * @param target - target point.
	 * @return the non-negative ratio (0 if it cannot be computed).
	 */
	public static double ratioAboveCurve(
			PeakSumCurve curve, Point2D reference, Point2D target) {
		if (curve == null || curve.isTrivial() || reference == null || target == null)
			throw new IllegalArgumentException();

		// Shift both points so the reference lands on the curve when
		// the reference is below 65% of the curve value and below
		// the target.

		double shift = 0.0;
		final double x = reference.getX();
		// A NaN reference x skips the shift entirely.
		if (!Double.isNaN(x)) {
			final double y = reference.getY();
			final double ny = curve.evaluate(x);
			// Example: with a curve value of 10, a reference y of 4 and a target y of 8, the shift
			// is 6. The ratio becomes 14/10 = 1.4 instead of 8/4 = 2.0.
			if (ny > 0.0 && y < target.getY() && y < 0.65 * ny) shift = ny - y;
		}
		final double adjustedRef = reference.getY() + shift;
		final double adjustedTarget = target.getY() + shift;
		boolean valid = true;
		// A zero, infinite or NaN reference, or a non-finite target, yields 0 instead of a
		// division.
		valid = (valid)? !Double.isInfinite(adjustedRef)
				&& !Double.isNaN(adjustedRef)
				&& adjustedRef != 0.0 : false;
		valid = (valid)? !Double.isInfinite(adjustedTarget)
				&& !Double.isNaN(adjustedTarget) : false;
		// Negative ratios are clamped to 0, so the result is never negative.
		final double ratio = (!valid)? 0.0 : Math.max(adjustedTarget / adjustedRef, 0.0);
		assert (ratio >= 0.0 && !Double.isInfinite(ratio) && !Double.isNaN(ratio));
		return ratio;
	}

	/*****************************************************************
	 * Compute the ratio of the target y-coordinate to the curve's
	 * value at the reference x (or to the curve's maximum value when
	 * that x is not finite or the curve value is not positive).
	 * @param curve - curve to apply.
	 * @param reference - reference point.
	 * @param target - target point.
	 * @return the non-negative ratio (0 if it cannot be computed).
	 */
	public static double ratioBelowCurve(
			PeakSumCurve curve, Point2D reference, Point2D target) {
		double ratio = 0.0;
		final double yRef = reference.getY();
		final double yTarget = target.getY();
		if (!Double.isInfinite(yRef) && !Double.isNaN(yRef)
				&& !Double.isInfinite(yTarget) && !Double.isNaN(yTarget)) {
			final double x = reference.getX();
			double yCurve;
			if (!Double.isNaN(x) && !Double.isInfinite(x)) {
				yCurve = curve.evaluate(x);
				// If the curve is non-positive at the reference x, its maximum value is used
				// instead.
				if (yCurve <= 0.0) yCurve = curve.maxValue();
			}
			else yCurve = curve.maxValue();
			yCurve = Math.max(0.0, yCurve);
			// If the maximum is also non-positive, the ratio is 0. For example, a curve value of 4
			// with a target y of 6 gives 1.5.
			if (yCurve == 0.0) ratio = 0.0;
			else {
				// The reference y only gates the finiteness check; it never enters the ratio.
				ratio = Math.max(0.0, yTarget / yCurve);
			}
		}
		assert (ratio >= 0.0 && !Double.isInfinite(ratio) && !Double.isNaN(ratio));
		return ratio;
	}

	/*****************************************************************
	 * Obtain the horizontal delta from the reference to the target.
	 */
	public static double deltaX(Point2D reference, Point2D target) {
		return target.getX() - reference.getX();
	}

	/*****************************************************************
	 * Compute a drag step: a third of the horizontal distance from
	 * the reference to the target, negated if requested.
	 */
	public static double dragStep(Point2D reference, Point2D target, boolean invertSign) {
		// Example: a reference x of 2 and a target x of 11 give a step of 3, or -3 when inverted.
		double step = (target.getX() - reference.getX()) / 3.0;
		step = (invertSign)? step * -1.0 : step;
		return step;
	}
}
