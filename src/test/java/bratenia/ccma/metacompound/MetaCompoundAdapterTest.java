/*
 * Checks that MetaCompoundAdapter reads a hand-made metadata XML into a Context with its common
 * name, molecular weight and external references. The test writes that Context out and reads the
 * copy back equal. It also checks that the adapter answers null for a file whose weight is not a
 * number or whose root element is not metaCompound.
 */
package bratenia.ccma.metacompound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bratenia.ccma.core.data.compound.Context;
import bratenia.ccma.core.data.compound.ExternalDb;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A reference compound's metadata file, read and written through the adapter. */
public class MetaCompoundAdapterTest
{
    /** A hand-made metadata file; the external reference names its database by index, as the writer does. */
    public static final String ALANINE = "<?xml version=\"1.0\"?><metaCompound xmlns=\"bratenia:oddjob:metacompound:2\" "
        + "isSystem=\"false\"><ccid>1</ccid><names><common>Alanine</common><alternate>L-Alanine</alternate></names>"
        + "<molecularFormula>C3H7NO2</molecularFormula><molecularWeightU>89.09</molecularWeightU>"
        + "<externalReferences><externalDbRef type=\"0\" id=\"HMDB0000161\"/></externalReferences></metaCompound>";

    @TempDir
    Path dir;

    @Test
    void aMetacompoundReadsAndWritesBackUnchanged() throws Exception
    {
        Path file = Files.writeString(dir.resolve("alanine.xml"), ALANINE);
        // The cast to Context succeeds for a metaCompound file read by the adapter.
        Context alanine = (Context) new MetaCompoundAdapter().readFile(file);
        assertEquals("Alanine", alanine.getCommonName());
        assertEquals(89.09, alanine.getMolecularWeight().getValue());
        // The type index 0 in the externalDbRef attribute maps to ExternalDb.HMDB, with the id
        // kept as written.
        assertEquals(ImmutableMap.of(ExternalDb.HMDB, "HMDB0000161"), alanine.getExternalReferences());

        Path copy = dir.resolve("copy.xml");
        new MetaCompoundAdapter().writeFile(alanine, copy);
        // Equality of the reread copy covers every field read from the original, so nothing may be
        // lost in writing.
        assertEquals(alanine, new MetaCompoundAdapter().readFile(copy));
    }

    @Test
    void aFileWithoutAValidCompoundIsRefused() throws Exception
    {
        // Only the weight is replaced with text, so the document stays well formed and the null
        // comes from the invalid weight alone.
        Path noWeight = Files.writeString(dir.resolve("x.xml"), ALANINE.replace("89.09", "heavy"));
        assertNull(new MetaCompoundAdapter().readFile(noWeight));
        Path album = Files.writeString(dir.resolve("y.xml"), "<?xml version=\"1.0\"?><album/>");
        assertNull(new MetaCompoundAdapter().readFile(album));
    }
}
