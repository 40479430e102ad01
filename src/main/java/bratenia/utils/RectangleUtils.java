package bratenia.utils;

import com.google.common.base.Preconditions;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

/**
 * Utility methods for working geometric rectangles, including intersections, 
 * fitting rectangles inside others, encompassing rectangles, etc.
 */
public final class RectangleUtils {
    
    // --------------------------------------------------------------------------------
    // Public/utility methods
    // --------------------------------------------------------------------------------
    
    /**
     * Whether the rectangle is "flat" or "degenerate" (i.e., its width or height dimension
     * is {@code 0}).
     * 
     * @param   r   A rectangle
     * @return      {@code true} if either dimension is {@code 0}, {@code false} otherwise.
     */
    public static boolean isEmpty(Rectangle2D r) {
        return r.getWidth() == 0 || r.getHeight() == 0;
    }
    
    /**
     * Intersect all the given rectangles. If the intersection of any two of the rectangles
     * in <i>r</i> causes one to disappear, then {@code null} is returned. If all intersections
     * succeed, then <i>r[0]</i> is considered the "master" and is intersected in turn with the 
     * remaining rectangles.
     *   
     * @param   r       A list of rectangles
     * @return          A new rectangle representing the intersection of the given rectangles
     * @throws RuntimeException if array {@code r} is {@code null} or has no rectangles
     */
    public static Rectangle2D intersectAll(Rectangle2D... r) {
        Preconditions.checkNotNull(r);
        Preconditions.checkArgument(r.length >= 1);
        
        Rectangle2D intersectRect = r[0];
        for (int rIndex = 1; rIndex < r.length; rIndex++) {
            intersectRect = RectangleUtils.intersect(intersectRect, r[rIndex]);
            if (intersectRect == null)
                break;
        }
        return intersectRect;
    }
    
    /**
     * Returns a rectangle representing the intersection of two rectangles.
     * If the two rectangles do not intersect, this will return {@code null}.
     * 
     * @param first     The first rectangle
     * @param second    The second rectangle
     * @return          The resulting intersection rectangle, or {@code null}
     */
    private static Rectangle2D intersect(Rectangle2D first, Rectangle2D second) {
        double x1 = first.getMinX(), x2 = second.getMinX();
        double y1 = first.getMinY(), y2 = second.getMinY();
        double w1 = first.getWidth(), w2 = second.getWidth();
        double h1 = first.getHeight(), h2 = second.getHeight();
        
        // Calculate the max extent of the intersection.
        double dx = (x1 > x2) ? x1 : x2;
        double dy = (y1 > y2) ? y1 : y2;
        double dw = ((x1 + w1) < (x2 + w2)) ? (x1 + w1) : (x2 + w2);
        double dh = ((y1 + h1) < (y2 + h2)) ? (y1 + h1) : (y2 + h2);
        
        // Difference between max and min.
        dw -= dx;
        dh -= dy;
        
        // Return null if no intersection.
        return (dw < 0 || dh < 0) ? null : new Rectangle2D(dx, dy, dw, dh);
    }
    
    /**
     * Similar the {@link #intersectAll(Rectangle2D...)} method, this will return a rectangle 
     * representing the unioining of all the given rectangles.
     * 
     * @param r     A list of other rectangles
     * @return      A union of all given rectangles
     * @see RectangleUtils#intersectAll(Rectangle2D...)
     */
    public static Rectangle2D unionAll(Rectangle2D... r) {
        Preconditions.checkNotNull(r);
        Preconditions.checkArgument(r.length >= 1);
        
        Rectangle2D unionRect = r[0];
        for (int rIndex = 1; rIndex < r.length; rIndex++) {
            unionRect = RectangleUtils.union(unionRect, r[rIndex]);
        }
        return unionRect;
    }
    
    /**
     * Returns a new rectangle representing the union of the two given rectangles. 
     * 
     * @param first     The first rectangle
     * @param second    The second rectangle
     * @return          A rectangle unioning the two given rectangles
     */
    private static Rectangle2D union(Rectangle2D first, Rectangle2D second) {
        double x1 = first.getMinX(), x2 = second.getMinX();
        double y1 = first.getMinY(), y2 = second.getMinY();
        double w1 = first.getWidth(), w2 = second.getWidth();
        double h1 = first.getHeight(), h2 = second.getHeight();

        double mx = (x1 < x2) ? x1 : x2;
        double mw = ((x1 + w1) > (x2 + w2)) ? (x1 + w1) : (x2 + w2);
        double my = (y1 < y2) ? y1 : y2;
        double mh = (y1 + h1) > (y2 + h2) ? (y1 + h1) : (y2 + h2);

        return new Rectangle2D(mx, my, mw - mx, mh - my);
    }
    
