/*
 * Checks that PackFile writes a pack and reads it back, and that it rejects a file that is not a
 * zip. A compound with a range, an evaluation context value, a cluster with one peak and alpha,
 * and a second empty cluster is written twice in a temporary directory, once sealed and once
 * unsealed. Each pack is then read back for its name, its seal and its compounds. A plain XML text
 * file under a .pack name reads as null from both readPack and listPack.
 */
package bratenia.ccma.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.model.PackUtils;
import bratenia.utils.expression.Expression;
import bratenia.utils.range.DoubleRange;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackFileTest {

    @TempDir
    Path dir;

    @Test
    void packsReadBackTheCompoundsTheyWereWrittenWith() {
        JavaFX.initialize();
        final Compound lactate = new Compound();
        lactate.setName("Lactate");
        lactate.setRange(new DoubleRange(6.0, 8.0));
        lactate.getEvalContext().put("ph", 7.0);
        lactate.addCluster();
        lactate.addPeak(0, Expression.parse("0.17"), Expression.parse("1.32"), Expression.parse("1"));
        lactate.setClusterAlpha(0, Expression.parse("1.3"));
        // The second cluster gets no peaks, so the round trip also has to carry an empty cluster.
        lactate.addCluster();
        for (boolean sealed : new boolean[] { true, false }) {
            // Each pass writes its own file, true.pack or false.pack, so the second write does not
            // replace the first.
            final Path pack = dir.resolve(sealed + ".pack");
            assertTrue(PackFile.writePack(pack, "Test", List.of(lactate), 1, sealed, null, null));
            final PackDetails details = PackFile.readPack(pack);
            assertEquals("Test", details.getName());
            // A sealed pack carries the fingerprint of its compounds' keys; an unsealed one reads
            // back with a null seal.
            assertEquals(sealed ? PackUtils.fingerprint(List.of(lactate.getKey())) : null, details.getSeal());
            assertEquals(List.of(lactate), PackFile.listPack(pack));
        }
    }

    @Test
    void aFileThatIsNoZipIsNoPack() throws Exception {
        final Path notZip = Files.writeString(dir.resolve("text.pack"), "<?xml version=\"1.0\"?><compound/>");
        assertNull(PackFile.readPack(notZip));
        assertNull(PackFile.listPack(notZip));
    }
}
