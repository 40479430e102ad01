package bratenia.ccma.application.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.AppPaths;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prefs is loaded once per JVM, so every test shares the sources written here, under a temporary home folder.
 */
class PrefsTest {

    @TempDir
    static Path home;

    private static String realHome;

    @BeforeAll
    static void loadFromEverySource() throws IOException {
        // Kept so the temporary home can be swapped back after all tests, as other tests in the
        // same JVM read user.home too.
        realHome = System.getProperty("user.home");
        // Set before any AppPaths call, so that the prefs files below are placed under the
        // temporary home.
        System.setProperty("user.home", home.toString());
        // Only this folder is created, so the override file written next is expected to live in it
        // as well.
        Files.createDirectories(AppPaths.getUserPrefsFile().getParent());
        // Each key gets a different value in each source (1, 2, 3), so the value read back names
        // the source that won.
        Files.writeString(AppPaths.getPrefsOverrideFile(),
                "platform.graphs.maxoverlays=2\nplatform.library.load.delay=2\nsystem.prefs.test.property=set\n");
        Files.writeString(AppPaths.getUserPrefsFile(),
                "platform.graphs.maxoverlays=3\nplatform.library.load.delay=3\ncustomizer.recentfile.count=3\n");
        System.setProperty("platform.graphs.maxoverlays", "1");
        System.setProperty("debug", "");
        // Called only after every source is written and every property is set, because Prefs is
        // loaded once per JVM.
        Prefs.init();
    }

    @AfterAll
    static void restoreSystemProperties() {
        System.setProperty("user.home", realHome);
        System.clearProperty("platform.graphs.maxoverlays");
        System.clearProperty("debug");
        // Set by Prefs.init from the override file's system.prefs.test.property entry, as the
        // first test checks.
        System.clearProperty("prefs.test.property");
    }

    @Test
    void systemPropertyBeatsOverrideFileBeatsUserFileBeatsDefault() {
        assertEquals(1, Prefs.getInt("platform.graphs.maxoverlays"));
        assertEquals(2, Prefs.getInt("platform.library.load.delay"));
        assertEquals(3, Prefs.getInt("customizer.recentfile.count"));
        // No source sets this key, so the built-in default is what is read.
        assertEquals(0.02d, Prefs.getDouble("platform.library.xform.halfwindow.min"));
        assertTrue(Prefs.getBoolean("platform.debug.mode"));
        // An entry with the system. prefix becomes a system property without that prefix.
        assertEquals("set", System.getProperty("prefs.test.property"));
    }

    @Test
    void prefWithoutDefaultOrOfAnotherTypeThrows() {
        assertThrows(IllegalArgumentException.class, () -> Prefs.getBoolean("no.such.pref"));
        // The pref exists, but it holds an int, so reading it as a boolean is refused.
        assertThrows(UnsupportedOperationException.class, () -> Prefs.getBoolean("customizer.recentfile.count"));
    }

    @Test
    void savedUserFileIsReadBackByAFreshLoad() {
        // This changes the shared Prefs, which every later test in this class also sees.
        Prefs.setLong("platform.activation.last.shutdown", 1234L);
        Prefs.saveAll();

        final UserPrefs reloaded = new UserPrefs();
        reloaded.load();
        assertEquals(1234L, reloaded.get("platform.activation.last.shutdown"));
        assertEquals(3, reloaded.get("customizer.recentfile.count"));
        assertFalse(reloaded.containsKey("platform.ui.scale"), "hidden prefs at their default are not written");
    }

    @Test
    void anOverrideFileThatCannotBeReadIsKeptOnSave() throws IOException {
        final Path file = AppPaths.getPrefsOverrideFile();
        final String before = Files.readString(file);
        // 12 characters times 100,000 lines is 1,200,000 characters; load does not read a file
        // this large, and save must then leave it as it is.
        final String tooLarge = "# a comment\n".repeat(100_000);
        try {
            Files.writeString(file, tooLarge);
            final OverrideFilePrefs prefs = new OverrideFilePrefs();
            prefs.load();
            prefs.save();
            assertEquals(tooLarge, Files.readString(file));
        } finally {
            // Restored even when an assertion fails, because every test shares this file.
            Files.writeString(file, before);
        }
    }
}
