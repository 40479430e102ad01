/*
 * Turns a JavaFX Ellipse into an SVG ellipse element with center and both radii as attributes,
 * then passes it to the inherited applyAttributes step.
 */
package bratenia.utils.svg;

import javafx.scene.shape.Ellipse;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class EllipseWriter extends SvgShape {

	protected EllipseWriter(Ellipse ellipse) {
		super(ellipse);
	}

	@Override
	protected Element createElement(SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "ellipse");
		final Ellipse shape = (Ellipse) getShape();
		elem.setAttribute("cx", "" + shape.getCenterX());
		elem.setAttribute("cy", "" + shape.getCenterY());
		// JavaFX radiusX and radiusY are radii just like SVG rx and ry, so they are copied without
		// the halving used for rectangle corners.
		elem.setAttribute("rx", "" + shape.getRadiusX());
		elem.setAttribute("ry", "" + shape.getRadiusY());
		applyAttributes(elem);
		return elem;
	}
}
