/*
 * Builds SVG documents with Batik, turns JavaFX shapes into SVG elements, and serializes a
 * document as SVG text, PDF or EPS. createDocument sets up the root element and an optional
 * background, and shapeToElement picks a writer class by the shape's runtime type. Each of the
 * three write methods runs one transcoder over the finished document. Transcoding failures are
 * logged and reported as false rather than thrown.
 */
package bratenia.utils.svg;

import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.utils.ColorUtils;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.io.OutputStream;
import java.io.Writer;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.apache.fop.render.ps.EPSTranscoder;
import org.apache.fop.svg.AbstractFOPTranscoder;
import org.apache.fop.svg.PDFTranscoder;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

public final class SvgExport {

	public static SVGDocument createDocument(final double width, final double height, final Color background) {
		final SVGDocument document = (SVGDocument) (SVGDOMImplementation.getDOMImplementation()
				.createDocument("http://www.w3.org/2000/svg", "svg", null));
		final Element root = document.getDocumentElement();
		root.setAttribute("width", width + "");
		root.setAttribute("height", height + "");
		root.setAttribute("version", "1.1");
		// The root font size is JavaFX's default font size scaled by Sizes.fontScale, so text
		// without a size of its own inherits it.
		root.setAttribute("style", "font-size: " + Font.getDefault().getSize() * Sizes.fontScale + "px;");
		if (background != null) {
			// The background becomes the root's first child, so every element added later paints
			// on top of it, and its 100% width and height cover the whole canvas.
			final Element backgroundElement = document.createElementNS("http://www.w3.org/2000/svg", "rect");
			// A fully transparent color becomes fill none instead of a CSS color.
			backgroundElement.setAttribute("fill", background.getOpacity() == 0 ? "none" : ColorUtils.toCss(background));
			backgroundElement.setAttribute("width", "100%");
			backgroundElement.setAttribute("height", "100%");
			root.appendChild(backgroundElement);
		}
		return document;
	}

	/**
	 * Dispatches on the runtime type to a matching writer, which builds the element for this
	 * document. A shape of any other type, or null, throws UnsupportedOperationException.
	 */
	public static Element shapeToElement(final SVGDocument document, final Shape shape) {
		SvgShape result = null;
		if (shape instanceof Text) {
			result = new SvgTextElement((Text) shape);
		}
		else if (shape instanceof Line) {
			result = new LineWriter((Line) shape);
		}
		else if (shape instanceof Rectangle) {
			result = new RectangleWriter((Rectangle) shape);
		}
		else if (shape instanceof Path) {
			result = new PathWriter((Path) shape);
		}
		else if (shape instanceof Circle) {
			result = new CircleWriter((Circle) shape);
		}
		else if (shape instanceof Ellipse) {
			result = new EllipseWriter((Ellipse) shape);
		}
		else if (shape instanceof Polygon) {
			result = new PolygonWriter((Polygon) shape);
		}
		else if (shape instanceof Polyline) {
			result = new PolylineWriter((Polyline) shape);
		}
		if (result != null) {
			return result.createElement(document);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Null arguments throw NullPointerException from Preconditions before the try, and any failure
	 * during transcoding is logged and returns false. The writer is flushed but not closed, so the
	 * caller still owns it.
	 */
	public static boolean writeSvg(final SVGDocument document, final Writer writer) {
		Preconditions.checkNotNull(document);
		Preconditions.checkNotNull(writer);
		boolean result = true;
		try {
			final TranscoderInput input = new TranscoderInput(document);
			final Transcoder transcoder = new SVGTranscoder();
			final TranscoderOutput output = new TranscoderOutput(writer);
			transcoder.transcode(input, output);
			writer.flush();
		}
		catch (final Exception e) {
			Log.logWithThrowable("WARNING: error encountered writing SVG document: ", e);
			result = false;
		}
		return result;
	}

	/**
	 * Follows the same flow as writeSvg, with FOP's PDF transcoder writing bytes to the stream,
	 * which is flushed and left open.
	 */
	public static boolean writePdf(final SVGDocument document, final OutputStream stream) {
		Preconditions.checkNotNull(document);
		Preconditions.checkNotNull(stream);
		boolean result = true;
		try {
			final TranscoderInput input = new TranscoderInput(document);
			final Transcoder transcoder = new PDFTranscoder();
			// Disables FOP's automatic font detection for this transcoder.
			transcoder.addTranscodingHint(AbstractFOPTranscoder.KEY_AUTO_FONTS, Boolean.FALSE);
			final TranscoderOutput output = new TranscoderOutput(stream);
			transcoder.transcode(input, output);
			stream.flush();
		}
		catch (final Exception e) {
			Log.logWithThrowable("WARNING: error encountered writing SVG document as PDF: ", e);
			result = false;
		}
		return result;
	}

	/**
	 * Unlike writeSvg and writePdf, this method does not reject nulls up front. Otherwise it
	 * follows the same flow, with FOP's EPS transcoder and the same font hint.
	 */
	public static boolean writeEps(final SVGDocument document, final OutputStream stream) {
		boolean result = true;
		try {
			final TranscoderInput input = new TranscoderInput(document);
			final Transcoder transcoder = new EPSTranscoder();
			transcoder.addTranscodingHint(AbstractFOPTranscoder.KEY_AUTO_FONTS, Boolean.FALSE);
			final TranscoderOutput output = new TranscoderOutput(stream);
			transcoder.transcode(input, output);
			stream.flush();
		}
		catch (final Exception e) {
			Log.logWithThrowable("WARNING: error encountered writing SVG document as EPS: ", e);
			result = false;
		}
		return result;
	}
}
