package bratenia.ccma.core.processing;

import bratenia.ccma.core.converter.imports.ImportParameters.BaselineCorrection;
import bratenia.ccma.core.converter.imports.ImportParameters.BaselineType;
import bratenia.ccma.core.spectrum.baseline.spline.BaselineSettings;
import bratenia.utils.math.CubicSpline;

import java.util.Arrays;

import javafx.geometry.Point2D;

/**
 * Corrects the baseline of a spectrum: the spectrum is cut into windows, and in each the quietest stretch of points
 * (the one whose values spread least) gives a breakpoint at its mean; the baseline runs through the breakpoints,
 * straight or as a spline.
 */
public final class BaselineCorrector {

    /** The stretch of a window's points that a breakpoint is the mean of, as a share of the window. */
    private static final int STRETCHES_PER_WINDOW = 8;

    private BaselineCorrector() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param real the real points of a spectrum
     * @param correction the correction; its setting {@link BaselineSettings#NUM_BP_WINDOWS_KEY} is the number of
     *    windows, {@link BaselineSettings#NUM_BP_WINDOWS} without it
     * @return the breakpoints, in points and raw intensity, from the first point to the last
     */
    public static Point2D[] findBreakpoints(double[] real, BaselineCorrection correction) {
        final int n = real.length;
        final Double setting = correction.getSettings().get(BaselineSettings.NUM_BP_WINDOWS_KEY);
        final int windows = Math.max(2, Math.min(n / 4, setting == null ? BaselineSettings.NUM_BP_WINDOWS
            : setting.intValue()));
        final Point2D[] breakpoints = new Point2D[windows];
        for (int w = 0; w < windows; w++) {
            final int start = (int) ((long) w * n / windows);
            final int end = (int) ((long) (w + 1) * n / windows);
            final int stretch = Math.max(2, (end - start) / STRETCHES_PER_WINDOW);
            double bestSpread = Double.POSITIVE_INFINITY;
            Point2D best = null;
            for (int s = start; s + stretch <= end; s += Math.max(1, stretch / 2)) {
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                double sum = 0d;
                for (int i = s; i < s + stretch; i++) {
                    min = Math.min(min, real[i]);
                    max = Math.max(max, real[i]);
                    sum += real[i];
                }
                if (max - min < bestSpread) {
                    bestSpread = max - min;
                    best = new Point2D(s + (stretch - 1) / 2.0, sum / stretch);
                }
            }
            breakpoints[w] = best != null ? best : new Point2D((start + end - 1) / 2.0, real[(start + end - 1) / 2]);
        }
        return breakpoints;
    }

    /**
     * @param count the number of points of the spectrum
     * @param breakpoints the breakpoints, from the first point to the last
     * @param type {@link BaselineType#LINEAR} for straight lines between the breakpoints, else a spline
     * @return the baseline's value at each point; beyond the first and last breakpoints, their values
     */
    public static double[] baseline(int count, Point2D[] breakpoints, BaselineType type) {
        final double[] xs = Arrays.stream(breakpoints).mapToDouble(Point2D::getX).toArray();
        final double[] ys = Arrays.stream(breakpoints).mapToDouble(Point2D::getY).toArray();
        final double[] baseline = new double[count];
        final CubicSpline spline = type == BaselineType.LINEAR || xs.length < 3 ? null : new CubicSpline(xs, ys);
        int segment = 0;
        for (int i = 0; i < count; i++) {
            if (i <= xs[0]) {
                baseline[i] = ys[0];
            } else if (i >= xs[xs.length - 1]) {
                baseline[i] = ys[ys.length - 1];
            } else if (spline != null) {
                baseline[i] = spline.interpolate(i);
            } else {
                while (i > xs[segment + 1]) {
                    segment++;
                }
                final double t = (i - xs[segment]) / (xs[segment + 1] - xs[segment]);
                baseline[i] = ys[segment] + t * (ys[segment + 1] - ys[segment]);
            }
        }
        return baseline;
    }
}
