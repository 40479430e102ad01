/*
 * Checks the LicenseFactory license file round trip. A License written by writeFile must not show
 * its XML in the raw bytes. Passed through XorInputStream, the same file must read as UTF-8 XML in
 * the bratenia:oddjob:license:1 namespace, and readFile must return an equal License. Files
 * written by hand through XorOutputStream show that readFile answers null when one element is
 * missing, and random bytes are refused the same way.
 */
package bratenia.ccma.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.app.model.license.KeyVersion;
import bratenia.ccma.app.model.license.License;
import bratenia.ccma.app.model.license.LicenseFeature;
import bratenia.utils.persist.XorInputStream;
import bratenia.utils.persist.XorOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseFactoryTest {

    @TempDir
    Path dir;

    @Test
    void writtenLicenseIsObfuscatedAndReadsBackEqual() throws Exception {
        License license = License.create("Jane Roe", "Professional", "ABCDE-FGHJK-MNPQR-STUVW-XYZ23", 1_600_000_000_000L,
                1_900_000_000_000L, KeyVersion.ELEVEN,
                EnumSet.of(LicenseFeature.PROFILER_SAVE, LicenseFeature.PROFILER_DM_EXPORT));
        // Each test gets its own JUnit temporary directory, so the file name can be reused without
        // clashes.
        Path file = dir.resolve("license.cnxlic");

        assertTrue(new LicenseFactory().writeFile(license, file));

        // ISO-8859-1 maps every byte to exactly one char, so any plain element name stored in the
        // file would appear in this string; its absence shows the XML is kept only in XOR-encoded
        // form.
        assertFalse(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("licensee"));
        try (InputStream in = new XorInputStream(Files.newInputStream(file))) {
            // Reading through XorInputStream reverses the encoding, so the namespace of the
            // document becomes visible.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("bratenia:oddjob:license:1"));
        }
        // Equality covers every value given to License.create, including the key version and the
        // feature set.
        assertEquals(license, new LicenseFactory().readFile(file));
    }

    @Test
    void fileMissingAFieldReadsAsNull() throws Exception {
        String complete = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><license xmlns=\"bratenia:oddjob:license:1\">"
                + "<licensee>Jane Roe</licensee><activationKey>ABCDE</activationKey><lastSaveDateMs>5</lastSaveDateMs>"
                + "<expiryDateMs>9</expiryDateMs><editionString>Standard</editionString><licenseKey>11</licenseKey>"
                + "<licenseFeatures><feature>SIMULATOR_SAVE</feature></licenseFeatures></license>";
        Path file = dir.resolve("license.cnxlic");
        try (OutputStream out = new XorOutputStream(Files.newOutputStream(file))) {
            out.write(complete.getBytes(StandardCharsets.UTF_8));
        }
        // The complete document is read first, so the null below can come only from the removed
        // expiryDateMs element.
        assertNotNull(new LicenseFactory().readFile(file));

        try (OutputStream out = new XorOutputStream(Files.newOutputStream(file))) {
            out.write(complete.replace("<expiryDateMs>9</expiryDateMs>", "").getBytes(StandardCharsets.UTF_8));
        }
        assertNull(new LicenseFactory().readFile(file));
    }

    @Test
    void garbageFileIsRefused() throws Exception {
        Path file = dir.resolve("garbage.cnxlic");
        byte[] garbage = new byte[2048];
        // A fixed seed of 7 gives the same 2048 bytes on every run, so a failure can be repeated
        // exactly.
        new Random(7).nextBytes(garbage);
        Files.write(file, garbage);
        assertNull(new LicenseFactory().readFile(file));
    }
}
