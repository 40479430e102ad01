/*
 * Converts a JavaFX Path into an SVG path element. createElement streams the path's elements
 * through pathSegment, which maps each one to an SVG command string, and joins the results with
 * single spaces into the d attribute. It then writes the fill rule and calls the inherited
 * applyAttributes. Each command letter is uppercase for absolute elements and lowercase for
 * relative ones.
 */
package bratenia.utils.svg;

import com.google.common.base.Preconditions;

import java.util.stream.Collectors;

import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.QuadCurveTo;
import javafx.scene.shape.VLineTo;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

final class PathWriter extends SvgShape {

	PathWriter(final Path path) {
		super(path);
	}

	@Override
	protected Element createElement(final SVGDocument document) {
		final Element elem = document.createElementNS("http://www.w3.org/2000/svg", "path");
		final Path path = (Path) getShape();
		// An absolute MoveTo(0,0) followed by LineTo(10,5) gives "M 0.0 0.0 L 10.0 5.0"; an
		// exception from pathSegment aborts the whole element.
		elem.setAttribute("d", path.getElements().stream().map(s -> pathSegment(s))
				.collect(Collectors.joining(" ")));
		String fillRule = null;
		// JavaFX NON_ZERO and EVEN_ODD become the SVG keywords nonzero and evenodd.
		switch (path.getFillRule()) {
			case NON_ZERO:
				fillRule = "nonzero";
				break;
			case EVEN_ODD:
				fillRule = "evenodd";
				break;
		}
		elem.setAttribute("fill-rule", fillRule);
		applyAttributes(elem);
		return elem;
	}

	private String pathSegment(final PathElement pathElement) {
		// A null entry fails here with NullPointerException; without this check it would fall
		// through every instanceof test to UnsupportedOperationException.
		Preconditions.checkNotNull(pathElement);
		String output = null;
		if (pathElement instanceof MoveTo) {
			final MoveTo e = (MoveTo) pathElement;
			e.isAbsolute();
			output = ((e.isAbsolute() ? "M " : "m ") + e.getX() + " " + e.getY());
		}
		else if (pathElement instanceof LineTo) {
			final LineTo e = (LineTo) pathElement;
			output = ((e.isAbsolute() ? "L " : "l ") + e.getX() + " " + e.getY());
		}
		else if (pathElement instanceof ArcTo) {
			final ArcTo e = (ArcTo) pathElement;
			// SVG arc order is rx, ry, x-axis rotation, large-arc flag, sweep flag, end point,
			// with each flag written as 1 or 0.
			output = ((e.isAbsolute() ? "A " : "a ") + e.getRadiusX() + " " + e.getRadiusY() + " " + e.getXAxisRotation() + " "
					+ (e.isLargeArcFlag() ? "1" : "0") + " " + (e.isSweepFlag() ? "1" : "0") + " " + e.getX() + " "
					+ e.getY());
		}
		else if (pathElement instanceof CubicCurveTo) {
			final CubicCurveTo e = (CubicCurveTo) pathElement;
			// Both control points come before the end point, matching the SVG C and c argument
			// order.
			output = ((e.isAbsolute() ? "C " : "c ") + e.getControlX1() + " " + e.getControlY1() + " "
					+ e.getControlX2() + " " + e.getControlY2() + " " + e.getX() + " " + e.getY());
		}
		else if (pathElement instanceof QuadCurveTo) {
			final QuadCurveTo e = (QuadCurveTo) pathElement;
			output = ((e.isAbsolute() ? "Q " : "q ") + e.getControlX() + " " + e.getControlY() + " " + e.getX() + " " + e.getY());
		}
		else if (pathElement instanceof HLineTo) {
			final HLineTo e = (HLineTo) pathElement;
			output = ((e.isAbsolute() ? "H " : "h ") + e.getX());
		}
		else if (pathElement instanceof VLineTo) {
			final VLineTo e = (VLineTo) pathElement;
			output = ((e.isAbsolute() ? "V " : "v ") + e.getY());
		}
		else if (pathElement instanceof ClosePath) {
			// ClosePath has no coordinates and is written as lowercase z whatever its absolute
			// flag.
			output = "z";
		}
		else {
			// Any other PathElement subclass is rejected here, not silently dropped from the d
			// string.
			throw new UnsupportedOperationException();
		}
		return output;
	}

}
