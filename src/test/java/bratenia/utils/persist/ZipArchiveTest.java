/*
 * Writes a zip with two entries, passed through XorOutputStream with scrambling off or on.
 * ZipArchive must list the entries in write order, return null for an unknown name, and give back
 * each entry's content whether it is opened by name or by a ZipEntry from findEntry. Both variants
 * share the same expected results.
 */
package bratenia.utils.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ZipArchiveTest {

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void readsPlainAndXorWrappedZips(final boolean xor, @TempDir final Path dir) throws Exception {
        final Path file = dir.resolve("pack.zip");
        // The resources close in reverse order, so the zip finishes its central directory before
        // the XOR stream and the file are closed.
        try (OutputStream out = new XorOutputStream(Files.newOutputStream(file), xor);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            // The second name includes a directory part, so names with slashes are covered.
            for (String name : new String[] {"details.xml", "a/compound.xcpd"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("content of " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }

        try (ZipArchive archive = new ZipArchive(file)) {
            final List<String> names = new ArrayList<>();
            // The archive iterates as raw Objects, so each one is cast to ZipEntry.
            for (Object entry : archive) {
                names.add(((ZipEntry) entry).getName());
            }
            assertEquals(List.of("details.xml", "a/compound.xcpd"), names);
            assertNull(archive.findEntry("missing.xml"));
            try (InputStream in = archive.openEntry("a/compound.xcpd")) {
                assertEquals("content of a/compound.xcpd", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            try (InputStream in = archive.openStream(archive.findEntry("details.xml"))) {
                assertEquals("content of details.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Unlike findEntry, opening an entry that the archive lacks throws ZipException.
            assertThrows(ZipException.class, () -> archive.openStream(new ZipEntry("missing.xml")));
        }
    }
}
