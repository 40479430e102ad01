/*
 * Tests RecordWriter's two formats against one shared table. The TSV output is compared character
 * for character. The XLSX output is unzipped, each part is parsed as XML, and the cell types,
 * style indexes, column widths and fill colour are inspected. The XLSX test also uses the
 * StyledWriter features: coloured cells and column widths.
 */
package bratenia.utils.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javafx.scene.paint.Color;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class RecordWriterTest {

    /**
     * The table is one comment, a header row from writeCells, and two records closed by endRecord.
     * The fields mix a tab and XML metacharacters with number-like strings: trailing zeros, a
     * leading zero and an exponent.
     */
    private static void writeTable(final RecordWriter writer) throws Exception {
        writer.writeComment("exported");
        writer.writeCells(new String[] {"name", "value"});
        writer.writeField("tab\there, <&>");
        writer.writeField("0.12500");
        writer.endRecord();
        writer.writeField("007");
        writer.writeField("-1.5E3");
        writer.endRecord();
    }

    @Test
    void writesTsvWithBomAndCrLf() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (RecordWriter writer = RecordWriter.create(out, RecordWriter.Format.TSV, true)) {
            writeTable(writer);
        }
        // The expected TSV starts with a byte order mark, prefixes the comment with "// " and ends
        // every line with CRLF. The tab inside a field becomes a space so it cannot split the
        // column. Number-like text is kept verbatim.
        assertEquals("\uFEFF// exported\r\nname\tvalue\r\ntab here, <&>\t0.12500\r\n007\t-1.5E3\r\n",
            out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void writesAnXlsxWorkbookThatReadsBack() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (RecordWriter writer = RecordWriter.create(out, RecordWriter.Format.XLSX, true)) {
            writeTable(writer);
            // The XLSX writer is also a StyledWriter, which adds colours and widths.
            final StyledWriter styled = (StyledWriter) writer;
            styled.writeColoredCell("red", Color.RED);
            styled.writeColoredCell("plain", null);
            writer.endRecord();
            // Column −1 sets the sheet default (defaultColWidth 15). Width −1 on column 0 asks for
            // a derived width: the longest text there is "tab\there, <&>", 13 characters, plus 2
            // gives 15.
            styled.setColumnWidth(-1, 15);
            styled.setColumnWidth(0, -1);
            styled.setColumnWidth(1, 30);
        }

        final Map<String, Document> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {   // every part must be well-formed XML
                parts.put(e.getName(), DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(zip.readAllBytes())));
            }
        }
        assertTrue(parts.keySet().containsAll(List.of("[Content_Types].xml", "_rels/.rels",
            "xl/workbook.xml", "xl/_rels/workbook.xml.rels", "xl/styles.xml", "xl/worksheets/sheet1.xml")));

        final Document sheet = parts.get("xl/worksheets/sheet1.xml");
        final Map<String, String> cells = new HashMap<>();
        final NodeList cs = sheet.getElementsByTagName("c");
        for (int i = 0; i < cs.getLength(); i++) {
            final Element c = (Element) cs.item(i);
            // Each cell is keyed by its reference and recorded as type:style:text, so an absent
            // attribute shows up as an empty slot.
            cells.put(c.getAttribute("r"), c.getAttribute("t") + ":" + c.getAttribute("s") + ":" + c.getTextContent());
        }
        // Strings are written inline. "0.12500" and "-1.5E3" carry no type and so are numeric
        // cells. "007" stays a string, so its leading zeros survive. The comment occupies A1, and
        // only the coloured cell gets style index 1.
        assertEquals(Map.of("A1", "inlineStr::exported", "A2", "inlineStr::name", "B2", "inlineStr::value",
            "A3", "inlineStr::tab\there, <&>", "B3", ":" + ":0.12500", "A4", "inlineStr::007", "B4", "::-1.5E3",
            "A5", "inlineStr:1:red", "B5", "inlineStr::plain"), cells);

        final Element format = (Element) sheet.getElementsByTagName("sheetFormatPr").item(0);
        assertEquals("15", format.getAttribute("defaultColWidth"));
        final NodeList cols = sheet.getElementsByTagName("col");
        assertEquals("15", ((Element) cols.item(0)).getAttribute("width"));   // longest text so far + 2
        assertEquals("30", ((Element) cols.item(1)).getAttribute("width"));
        final Element fill = (Element) parts.get("xl/styles.xml").getElementsByTagName("fgColor").item(0);
        // Color.RED becomes the ARGB value with full alpha in front of the red channel.
        assertEquals("FFFF0000", fill.getAttribute("rgb"));
    }
}
