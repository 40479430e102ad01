package bratenia.ccma.album;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bratenia.ccma.model.compound.album.AlbumBuilder;
import bratenia.ccma.model.compound.album.SnapshotCluster;
import bratenia.ccma.model.compound.album.Snapshot;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Albums of a reference compound, read in format 2 and in format 1. */
public class AlbumReaderTest
{
    /** A cluster of a pHData block: a doublet of 7 Hz, its first line moved by 0.5 Hz. */
    private static String cluster(int id, String ppm, String format1)
    {
        // format1 is the text placed after afactor: the transform window and t2 for format 2, and
        // nothing for format 1.
        return "<cluster clusterID=\"" + id + "\"><clusterCenterPPM>" + ppm + "</clusterCenterPPM>"
            + "<heightAsPercentageOfDSS>10</heightAsPercentageOfDSS><widthAsPercentageOfDSS>100"
            + "</widthAsPercentageOfDSS><exchange>0</exchange><afactor>1</afactor>" + format1
            + "<clusterSplitting><split level=\"1\"><jcoupling>7</jcoupling></split></clusterSplitting>"
            + "<peak jindexID=\"0\"><centerOffsetHz>0.5</centerOffsetHz></peak></cluster>";
    }

    /** A hand-made album of lactate: two clusters whose J levels are linked, at pH 7 and pH 5.5. */
    public static String album(int format, String link)
    {
        // Each pHData carries the namespace of the given format, while the root always declares
        // the format 2 namespace.
        String ns = " xmlns=\"bratenia:oddjob:album:" + format + "\"";
        // Format 2 puts a 1.3–1.4 ppm transform window and a t2 of 0 in every cluster. Format 1
        // gives t2 once per pHData instead.
        String cluster = format == 2 ? "<transformWindow minValuePpm=\"1.3\" maxValuePpm=\"1.4\"/><t2>0</t2>" : "";
        StringBuilder text = new StringBuilder("<?xml version=\"1.0\"?><album xmlns=\"bratenia:oddjob:album:2\">"
            + "<albumVersionInfo><albumFormatVersion>" + format + "</albumFormatVersion>"
            + "<softwareBuildDate>2015</softwareBuildDate></albumVersionInfo><compoundProfile><uniqueID>42</uniqueID>"
            + "<name>Lactate</name><molecularWeight>90.08</molecularWeight>"
            + "<spectrometerFrequency>600</spectrometerFrequency></compoundProfile><template>"
            + "<cluster clusterID=\"0\"><clusterSplitting><split level=\"1\"/></clusterSplitting></cluster>"
            + "<cluster clusterID=\"1\"><clusterSplitting><split level=\"1\"/></clusterSplitting></cluster>"
            + "<clusterLink cluster1ID=\"0\" cluster2ID=\"1\" level1=\"1\" level2=\"1\"/></template>");
        String[] pHs = {"7", "5.5"};
        for (int id = 0; id < pHs.length; id++)
        {
            text.append("<pHData").append(ns).append(" pHID=\"").append(id).append("\"><pH>").append(pHs[id])
                .append("</pH><concentration>1</concentration><calciumConcentration>0</calciumConcentration>")
                .append(format == 1 ? "<t2>0.25</t2>" : "").append("<acquisitionTime>4</acquisitionTime>")
                .append(cluster(0, "1.33", cluster)).append(cluster(1, "4.11", cluster))
                .append(id == 0 ? link : "<clusterLink cluster1ID=\"0\" cluster2ID=\"1\" level1=\"1\" level2=\"1\"/>")
                .append("</pHData>");
        }
        return text.append("</album>").toString();
    }

    /**
     * This is the same link the template declares.
     */
    public static final String LINK = "<clusterLink cluster1ID=\"0\" cluster2ID=\"1\" level1=\"1\" level2=\"1\"/>";

    @TempDir
    Path dir;

    @Test
    void aVersion2AlbumGivesItsProfileAndSnapshots() throws Exception
    {
        AlbumBuilder album = AlbumReader.read(Files.writeString(dir.resolve("lactate.album"), album(2, LINK)));
        assertEquals("Lactate", album.getProfile().getName());
        assertEquals(2, album.getSnapshots().size());
        Snapshot pH7 = album.getSnapshots().get(0);
        // The pH written as "7" is read back formatted to two decimals.
        assertEquals("7.00", pH7.getPHString());
        SnapshotCluster cluster = (SnapshotCluster) pH7.getCluster(1);
        assertEquals(4.11, cluster.getCenterPPM());
        // The XML lists one peak, yet the doublet at split level 1 yields two.
        assertEquals(2, cluster.getPeaks().size());
        assertEquals(0.5, cluster.findPeak(0).getCenterOffsetHz());
        assertEquals(1.4, cluster.getTransformWindowPPM().upperBound());
    }

    @Test
    void aVersion1AlbumGivesEachClusterTheT2OfItsSnapshot() throws Exception
    {
        AlbumBuilder album = AlbumReader.read(Files.writeString(dir.resolve("v1.album"), album(1, LINK)));
        SnapshotCluster cluster = (SnapshotCluster) album.getSnapshots().get(1).getCluster(0);
        // In format 1 the t2 of 0.25 sits on the pHData, and each cluster takes it over.
        assertEquals(0.25, cluster.getT2());
        assertEquals(2, cluster.getPeaks().size());
    }

    @Test
    void aSnapshotWhoseLinksDifferFromTheTemplateIsRefused() throws Exception
    {
        // This links cluster 0 to itself; the second album has no link at all. Both differ from
        // the template, so reading gives null.
        String otherLink = LINK.replace("cluster2ID=\"1\"", "cluster2ID=\"0\"");
        assertNull(AlbumReader.read(Files.writeString(dir.resolve("bad.album"), album(2, otherLink))));
        assertNull(AlbumReader.read(Files.writeString(dir.resolve("none.album"), album(2, ""))));
    }
}
