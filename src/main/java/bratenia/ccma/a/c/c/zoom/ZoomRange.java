package bratenia.ccma.a.c.c.zoom;

import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * The part of a plot that is shown, as fractions of the plot's bounds: x from the left edge, y from the top edge
 * (the top of the data). Immutable; the fractions lie in [0, 1] and each minimum is below its maximum.
 */
public final class ZoomRange {

    /** The whole plot. */
    public static final ZoomRange FULL = new ZoomRange(0.0, 1.0, 0.0, 1.0);

    private final double xMin;
    private final double xMax;
    private final double yMin;
    private final double yMax;

    /**
     * @param xMin the left edge, as a fraction of the plot's width
     * @param xMax the right edge
     * @param yMin the top edge, as a fraction of the plot's height from its top
     * @param yMax the bottom edge
     */
    public ZoomRange(double xMin, double xMax, double yMin, double yMax) {
        this.xMin = clamp(xMin);
        this.xMax = clamp(xMax);
        this.yMin = clamp(yMin);
        this.yMax = clamp(yMax);
        Preconditions.checkArgument(this.xMin < this.xMax && this.yMin < this.yMax, "empty zoom range");
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    /**
     * The part of this range given by fractions of it, as a zoom box on the shown part selects it.
     *
     * @param left the left edge, as a fraction of this range's width
     * @param right the right edge
     * @param top the top edge, as a fraction of this range's height from its top
     * @param bottom the bottom edge
     * @return the range in fractions of the whole plot
     */
    public ZoomRange withBounds(double left, double right, double top, double bottom) {
        final double width = xMax - xMin;
        final double height = yMax - yMin;
        return new ZoomRange(xMin + left * width, xMin + right * width, yMin + top * height, yMin + bottom * height);
    }

    private static double clamp(double fraction) {
        return Math.min(1.0, Math.max(0.0, fraction));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ZoomRange)) {
            return false;
        }
        final ZoomRange r = (ZoomRange) o;
        return xMin == r.xMin && xMax == r.xMax && yMin == r.yMin && yMax == r.yMax;
    }

    @Override
    public int hashCode() {
        return Objects.hash(xMin, xMax, yMin, yMax);
    }

    @Override
    public String toString() {
        return "[ZoomRange x " + xMin + ".." + xMax + ", y " + yMin + ".." + yMax + "]";
    }
}
