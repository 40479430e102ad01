/*
 * Turns a JavaFX Line into an SVG line element holding its start and end coordinates, then passes
 * it to the inherited applyAttributes step.
 */
package bratenia.utils.svg;

import javafx.scene.shape.Line;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class LineWriter extends SvgShape {

	LineWriter(final Line line) {
		super(line);
	}

	@Override
	protected Element createElement(final SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "line");
		final Line line = (Line) getShape();
		// Attributes are set by name, so writing x2 before y1 does not change the output.
		elem.setAttribute("x1", "" + line.getStartX());
		elem.setAttribute("x2", "" + line.getEndX());
		elem.setAttribute("y1", "" + line.getStartY());
		elem.setAttribute("y2", "" + line.getEndY());
		applyAttributes(elem);
		return elem;
	}
}
