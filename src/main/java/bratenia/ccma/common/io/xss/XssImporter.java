package bratenia.ccma.common.io.xss;

import bratenia.ccma.compound2.Compound;
import bratenia.ccma.simulation.load.SimulationReader;
import bratenia.ccma.spectrum.PeakList;

import com.google.common.base.Preconditions;

import java.nio.file.Path;

/**
 * Imports the spectrum a Spin Simulator simulation ({@code .xss}) simulates as a compound: one cluster per spin
 * type. Must not be used on the FX thread.
 */
public final class XssImporter
{
    /**
     * @param path the simulation file.
     * @param scale the spectrum whose magnet frequency and scale the simulation is simulated at.
     * @return the compound, or null if the file cannot be read or its simulation is not consistent.
     */
    public Compound loadCompound(Path path, PeakList scale)
    {
        // Both arguments are checked before the file is opened. A null throws
        // NullPointerException.
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(scale);
        // A new reader is made for each call.
        return new SimulationReader().loadCompound(path, scale);
    }
}
