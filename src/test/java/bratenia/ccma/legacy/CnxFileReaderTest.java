/*
 * Checks that CnxFileReader reads legacy cnx archives. A helper writes a zip of XML and text
 * entries into a temporary directory, with the file version it is given in version.xml. The
 * version 7 test reads every section back: the details, the spectrum, the library and the
 * concentration profile. It compares each with the values written, including the link between the
 * profile and the library's compound key. The version 8 test expects null from the analysis and
 * spectrum loaders.
 */
package bratenia.ccma.legacy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.TransformPpm;
import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.compound.DepLibImporter;
import bratenia.ccma.compound.Library2;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.core.data.spectrum.effect.PhasingEffect;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.spectrum.PeakList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CnxFileReaderTest {

    /**
     * A legacy library of one compound, with ID 1 (Alanine), one cluster 0 and one peak at 1.47
     * ppm. The concentrations and transforms entries refer to these same compound and cluster IDs.
     */
    private static final String LIBRARY = "<library xmlns=\"bratenia:oddjob:library:1\"><libraryInfo libraryID=\"7\">"
            + "<buildDate>1400000000000</buildDate><name>Old library</name><phRange><variable minPh=\"4\" maxPh=\"9\"/>"
            + "</phRange><experimentConditions><pulseSequence>noesy</pulseSequence><preAcquisitionDelay>1"
            + "</preAcquisitionDelay><acquisitionTime>4</acquisitionTime><temperatureKelvin>298</temperatureKelvin>"
            + "<spectrometerFrequency>600</spectrometerFrequency></experimentConditions></libraryInfo>"
            + "<compound compoundID=\"1\"><name>Alanine</name><molecularWeight>89.09</molecularWeight>"
            + "<concentration>1</concentration><cluster clusterID=\"0\">"
            + "<transformWindow minValuePpm=\"-0.02\" maxValuePpm=\"0.02\"/><peak peakID=\"0\"><peakCenterPPM>1.47"
            + "</peakCenterPPM><heightAsPercentageOfDSS>10</heightAsPercentageOfDSS><widthAsPercentageOfDSS>100"
            + "</widthAsPercentageOfDSS></peak></cluster></compound></library>";

    @BeforeAll
    static void startFx() {
        JavaFX.initialize();
    }

    /** A legacy cnx file of the given version, holding every section. */
    private static Path cnx(final Path dir, final String version) throws IOException {
        // Map.of gives no iteration order, so the order of entries in the archive can differ
        // between runs. The fidSourceID of 1 is the value the test expects to read as JEOL. The
        // creationDate reappears as the spectrum's conversion date, and the log text "converted"
        // becomes the last field of the details.
        final Map<String, String> entries = Map.of(
                "version.xml", "<cmxfile fileVersion=\"" + version
                        + "\" fileCreator=\"tester\" creationDate=\"1500000000000\" fidSourceID=\"1\"/>",
                "spectrum.log", "converted",
                "spectrum.xml", "<spectrum freqDomainSize=\"4\" spectralWidth=\"8000\" magnetFreq=\"600\" ph=\"7.1\">"
                        + "<calibPeak sampleType=\"0\" mM=\"0.5\" lowerHz=\"-10\" index=\"2\" ppm=\"0\" fitted=\"true\"/>"
                        + "<real>1 2 3 4</real><imaginary>0 0 0 0</imaginary><effects fixedOrder=\"true\"><phasing>"
                        + "<phasingX>10</phasingX><phasingY>-2</phasingY></phasing></effects></spectrum>",
                "analysis.xml", LIBRARY,
                "concentrations.xml", "<concentrations><concentration compoundID=\"1\">2.5</concentration>"
                        + "</concentrations>",
                "transforms.xml", "<transforms><transform compoundID=\"1\" clusterID=\"0\">0.01</transform></transforms>");
        final Path file = dir.resolve("old.cnx");
        // Closing the stream in try-with-resources finishes the archive. Without it the zip's
        // central directory would never be written.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                // putNextEntry closes the previous entry, so the loop needs no closeEntry call.
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    void readsEverySectionOfAVersion7File(@TempDir final Path dir) throws IOException {
        final Path file = cnx(dir, "7");

        // The details combine the version, creator and date from version.xml, the source type
        // mapped from fidSourceID 1, and the text of spectrum.log.
        assertEquals(new CnxDetails(7, "tester", 1500000000000L, FidSource.JEOL, "converted"),
                CnxFileReader.loadAnalysis(file));

        final PeakList spectrum = CnxFileReader.loadSpectrum(file);
        assertArrayEquals(new double[] {1, 2, 3, 4}, spectrum.getPeaks());
        assertEquals(600.0, spectrum.getMagnetFreq());
        // The calibration peak's index attribute of 2 is read back as a double.
        assertEquals(2.0, spectrum.getCalibPeak().getPeakIndex());
        assertEquals(1500000000000L, spectrum.getConversionDate());
        // The effects element must give exactly one PhasingEffect, built from phasingX and
        // phasingY.
        assertEquals(List.of(new PhasingEffect(10, -2)), spectrum.getEffectHistory().getEffects());

        // The library is read from the analysis.xml entry.
        final Library2 library = CnxFileReader.loadTransform(file);
        assertEquals("Old library", library.getDisplayName());
        // The converted library is keyed by compound ID, so 1L picks the Alanine compound. Its key
        // then addresses the profile below.
        final CompoundKey key = ((Compound) DepLibImporter.convertDepLib(library).get(1L)).getKey();
        assertEquals("Alanine", key.getName());
        final MetaProfile profile = CnxFileReader.loadConcentrations(file);
        assertEquals(Concentration.of(2.5), profile.getConcentration(key));
        // The transform is looked up by the compound key together with cluster 0, which matches
        // the transform element's compoundID and clusterID.
        assertEquals(TransformPpm.of(0.01), profile.getTransform(new ClusterKey(key, 0)));
    }

    @Test
    void refusesAVersion8File(@TempDir final Path dir) throws IOException {
        final Path file = cnx(dir, "8");

        // A file version of 8 makes both loaders return null rather than a partly read result.
        assertNull(CnxFileReader.loadAnalysis(file));
        assertNull(CnxFileReader.loadSpectrum(file));
    }
}
