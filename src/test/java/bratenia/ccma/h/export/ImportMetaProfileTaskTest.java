/*
 * Writes a copy of the sample whose first concept has a concentration of 7.5. Through
 * ProfilerSample.call it then reads that file's metaprofile with the task's private
 * readMetaProfile and passes the result to applyMetaProfile in an open sample window. The open
 * project must then be marked modified and hold the copy's concentrations, including the changed
 * one.
 */
package bratenia.ccma.h.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.cnxfile.CnxContents;
import bratenia.ccma.cnxfile.CnxFile;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.AppController;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import Profile reads the metaprofile of another CNX into the open one, which is then modified. */
class ImportMetaProfileTaskTest
{
    @BeforeAll
    static void start(@TempDir Path home) throws Exception
    {
        ProfilerSample.start(home);
    }

    @Test
    void theOtherFilesMetaprofileReplacesTheOpenOne(@TempDir Path dir) throws Exception
    {
        final CnxContents other = CnxFile.load(ProfilerSample.SAMPLE);
        // The first concept is cast to CompoundKey so the same key can look up the concentration
        // in the window after the import.
        final CompoundKey key = (CompoundKey) other.getMetaprofile().getConcepts().first();
        other.getMetaprofile().setConcentration(key, Concentration.of(7.5));
        final Path file = dir.resolve("other.cnx");
        CnxFile.write(file, other);

        final AppController window = ProfilerSample.open(ProfilerSample.SAMPLE);
        final ImportMetaProfileTask task = new ImportMetaProfileTask(window);
        final Object imported = ProfilerSample.call(task, "readMetaProfile", file);
        assertEquals(true, ProfilerSample.call(task, "applyMetaProfile", imported));

        final MetaProfile current = window.getProjectState().getMetaProfile();
        assertTrue(window.getProjectState().isModified());
        assertEquals(7.5, current.getConcentration(key).getValue());
        // Comparing all concentrations, and not only the edited one, checks that every value
        // matches the imported file.
        assertEquals(other.getMetaprofile().copyConcentrations(), current.copyConcentrations());
    }
}
