package bratenia.ccma.chart.overlay;

import bratenia.ccma.widget.Widget;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.svg.SvgExport;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

/**
 * What the graph export draws a chart from: its {@link ChartPane}, drawn at a given size as an image or as an SVG
 * document. While it is drawn, the pane is laid out at that size, the widgets that the export's filter rejects are
 * hidden and, if asked, the area under each line is shaded; the pane is then restored. Used on the FX thread.
 */
public final class ChartCanvas {

    /**
     * Every group element is created in this namespace, so SVG readers draw it as SVG.
     */
    private static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

    private final ChartPane pane;

    ChartCanvas(ChartPane pane) {
        this.pane = pane;
    }

    /** @return the width of the chart as shown */
    public double getWidth() {
        return pane.getWidth();
    }

    /** @return the height of the chart as shown */
    public double getHeight() {
        return pane.getHeight();
    }

    /**
     * Draws the chart as an image.
     *
     * @param parameters the snapshot's parameters, or null for a white background
     * @param bounds the size to draw the chart at (from its origin), or null for its size as shown
     * @param viewport the part of the chart drawn at that size, or null for all of it
     * @param filter true for the widgets to draw, or null for all of them
     * @param shade true to shade the area under each line
     * @param image the image to draw into, or null for a new one
     * @return the image
     */
    public Image exportImage(SnapshotParameters parameters, Rectangle2D bounds, Rectangle2D viewport,
            Predicate<Widget> filter, boolean shade, WritableImage image) {
        // The supplier runs only after export has resized and filtered the pane.
        return export(bounds, filter, shade, () -> {
            SnapshotParameters snapshot = parameters;
            if (snapshot == null) {
                // The snapshot gets a white fill only when no parameters are given. Given
                // parameters keep their own fill.
                snapshot = new SnapshotParameters();
                snapshot.setFill(Color.WHITE);
            }
            if (viewport != null) {
                // The viewport is set on the caller's parameters too, and stays set after the
                // call.
                snapshot.setViewport(viewport);
            }
            return pane.snapshot(snapshot, image);
        });
    }

    /**
     * Draws the chart's shapes and text as an SVG document.
     *
     * @param bounds the size to draw the chart at (from its origin), or null for its size as shown
     * @param viewport the part of the chart drawn at that size, or null for all of it
     * @param filter true for the widgets to draw, or null for all of them
     * @param shade true to shade the area under each line
     * @param document the document to draw into, or null for a new one on a white background
     * @return the document
     */
    public SVGDocument exportSvg(Rectangle2D bounds, Rectangle2D viewport, Predicate<Widget> filter, boolean shade,
            SVGDocument document) {
        return export(bounds, filter, shade, () -> {
            // getWidth() is read after the pane was laid out at bounds, so with no viewport the
            // area is the bounds' size.
            final Rectangle2D area = (viewport == null) ? new Rectangle2D(0, 0, getWidth(), getHeight()) : viewport;
            final SVGDocument svg = (document == null)
                    ? SvgExport.createDocument(area.getWidth(), area.getHeight(), Color.WHITE) : document;
            final Element root = svg.createElementNS(SVG_NAMESPACE, "g");
            // Moving the group by minus the viewport's corner puts that corner at the document's
            // origin. Locale.ROOT keeps the decimal point a dot, which SVG needs.
            root.setAttribute("transform",
                    String.format(Locale.ROOT, "translate(%f %f)", -area.getMinX(), -area.getMinY()));
            svg.getDocumentElement().appendChild(root);
            try {
                // The inverse of the pane's transform to the scene maps scene coordinates back
                // into the pane's own.
                appendShapes(pane, root, svg, pane.getLocalToSceneTransform().createInverse());
            } catch (NonInvertibleTransformException e) {
                // A pane that cannot be inverted, such as one scaled to zero, cannot be drawn as
                // SVG.
                throw new IllegalStateException(e);
            }
            return svg;
        });
    }

    /** Adds the visible shapes of a node and its descendants, in the pane's coordinates. */
    private static void appendShapes(Node node, Element parent, SVGDocument svg, Transform sceneToPane) {
        // A hidden or fully transparent node is skipped together with all its descendants.
        if (!node.isVisible() || node.getOpacity() == 0.0) {
            return;
        }
        // The shape's transform is taken from its parent, so a shape without a parent is not
        // drawn.
        if (node instanceof Shape && node.getParent() != null) {
            final Element shape;
            try {
                shape = SvgExport.shapeToElement(svg, (Shape) node);
            } catch (UnsupportedOperationException unsupported) {
                // The shape's children are skipped along with it.
                return;    // a kind of shape that SVG export does not draw
            }
            // The parent's transform to the scene, followed by the scene-to-pane transform, maps
            // the parent's coordinates into the pane's.
            final Transform t = sceneToPane.createConcatenation(node.getParent().getLocalToSceneTransform());
            final Element group = svg.createElementNS(SVG_NAMESPACE, "g");
            // SVG's matrix(a b c d e f) takes mxx, myx, mxy, myy, tx, ty in this order.
            group.setAttribute("transform", String.format(Locale.ROOT, "matrix(%f %f %f %f %f %f)",
                    t.getMxx(), t.getMyx(), t.getMxy(), t.getMyy(), t.getTx(), t.getTy()));
            group.appendChild(shape);
            parent.appendChild(group);
        }
        if (node instanceof Parent) {
            for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
                // Descendants go under the same root, not nested, because each shape already
                // carries its full transform.
                appendShapes(child, parent, svg, sceneToPane);
            }
        }
    }

    /** Prepares the pane, draws it and restores it. */
    private <T> T export(Rectangle2D bounds, Predicate<Widget> filter, boolean shade, Supplier<T> draw) {
        FxThreads.assertThread(true);
        // The size and filter are saved before any change, so the finally block can put them back.
        final double width = pane.getWidth();
        final double height = pane.getHeight();
        final Predicate<Widget> hidden = pane.getFilter();
        try {
            if (bounds != null) {
                layout(bounds.getWidth(), bounds.getHeight());
            }
            if (filter != null) {
                // The pane's filter is true for widgets to hide. A widget is hidden if the export
                // rejects it or the pane already hid it.
                pane.setFilter(widget -> !filter.test(widget) || (hidden != null && hidden.test(widget)));
            }
            pane.setShaded(shade);
            return draw.get();
        } finally {
            // Shading is always turned off afterwards, whatever it was before.
            pane.setShaded(false);
            pane.setFilter(hidden);
            if (bounds != null) {
                layout(width, height);
            }
        }
    }

    private void layout(double width, double height) {
        // Layout runs at once, not on the next pulse, so the drawing sees the new size.
        pane.resize(width, height);
        pane.requestLayout();
        pane.layout();
    }
}
