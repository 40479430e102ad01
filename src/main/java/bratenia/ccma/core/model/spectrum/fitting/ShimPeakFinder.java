package bratenia.ccma.core.model.spectrum.fitting;

import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.range.DoubleRange;

/**
 * Finds the reference peak of a spectrum: the highest real point within a range, which must stand above its
 * neighbours, placed between points by the parabola through it and them.
 */
public final class ShimPeakFinder {

    private ShimPeakFinder() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param peaks a spectrum
     * @param searchRange the points to look in
     * @return the peak's position in Hz, in points and in ppm; or null if the range holds no peak (its highest point
     *    is not positive, or lies at the range's edge)
     */
    public static double[] fitPeak(PeakList peaks, DoubleRange searchRange) {
        final double[] points = peaks.getPeaks();
        final int low = (int) Math.max(1, Math.ceil(searchRange.lowerBound()));
        final int high = (int) Math.min(points.length - 2, Math.floor(searchRange.upperBound()));
        int top = -1;
        for (int i = low; i <= high; i++) {
            if (top < 0 || points[i] > points[top]) {
                top = i;
            }
        }
        if (top < 0 || points[top] <= 0d || points[top] < points[top - 1] || points[top] < points[top + 1]
            || top == low && low > 1 || top == high && high < points.length - 2) {
            return null;
        }
        final double left = points[top - 1];
        final double right = points[top + 1];
        final double curvature = left - 2 * points[top] + right;
        final double index = top + (curvature < 0d ? 0.5 * (left - right) / curvature : 0d);
        return new double[] {peaks.convert(FrequencyUnit.PTS, FrequencyUnit.HZ, index), index,
            peaks.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, index)};
    }
}
