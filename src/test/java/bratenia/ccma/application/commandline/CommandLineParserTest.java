/*
 * Tests how CommandLineParser turns command-line arguments, or opened paths, into task actions:
 * one action per flag and per file, and null when the input is refused. The application is started
 * unlicensed in a temporary home once, because whether a flag is accepted can depend on the
 * licence features.
 */
package bratenia.ccma.application.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.Unlicensed;
import bratenia.ccma.application.actions.tasks.CustomizerAction;
import bratenia.ccma.application.actions.tasks.LauncherAction;
import bratenia.ccma.application.actions.tasks.LibManAction;
import bratenia.ccma.application.actions.tasks.ProfilerAction;
import bratenia.ccma.application.actions.tasks.SimulatorAction;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineParserTest
{
    @BeforeAll
    static void startUnlicensed(@TempDir Path home)
    {
        Unlicensed.start(home);
    }

    /**
     * Reduces the actions to their classes, so that lists compare by type while keeping order and
     * duplicates.
     */
    private static List<Class<?>> types(List<Object> tasks)
    {
        return tasks.stream().map(Object::getClass).collect(Collectors.toList());
    }

    @Test
    void eachFlagLaunchesItsModuleOncePerFile()
    {
        // No arguments give an empty list rather than null, so null means only refusal.
        assertTrue(CommandLineParser.parseArgs(new String[0]).isEmpty());
        // -profiler with two files gives two ProfilerActions, one per file. A flag with no file
        // still gives one action. Flags match regardless of case (-SIMULATOR), and a double dash
        // is accepted (--quicklauncher gives a LauncherAction).
        assertEquals(List.of(ProfilerAction.class, ProfilerAction.class, SimulatorAction.class, LauncherAction.class),
            types(CommandLineParser.parseArgs(new String[] {"-profiler", "a.cnx", "b.cnx", "-SIMULATOR", "--quicklauncher"})));
        // The string form splits on spaces but keeps a quoted name that contains a space as one
        // file.
        assertEquals(List.of(CustomizerAction.class), types(CommandLineParser.parseArgs("-customizer \"my file.xcpd\"")));
    }

    @Test
    void unknownFlagsOrphanFilesAndBadQuotesAreRefused()
    {
        // A single bad input refuses the whole command line: an unknown flag, a file before any
        // flag, or an unclosed quote.
        assertNull(CommandLineParser.parseArgs(new String[] {"-nosuchflag"}));
        assertNull(CommandLineParser.parseArgs(new String[] {"a.cnx", "-profiler"}));
        assertNull(CommandLineParser.parseArgs("-profiler \"a.cnx"));
        // The licence manager needs its licence feature, which no licence here has.
        assertNull(CommandLineParser.parseArgs(new String[] {"-licman"}));
    }

    @Test
    void pathsMapToTheirModuleByFormat()
    {
        // The extension picks the module regardless of case (.XSS gives the simulator), and one
        // unknown extension makes the whole list null.
        assertEquals(List.of(ProfilerAction.class, SimulatorAction.class, LibManAction.class),
            types(CommandLineParser.parseFromPaths(List.of(Paths.get("a.cnx"), Paths.get("b.XSS"), Paths.get("c.pack")))));
        assertNull(CommandLineParser.parseFromPaths(List.of(Paths.get("notes.txt"))));
    }
}
