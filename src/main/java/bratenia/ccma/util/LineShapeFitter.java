package bratenia.ccma.util;

import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;

/**
 * Lorentzian line shapes: the line whose centre is height I and whose width at half height is w has the height
 * {@code I / (1 + (2 (x - centre) / w)^2)} at x.
 */
public final class LineShapeFitter {

    /**
     * A Lorentzian line: where its centre stands, in Hz, points and ppm, and its width at half height, in points.
     */
    public static final class LineShape {

        private final double centerHz;
        private final double centerIndex;
        private final double centerPpm;
        private final double width;

        LineShape(double centerHz, double centerIndex, double centerPpm, double width) {
            this.centerHz = centerHz;
            this.centerIndex = centerIndex;
            this.centerPpm = centerPpm;
            this.width = width;
        }

        public double getCenterHz() {
            return centerHz;
        }

        public double getCenterIndex() {
            return centerIndex;
        }

        public double getCenterPpm() {
            return centerPpm;
        }

        /** @return the width at half height, in points */
        public double getWidth() {
            return width;
        }
    }

    private LineShapeFitter() {
        throw new UnsupportedOperationException();
    }

    /**
     * @param centerHz the line's centre in Hz
     * @param centerIndex the line's centre in points
     * @param centerPpm the line's centre in ppm
     * @param epsilon the distance from the centre, in points, at which the line has fallen to half its height
     * @return the Lorentzian line at the centre that falls to half height epsilon from it
     */
    public static LineShape fitLineShape(double centerHz, double centerIndex, double centerPpm, double epsilon) {
        return new LineShape(centerHz, centerIndex, centerPpm, 2 * Math.abs(epsilon));
    }

    /**
     * @param intensity the height of the line's centre
     * @param position the line's centre
     * @param width the line's width at half height
     * @param threshold a height below the intensity, above 0
     * @return the positions at which the line stands at or above the threshold
     */
    public static DoubleRange computeRange(double intensity, double position, double width, double threshold) {
        Preconditions.checkArgument(threshold > 0d && threshold < intensity && width >= 0d);
        final double reach = width / 2 * Math.sqrt(intensity / threshold - 1);
        return new DoubleRange(position - reach, position + reach);
    }
}
