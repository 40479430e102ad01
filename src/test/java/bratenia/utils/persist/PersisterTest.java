/*
 * Round-trip tests for Persister. An Item bean is written as XML by ItemAgent's write through
 * ObjectWriter, then rebuilt by Digester rules in its convert. The file is read back by a second
 * persister, with XOR scrambling of the bytes off or on. Further checks show that an XOR-enabled
 * persister still reads unscrambled bytes, and that ObjectWriter refuses to close elements out of
 * order.
 */
package bratenia.utils.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.RuleSetBase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class PersisterTest {

    /**
     * Digester call-method rules invoke these setters and the adder by name, so they must stay
     * public. The list keeps features in document order.
     */
    public static class Item {
        String id;
        String name;
        final List<String> features = new ArrayList<>();

        public void setId(final String id) { this.id = id; }
        public void setName(final String name) { this.name = name; }
        public void addFeature(final String feature) { features.add(feature); }
    }

    /**
     * convert and write must agree on the element layout (item with id attribute, name,
     * features/feature), or a written file will not read back.
     */
    public static class ItemAgent extends ParsingAgent {
        @Override
        public Object convert(final Object source) {
            final Item item = new Item();
            // When parse returns false, convert yields null, so a failed read surfaces as a null
            // result.
            return parse(source, item, new RuleSetBase() {
                @Override
                public void addRuleInstances(final Digester d) {
                    // The one-parameter call takes its value from the item element's id attribute.
                    // The zero-parameter calls below use the element's body text.
                    d.addCallMethod("item", "setId", 1);
                    d.addCallParam("item", 0, "id");
                    d.addCallMethod("item/name", "setName", 0);
                    d.addCallMethod("item/features/feature", "addFeature", 0);
                }
            }) ? item : null;
        }

        @Override
        public void write(final ObjectWriter writer, final Object obj) {
            final Item item = (Item) obj;
            // Insertion order is kept so that xmlns is written first; the prefix check in the
            // round-trip test depends on that.
            final Map<String, String> attributes = new LinkedHashMap<>();
            attributes.put("xmlns", "test:item:1");
            attributes.put("id", item.id);
            writer.startElementWithAttributes("item", attributes);
            writer.writeElement("name", null, item.name);
            writer.startElement("features");
            for (String feature : item.features) {
                writer.writeNamedElement("feature", null, "described -- here", feature);
            }
            writer.endElement("features");
            writer.endElement("item");
        }
    }

    private static Persister persister(final boolean xor) {
        // The empty anonymous body subclasses Persister around the agent class. Each call builds a
        // fresh instance, so writing and reading share no state.
        final Persister persister = new Persister(ItemAgent.class) { };
        persister.setXorEnabled(xor);
        return persister;
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void writesAndReadsAFileWithAndWithoutXor(final boolean xor, @TempDir final Path dir) throws Exception {
        final Item item = new Item();
        // The id and name hold quotes, <, & and a newline, so escaping in both attributes and text
        // is exercised.
        item.setId("7 \"quoted\"");
        item.setName("a < b & c\nsecond line");
        item.addFeature("ALPHA");
        item.addFeature("BETA");

        final Path file = dir.resolve("item.xml");
        assertTrue(persister(xor).writeFile(item, file));
        final String raw = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Only an unscrambled file begins with the XML declaration and root tag; with XOR on, the
        // bytes on disk must differ.
        assertEquals(!xor, raw.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<item xmlns=\"test:item:1\""));

        final Item back = (Item) persister(xor).readFile(file);
        assertNotNull(back);
        assertEquals(item.id, back.id);
        assertEquals(item.name, back.name);
        assertEquals(List.of("ALPHA", "BETA"), back.features);
    }

    @Test
    void anXorPersisterReadsPlainFilesToo() {
        final Item item = new Item();
        item.setName("plain");
        final byte[] plain = persister(false).toBytes(item);
        // Bytes written with XOR off are read correctly by a persister with XOR on.
        assertEquals("plain", ((Item) persister(true).readBytes(plain)).name);
    }

    @Test
    void elementsMustBeClosedInOrder() {
        final ObjectWriter writer = ObjectWriter.open(new ByteArrayOutputStream());
        writer.startElement("outer");
        writer.startElement("inner");
        // Closing outer while inner is still open throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> writer.endElement("outer"));
    }
}
