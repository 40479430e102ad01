package bratenia.ccma.common.importing.compound;

import bratenia.ccma.compound.DepLibImporter;
import bratenia.ccma.compound2.Compound;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * Imports compounds from a compound archive ({@code .cca}): a library file of the deprecated format, which holds
 * several compounds, each under its compound id. Must not be used on the FX thread.
 */
public final class CompoundImporter
{
    private CompoundImporter()
    {
        // Static methods only. The throw also stops instantiation by reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * @param path the compound archive.
     * @return the ids of the compounds the archive holds, in order, or null if it cannot be read.
     */
    public static List<Integer> readIndices(Path path)
    {
        // Each call reads the whole archive again. loadCompound reads it once more.
        final Map<Long, Compound> compounds = read(path);
        if (compounds == null)
        {
            return null;
        }
        final ImmutableList.Builder<Integer> indices = ImmutableList.builder();
        // Ids are sorted ascending and narrowed to int. loadCompound widens them back with
        // Long.valueOf.
        for (Long id : Ordering.natural().sortedCopy(compounds.keySet()))
        {
            indices.add(id.intValue());
        }
        return indices.build();
    }

    /**
     * @param path the compound archive.
     * @param index the id of the compound, as {@link #readIndices(Path)} gives it.
     * @param magnetFreq the magnet frequency, in MHz, of the spectrum the compound is built for.
     * @return the compound at that magnet frequency, or null if the archive cannot be read or holds no such compound.
     */
    public static Compound loadCompound(Path path, int index, double magnetFreq)
    {
        final Map<Long, Compound> compounds = read(path);
        // The map's keys are Long, so looking it up with an Integer would never match.
        final Compound compound = compounds == null ? null : compounds.get(Long.valueOf(index));
        if (compound != null)
        {
            // The compound was read by this call, so setting its frequency touches no other
            // caller's copy.
            compound.setMagnetFreq(magnetFreq);
        }
        return compound;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, Compound> read(Path path)
    {
        // A null path fails here, before anything is read.
        Preconditions.checkNotNull(path);
        return DepLibImporter.readDepLib(path);
    }
}
