/*
 * Checks that SimulationReader turns the sample simulation file into a compound, and that it
 * refuses a file that holds no subsystem.
 */
package bratenia.ccma.simulation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bratenia.ccma.application.JavaFX;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.simulation.load.SimulationReader;
import bratenia.ccma.spectrum.PeakList;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulationReaderTest {

    private static final Path SAMPLE = Path.of("src/main/resources/Samples/simulator.xss");

    /** Lactate's doublet and quartet, citrate's two triplets and glucose's doublet: one cluster per spin type. */
    @Test
    void theSampleBecomesACompoundOfOneClusterPerSpinType() {
        JavaFX.initialize();
        // The compound is built against a default PeakList at 600 MHz. Its clusters are then
        // counted and the peaks of each are read.
        final Compound compound = new SimulationReader().loadCompound(SAMPLE, PeakList.createDefault(600.0));
        final int[] peaks = new int[compound.getClusterCount()];
        for (int cluster = 0; cluster < peaks.length; cluster++) {
            peaks[cluster] = compound.getPeakCount(cluster);
        }
        // The counts follow the spin types in the Javadoc in order: doublet 2, quartet 4, two
        // triplets of 3, and doublet 2.
        assertArrayEquals(new int[] {2, 4, 3, 3, 2}, peaks);
    }

    @Test
    void aFileOfNoSubsystemIsRefused(@TempDir Path dir) throws Exception {
        // The file holds only a bare root element in the simulation namespace. readFile answers it
        // with null rather than an exception.
        final Path file = Files.writeString(dir.resolve("empty.xss"),
                "<?xml version=\"1.0\"?><simulation xmlns=\"bratenia:oddjob:simulation:1\"/>");
        assertNull(new SimulationReader().readFile(file));
    }
}
