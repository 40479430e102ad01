/*
 * Builds an SVGDocument with SvgExport, appends JavaFX shapes converted by shapeToElement, writes
 * the document to a file and reparses it with a plain DOM parser to check attributes. It then
 * renders the same document to PDF. Arc has no converter and must throw.
 */
package bratenia.utils.svg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;

import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

class SvgExportTest {

    @BeforeAll
    static void startToolkit() {
        // The JavaFX toolkit is initialised once for the class, before any test runs.
        JavaFX.initialize();
    }

    @Test
    void writesShapesToAnSvgFileAndAPdf(@TempDir final Path dir) throws Exception {
        // The 200×100 white canvas yields root width "200.0" and a background rect placed before
        // any appended shape.
        final SVGDocument document = SvgExport.createDocument(200, 100, Color.WHITE);
        final Rectangle rect = new Rectangle(10, 20, 30, 40);
        rect.setFill(Color.RED);
        final Circle circle = new Circle(50, 50, 5, Color.BLUE);
        for (Shape shape : new Shape[] {rect, circle, new Line(0, 0, 200, 100)}) {
            document.getDocumentElement().appendChild(SvgExport.shapeToElement(document, shape));
        }
        assertThrows(UnsupportedOperationException.class,
            () -> SvgExport.shapeToElement(document, new Arc()));

        final Path file = dir.resolve("chart.svg");
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            assertTrue(SvgExport.writeSvg(document, writer));
        }
        final Document svg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
        final Element root = svg.getDocumentElement();
        assertEquals("svg", root.getTagName());
        assertEquals("200.0", root.getAttribute("width"));
        // The background rect comes first and uses rgb() notation, while the converted Rectangle
        // is the second rect and uses hex. The two colour forms differ.
        assertEquals("rgb(255, 255, 255)", ((Element) svg.getElementsByTagName("rect").item(0)).getAttribute("fill"));
        final Element written = (Element) svg.getElementsByTagName("rect").item(1);
        assertEquals("10.0", written.getAttribute("x"));
        assertEquals("#FF0000", written.getAttribute("fill"));
        assertEquals("5.0", ((Element) svg.getElementsByTagName("circle").item(0)).getAttribute("r"));
        assertEquals(1, svg.getElementsByTagName("line").getLength());

        final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        assertTrue(SvgExport.writePdf(document, pdf));
        // A PDF stream starts with the "%PDF" header; ISO-8859-1 maps each byte to one character.
        assertTrue(pdf.toString(StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }
}