    /**
     * Return a new rectangle fit inside the container. Its dimensions 
     * are only adjusted if they are larger than the container.
     * 
     * @param r             The rectangle to fit inside the container
     * @param container     A rectangle representing the container
     * @return              A new rectangle fit into the container
     */
    public static Rectangle2D fitSize(Rectangle2D r, Rectangle2D container) {
        Preconditions.checkNotNull(r);
        Preconditions.checkNotNull(container);
        
        double w = Math.min(container.getWidth(), r.getWidth());
        double h = Math.min(container.getHeight(), r.getHeight());
        Rectangle2D result = new Rectangle2D(r.getMinX(), r.getMinY(), w, h);
        return RectangleUtils.clampInside(result, container);
    }
    
    /**
     * Move the given point either inside the unit, or onto
     * one of its sides if it lies outside the outer bounds of
     * the rectangle. If the point is already contained within
     * the reference unit, it will be returned.
     * 
     * @param p     Point to clamp
     * @param r     Clamped-to rectangle
     * @return      A new point inside <i>r</i> 
     */
    public static Point2D clampPoint(Point2D p, Rectangle2D r) {
        Preconditions.checkNotNull(p);
        Preconditions.checkNotNull(r);
        
        double w = r.getWidth();
        double x = r.getMinX();
        double y = r.getMinY();
        
        y = Math.min(r.getMaxY(), Math.max(y, p.getY()));
        x = Math.min(x + w, Math.max(x, p.getX()));
        
        if (x != p.getX() || y != p.getY())
            return new Point2D(x, y);
        else
            return p;
    }
    
    /**
     * Clamp the given rectangle inside the reference rectangle. Rectangles 
     * will only be changed if one rectangle is outside the other.
     * 
     * @param r         Rectangle to clamp
     * @param clamper   The "reference rectangle"
     * @return          New rectangle clamped inside the reference rectangle
     */
    private static Rectangle2D clampInside(Rectangle2D r, Rectangle2D clamper) {
        Preconditions.checkNotNull(r);
        Preconditions.checkNotNull(clamper);
        
        double x = r.getMinX();
        double y = r.getMinY();
        double w = r.getWidth();
        double h = r.getHeight();
        
        double minX = clamper.getMinX();
        double minY = clamper.getMinY();
        double maxW = clamper.getWidth();
        double maxH = clamper.getHeight();
        
        if (x < minX)
            x = minX;
        else if (x + w > minX + maxW)
            x = minX + maxW - w;
        if (y < minY)
            y = minY;
        else if (y + h > minY + maxH)
            y = minY + maxH - h;
        return new Rectangle2D(x, y, w, h);
    }
    
    /** 
     * Center a rectangle inside a container.
     * 
     * @param r             Rectangle to center
     * @param container     Container to center rectangle inside
     * @return              A new rectangle centered in the container
     */
    public static Rectangle2D centerIn(Rectangle2D r, Rectangle2D container) {
        Preconditions.checkNotNull(container);
        Preconditions.checkNotNull(r);
        
        double cx = container.getMinX() + (container.getWidth() / 2d);
        double cy = container.getMinY() + (container.getHeight() / 2d);
        double rx = cx - (r.getWidth() / 2d);
        double ry = cy - (r.getHeight() / 2d);
        return new Rectangle2D(rx, ry, r.getWidth(), r.getHeight());
    }
    
    /**
     * Creates a rectangle from a {@link Bounds} instance. This is
     * useful when the width and/or height of {@code bounds} might
     * be negative.
     * 
     * @param bounds        Bounds representing a rectangle
     * @return              Equivalant rectangle
     */
    public static Rectangle2D fromBounds(Bounds bounds) {
        final Bounds copy = bounds;
        double x = (copy.getWidth() < 0) ? copy.getMinX() + copy.getWidth() : copy.getMinX();
        double y = (copy.getHeight() < 0) ? copy.getMinY() + copy.getHeight() : copy.getMinY();
        double w = Math.abs(copy.getWidth());
        double h = Math.abs(copy.getHeight());
        return new Rectangle2D(x, y, w, h);
    }
}
