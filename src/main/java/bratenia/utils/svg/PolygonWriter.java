/*
 * Turns a JavaFX Polygon into an SVG polygon element whose points attribute holds the flat
 * coordinate list, then applies the inherited attributes.
 */
package bratenia.utils.svg;

import java.util.stream.Collectors;

import javafx.scene.shape.Polygon;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class PolygonWriter extends SvgShape {

	public PolygonWriter(final Polygon polygon) {
		super(polygon);
	}

	@Override
	protected Element createElement(final SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "polygon");
		final Polygon polygon = (Polygon) getShape();
		// Coordinates stay in list order as x,y pairs, so [0, 0, 10, 5] becomes "0.0 0.0 10.0
		// 5.0".
		elem.setAttribute("points", polygon.getPoints().stream().map(d -> d.toString()).collect(Collectors.joining(" ")));
		applyAttributes(elem);
		return elem;
	}
}
