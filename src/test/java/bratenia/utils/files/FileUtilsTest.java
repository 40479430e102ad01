/*
 * Checks the FileUtils name helpers on plain strings and paths. It then checks the file operations
 * in a temporary directory: collecting files by depth and predicate, stopping when the cancel flag
 * is set, copying a stream, a read with a limit argument, and deleting a tree.
 */
package bratenia.utils.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.utils.probability.Flag;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @Test
    void replacesEnsuresAndReadsExtensions() {
        final Path dir = Path.of("data");
        // The old extension .xlsx matches result.XLSX despite the case difference, so it is
        // swapped for .tsv.
        assertEquals(dir.resolve("result.tsv"), FileUtils.replaceExtension(dir.resolve("result.XLSX"), ".tsv", ".xlsx"));
        assertEquals("sample", FileUtils.replaceExtension("sample.cnx", null, "cnx"));
        assertEquals("John.Smith.cnxlic", FileUtils.replaceExtension("John.Smith", ".cnxlic", null));
        assertEquals("a.PACK", FileUtils.ensureExtension("a.PACK", ".pack"));   // not doubled
        assertEquals(".mnova", FileUtils.getExtension(dir.resolve("x.MNova")));
        assertEquals("", FileUtils.getExtension("dir.d/name"));
        // The blanks and the trailing dot are removed, and '/' and ':' become '_'.
        assertEquals("a_b_c", FileUtils.sanitize(" a/b:c. ", '_'));
        // x.xcpd counts as taken because X.xcpd differs only in case, and x_2 is also taken, so
        // the next free name is x_3.
        assertEquals("x_3.xcpd", FileUtils.uniqueName("x.xcpd", List.of("X.xcpd", "x_2.xcpd")));
        assertFalse(FileUtils.haveDistinctDisplayNames(List.of(Path.of("a", "s.cnx"), Path.of("b", "s.cnx"))));
        assertFalse(FileUtils.shareDirectory(List.of(Path.of("a", "s.cnx"), Path.of("b", "t.cnx"))));
    }

    @Test
    void collectsCopiesReadsAndDeletesFiles(@TempDir final Path dir) throws IOException {
        final Path sub = Files.createDirectories(dir.resolve("a/b"));
        for (Path p : List.of(dir.resolve("1.cnx"), dir.resolve("a/2.cnx"), sub.resolve("3.cnx"), sub.resolve("4.txt"))) {
            Files.writeString(p, p.getFileName().toString());
        }
        final Set<Path> oneLevel = FileUtils.collectFiles(List.of(dir), p -> p.toString().endsWith(".cnx"), 1, null, null);
        // With depth 1, the files one directory down are found but not those in a/b. Comparing
        // with a list relies on the set's iteration order.
        assertEquals(List.of(dir.resolve("1.cnx"), dir.resolve("a/2.cnx")), List.copyOf(oneLevel));
        assertEquals(3, FileUtils.collectFiles(List.of(dir), p -> p.toString().endsWith(".cnx"), 5, null, null).size());
        final Flag cancelled = new Flag();
        cancelled.set();
        // A flag that is already set before the call yields an empty result.
        assertTrue(FileUtils.collectFiles(List.of(dir), p -> true, 5, null, cancelled).isEmpty());

        // copy flushes the (buffered) target without closing it
        final Path copy = dir.resolve("copy.txt");
        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(copy))) {
            // The returned 5 is the byte count of "hello", and the text can be read back before
            // the stream is closed.
            assertEquals(5, FileUtils.copy(new ByteArrayInputStream("hello".getBytes()), out, 2));
            assertEquals("hello", Files.readString(copy));
        }
        // With 4 as the last argument, reading the five-byte file is expected to throw
        // IOException.
        assertThrows(IOException.class, () -> FileUtils.readString(copy, StandardCharsets.UTF_8, 4));

        // Deleting "a" removes the non-empty directory together with its subdirectory b.
        assertTrue(FileUtils.delete(dir.resolve("a")));
        assertFalse(Files.exists(dir.resolve("a")));
    }
}
