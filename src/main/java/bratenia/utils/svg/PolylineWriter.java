/*
 * Turns a JavaFX Polyline into an SVG polyline element, an open shape whose points attribute holds
 * the flat coordinate list, then applies the inherited attributes.
 */
package bratenia.utils.svg;

import java.util.stream.Collectors;

import javafx.scene.shape.Polyline;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class PolylineWriter extends SvgShape {

	public PolylineWriter(final Polyline polyline) {
		super(polyline);
	}

	@Override
	protected Element createElement(final SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "polyline");
		final Polyline polyline = (Polyline) getShape();
		// Coordinates stay in list order as x,y pairs, so [1, 2, 3, 4] becomes "1.0 2.0 3.0 4.0".
		elem.setAttribute("points", polyline.getPoints().stream().map(d -> d.toString()).collect(Collectors.joining(" ")));
		applyAttributes(elem);
		return elem;
	}
}
