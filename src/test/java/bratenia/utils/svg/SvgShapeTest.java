/*
 * Tests the per-shape writer classes, which turn a JavaFX shape into an SVG element on a shared
 * Batik document. The first test covers geometry for circle, ellipse, line, rectangle, polygon,
 * polyline, path and text. The second covers how fill, stroke, visibility, layout offset and CSS
 * style become SVG attributes, and which defaults are left out.
 */
package bratenia.utils.svg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.Circle;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.FillRule;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.Line;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.VLineTo;
import javafx.scene.text.Text;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

class SvgShapeTest {

    /**
     * One document is shared by every assertion. createElement does not attach elements to it, so
     * assertions do not disturb each other.
     */
    private static final SVGDocument DOC = (SVGDocument) SVGDOMImplementation.getDOMImplementation()
            .createDocument(SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);

    /**
     * Checks the local name, then reads pairs as name, value. An odd count would index past the
     * end. The attribute name serves as the failure message.
     */
    private static void assertAttributes(Element e, String name, String... pairs) {
        assertEquals(name, e.getLocalName());
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i + 1], e.getAttribute(pairs[i]), pairs[i]);
        }
    }

    @Test
    void writesTheGeometryOfEachShapeKind() {
        assertAttributes(new CircleWriter(new Circle(1, 2, 3)).createElement(DOC), "circle", "cx", "1.0", "cy", "2.0",
                "r", "3.0");
        assertAttributes(new EllipseWriter(new Ellipse(1, 2, 3, 4)).createElement(DOC), "ellipse", "cx", "1.0",
                "cy", "2.0", "rx", "3.0", "ry", "4.0");
        assertAttributes(new LineWriter(new Line(1, 2, 3, 4)).createElement(DOC), "line", "x1", "1.0", "y1", "2.0",
                "x2", "3.0", "y2", "4.0");
        final Rectangle rect = new Rectangle(1, 2, 30, 40);
        rect.setArcWidth(6);
        rect.setArcHeight(8);
        // JavaFX arc width and height are diameters, and they are halved to SVG radii: 6 → 3, 8 →
        // 4.
        assertAttributes(new RectangleWriter(rect).createElement(DOC), "rect", "x", "1.0", "y", "2.0", "width", "30.0",
                "height", "40.0", "rx", "3.0", "ry", "4.0");
        assertAttributes(new PolygonWriter(new Polygon(0, 1, 2, 3)).createElement(DOC), "polygon", "points",
                "0.0 1.0 2.0 3.0");
        // A polyline gets fill "none" explicitly, while a polygon does not.
        assertAttributes(new PolylineWriter(new Polyline(4, 5, 6, 7)).createElement(DOC), "polyline", "points",
                "4.0 5.0 6.0 7.0", "fill", "none");

        final VLineTo down = new VLineTo(2);
        // A relative segment is written with the lowercase command, here v.
        down.setAbsolute(false);
        // ArcTo's arguments are radiusX 4, radiusY 5, rotation 30, end point (6, 7), large-arc
        // true and sweep false. They appear as "A 4.0 5.0 30.0 1 0 6.0 7.0", with the flags as 1/0
        // before the end point.
        final Path path = new Path(new MoveTo(0, 1), new LineTo(2, 3), new ArcTo(4, 5, 30, 6, 7, true, false),
                new CubicCurveTo(1, 2, 3, 4, 5, 6), new QuadCurveTo(1, 2, 3, 4), new HLineTo(9), down,
                new ClosePath());
        path.setFillRule(FillRule.EVEN_ODD);
        assertAttributes(new PathWriter(path).createElement(DOC), "path", "fill-rule", "evenodd", "d",
                "M 0.0 1.0 L 2.0 3.0 A 4.0 5.0 30.0 1 0 6.0 7.0 C 1.0 2.0 3.0 4.0 5.0 6.0 Q 1.0 2.0 3.0 4.0 H 9.0 v 2.0 z");

        final Text text = new Text(5, 7, "Hi");
        final Element textElem = new SvgTextElement(text).createElement(DOC);
        // Default Text has a black fill and its font's size. The default font writes no
        // font-family.
        assertAttributes(textElem, "text", "x", "5.0", "y", "7.0", "fill", "#000000", "font-size",
                "" + text.getFont().getSize());
        assertFalse(textElem.hasAttribute("font-family"));
        assertEquals("Hi", textElem.getTextContent());
    }

    @Test
    void translatesPaintStrokeAndStyle() {
        final Rectangle rect = new Rectangle(10, 10);
        // Fill TRANSPARENT becomes "none". A half-alpha red stroke splits into the hex colour plus
        // stroke-opacity 0.5.
        rect.setFill(Color.TRANSPARENT);
        rect.setStroke(Color.rgb(255, 0, 0, 0.5));
        rect.setStrokeWidth(2);
        rect.getStrokeDashArray().addAll(3.0, 1.0);
        rect.setStrokeLineCap(StrokeLineCap.ROUND);
        rect.setStrokeLineJoin(StrokeLineJoin.BEVEL);
        rect.setVisible(false);
        // The layout offset (2, 3) becomes a translate with six decimals.
        rect.setLayoutX(2);
        rect.setLayoutY(3);
        // Each -fx- prefix is stripped. -fx-underline: true becomes text-decoration, and
        // -fx-padding has no SVG counterpart and is dropped.
        rect.setStyle("-fx-font-weight: bold; -fx-padding: 3; -fx-underline: true");
        final Element e = new RectangleWriter(rect).createElement(DOC);
        assertAttributes(e, "rect", "fill", "none", "stroke", "#FF0000", "stroke-opacity", "0.5", "stroke-width",
                "2.0", "stroke-dasharray", "3.0, 1.0", "stroke-linecap", "round", "stroke-linejoin", "bevel",
                "visibility", "hidden", "transform", "translate(2.000000 3.000000)", "style",
                "font-weight: bold; text-decoration: underline;");
        // The rectangle keeps JavaFX's default miter limit, and no attribute is written for it.
        assertFalse(e.hasAttribute("stroke-miterlimit"));

        final Circle plain = new Circle(1);
        // A miter limit below 1 comes out as 1.0. The JavaFX default cap SQUARE is written
        // explicitly, and a null stroke writes no stroke, style or transform.
        plain.setStrokeMiterLimit(0.5);
        final Element p = new CircleWriter(plain).createElement(DOC);
        assertAttributes(p, "circle", "stroke-miterlimit", "1.0", "fill", "#000000", "stroke-linecap", "square");
        assertFalse(p.hasAttribute("stroke") || p.hasAttribute("style") || p.hasAttribute("transform"));
    }
}
