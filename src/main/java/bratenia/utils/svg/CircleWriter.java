/*
 * Turns a JavaFX Circle into an SVG circle element with center and radius attributes, then hands
 * it to the inherited applyAttributes step.
 */
package bratenia.utils.svg;

import javafx.scene.shape.Circle;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class CircleWriter extends SvgShape {

	protected CircleWriter(final Circle circle) {
		super(circle);
	}

	@Override
	protected Element createElement(final SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "circle");
		final Circle shape = (Circle) getShape();
		// Java's double text is used, so a center x of 5 becomes "5.0".
		elem.setAttribute("cx", "" + shape.getCenterX());
		elem.setAttribute("cy", "" + shape.getCenterY());
		elem.setAttribute("r", "" + shape.getRadius());
		applyAttributes(elem);
		return elem;
	}
}
