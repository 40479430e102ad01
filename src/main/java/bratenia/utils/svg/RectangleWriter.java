/*
 * Turns a JavaFX Rectangle into an SVG rect element with position, size and corner radii, then
 * passes it to the inherited applyAttributes step.
 */
package bratenia.utils.svg;

import javafx.scene.shape.Rectangle;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class RectangleWriter extends SvgShape {

	public RectangleWriter(final Rectangle rect) {
		super(rect);
	}

	@Override
	protected Element createElement(final SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "rect");
		final Rectangle rect = (Rectangle) getShape();
		elem.setAttribute("x", "" + rect.getX());
		elem.setAttribute("y", "" + rect.getY());
		// JavaFX arc width and height are the corner arc's full diameters, while SVG rx and ry are
		// radii, so an arcWidth of 10 is written as rx "5.0".
		elem.setAttribute("rx", "" + (rect.getArcWidth() / 2D));
		elem.setAttribute("ry", "" + (rect.getArcHeight() / 2D));
		elem.setAttribute("width", "" + rect.getWidth());
		elem.setAttribute("height", "" + rect.getHeight());
		applyAttributes(elem);
		return elem;
	}
}
