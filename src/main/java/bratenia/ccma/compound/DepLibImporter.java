package bratenia.ccma.compound;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.compound2.Compound;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.range.DoubleRange;

import com.google.common.collect.Maps;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

/**
 * Converts libraries in the deprecated library format into clustered compounds.
 */
public class DepLibImporter
{

    /**
     * Set only when convertDepLib converts at least one compound, so a failed or empty conversion
     * leaves the previous library's name in place.
     */
    private static String sourceName = "";

    private DepLibImporter()
    {
        // All members are static, so even a reflective call to this constructor fails.
        throw new UnsupportedOperationException("don't instantiate this");
    }

    //--------------------------------------------------------------------------------------
    // Library functions
    //--------------------------------------------------------------------------------------
    /**
     * Read an older deprecated library format and convert it.
     *
     * @param depLibFile the library file to read
     * @return a map of compound id to converted compound, or null if nothing could be converted
     */
    public static final Map readDepLib(Path depLibFile)
    {
        // make sure this call is not being made on the FX thread
        FxThreads.assertThread(false);

        Map convertedLibrary = null;

        // Opened outside the try, so an exception from opening propagates to the caller; once the
        // file is opened, the finally block always closes it.
        LibraryFile lf = LibraryFile.openLibrary(depLibFile);

        try
        {
            if (lf == null)
            {
                Log.logObject("ERROR: couldn't read depLibFile");
            }
            else
            {
                Library2 lib = lf.getLibrary();

                if (lib == null)
                {
                    Log.logObject("ERROR: couldn't read depLibFile");
                }
                else
                {
                    // Stays null when no entry could be converted.
                    convertedLibrary = convertDepLib(lib);
                }
            }
        }
        catch (Throwable ex)
        {
           // Any Throwable during reading or conversion yields null rather than a partly filled
           // map.
           Log.logWithThrowable("Error: couldn't convert " + depLibFile, ex);
           convertedLibrary = null;
        }
        finally
        {
            if (lf != null)
            {
               lf.close();
            }
        }

        return convertedLibrary;
    }

    /**
     * Convert the given deprecated library
     *
     * @param lib the deprecated library format to convert
     * @return a map of compound id to converted compound, or null if nothing could be converted
     */
    public static final Map convertDepLib(Library2 lib)
    {
        Map clusteredLibrary = Maps.newHashMap();

        for(bratenia.ccma.compound.Compound comp : lib)
        {
            try {
                // A failing entry is logged and skipped so the rest still convert. Keys are the
                // old numeric compound ids, so for duplicate ids the last entry wins.
                Compound newComp = convertEntry(comp);
                clusteredLibrary.put(comp.getCompoundID(), newComp);
            }
            catch (Throwable err) {
                Log.logObject("Couldn't import " + comp.getName() + " because: " + err.getMessage());
            }
        }


        // An empty result is reported as null, the same value an unreadable file gives.
        if (clusteredLibrary.size() == 0)
        {
            clusteredLibrary = null;
        }
        else
        {
            sourceName = lib.getDisplayName();
        }

        return clusteredLibrary;
    }

    /**
     * Return a name describing the source of the imported library.
     */
    public static final String getSourceName()
    {
        return sourceName;
    }

    /**
     * convert a source compound to a clustered compound
     *
     * @param srcCmpd a source library compound
     * @return the converted clustered compound. May not be null.
     */
    private static final Compound convertEntry(bratenia.ccma.compound.Compound srcCmpd)
    {
        Library2 srcLib = srcCmpd.getLibrary();

        Compound newComp = new Compound();

        newComp.setName(srcCmpd.getName());
        // Every compound from one library gets that library's build date as its timestamp.
        newComp.setTimestamp(srcLib.getBuildDate());

        UUID newId = buildCompoundId(srcCmpd);
        newComp.setUuid(newId);

        long scanId = srcCmpd.getCompoundID();

        // compound ids that fit in the low 32 bits get the default author comment
        if (scanId <= 0)
        {
            // Zero and negative ids become -1, the only non-positive value setScanId accepts.
            scanId = -1;
        }
        else if (isLowBitsOnly(scanId))
        {
            // For example, id 5 qualifies and gets the comment; an id of 2^32 + 5 does not.
            newComp.setComment(UiStrings.compoundDefaultBrateniaAuthorName$);
        }

        newComp.setScanId(scanId);

        newComp.setMagnetFreq(srcLib.getSpectrometerFrequency());

        PulseSequence pulseSequence = srcLib.getPulseSequence();
        newComp.setDescription(pulseSequence == PulseSequence.UNKNOWN_PULSE_SEQUENCE ?
                "" : pulseSequence.getLowerCaseName());

        // setRange rejects ranges outside PhValue.VALID_RANGE, so such an entry throws here and
        // convertDepLib skips it.
        newComp.setRange(srcLib.getPHRange());

        newComp.setThreshold(srcCmpd.getLibraryConcentration());

        // The target gets one cluster per group, not per source cluster. Source clusters sharing a
        // group share one target cluster: their peaks accumulate there, and the bounds of the last
        // one win.
        int clusterCnt = srcCmpd.getClusterCount();
        int groupCnt = srcCmpd.getGroupCount();

        // create an empty cluster for each group
        for(int i = 0; i < groupCnt; i++)
        {
            newComp.addCluster();
        }

        // now we have to assign the peak ranges for each (maybe grouped) cluster
        for(int i = 0; i < clusterCnt; i++)
        {
            Cluster srcCluster = srcCmpd.getClusterByID(i);
            if (srcCluster == null)
            {
                // this shouldn't happen, but just to be safe
                throw new RuntimeException("couldn't find cluster " + i);
            }

            // The group index selects the target cluster, so the peak order follows the source
            // cluster order.
            int baseId = srcCmpd.getGroupIndex(i);
            assert baseId != -1 : "bad groupless cluster conversion";

            newComp.setClusterAlpha(baseId, srcCluster.getLowerRange());
            newComp.setClusterBeta(baseId, srcCluster.getUpperRange());

            // now add the peaks
            for(Peak peak : srcCluster)
            {
                Expression height = peak.getHeightExpn();
                Expression center = peak.getCenterExpn();
                Expression width = peak.getWidthExpn();

                // Passed in the order height, center, width, which matches addPeak's gamma, alpha,
                // width.
                newComp.addPeak(baseId, height, center, width);
            }
        }

        // a basic sanity check
        assert newComp.getTotalPeaks() == srcCmpd.countPeaks() : "wrong total # of peaks";

        return newComp;
    }

    /**
     * Build a uuid for the compound from its library id and compound id
     */
    private static final UUID buildCompoundId(bratenia.ccma.compound.Compound srcCmpd)
    {
        if (srcCmpd == null)
        {
            throw new IllegalArgumentException();
        }

        long libraryId = srcCmpd.getLibrary().getLibraryID();

        long compId = srcCmpd.getCompoundID();

        // handle converting old libraries that were named/labeled using "default" ids
        if (isLowBitsOnly(compId) && !isKnownSeriesNumber(libraryId))
        {
            Library2 lib = srcCmpd.getLibrary();
            // Only for compound ids whose upper 32 bits are zero, in libraries not already
            // carrying a series code. Frequency and pH range pick the code, for example 500 with
            // pH 4 to 9 gives 30. If nothing matches, the library id is kept.
            int seqcode = getSequenceCode(lib.getSpectrometerFrequency(), lib.getPHRange());
            if (seqcode != -1)
            {
                libraryId = seqcode;
            }
        }

        // The high half is libraryId times 1,000,000 and the low half is the compound id. For
        // example, series 30 with compound 7 gives UUID(30000000, 7). The multiplication wraps for
        // library ids above about 9.2e12.
        return new UUID(libraryId * 1000000L, compId);
    }

    private static final boolean isLowBitsOnly(long num)
    {
        // True only when the upper 32 bits are all zero; every negative number has them set (-1 >>
        // 32 is -1), so it returns false.
        return ((int)(num >> 32) == 0);
    }

    private static final boolean isKnownSeriesNumber(long series)
    {
        // These are exactly the codes getSequenceCode can return, so a library that already has
        // one keeps its own id.
        return (series == 10 || series == 20 || series == 30 || series == 40 ||
                series == 50 || series == 60 || series == 70 || series == 80 ||
                series == 90 || series == 100);
    }

    private static final int getSequenceCode(double frequency, DoubleRange phRange)
    {
        // Stays -1 for a null range, for a frequency not within epsilon of 400, 500, 600, 700 or
        // 800, or for a range matching neither pH window.
        int series = -1;

        if (phRange != null)
        {
            DoubleRange highRange = new DoubleRange(4.0, 9.0);
            DoubleRange lowRange = new DoubleRange(6.0, 8.0);
            double epsilon = .0001;

            // The mapping is 400 to 90/100, 500 to 30/40, 600 to 10/20, 700 to 50/60 and 800 to
            // 70/80; the first code is for pH 4 to 9, the second for pH 6 to 8.
            if (Math.abs(frequency - 400) < epsilon)
            {
                if (phRange.approximatelyEquals(highRange, epsilon))
                {
                    series = 90;
                }
                else if (phRange.approximatelyEquals(lowRange, epsilon))
                {
                    series = 100;
                }
            }
            else if (Math.abs(frequency - 500) < epsilon)
            {
                if (phRange.approximatelyEquals(highRange, epsilon))
                {
                    series = 30;
                }
                else if (phRange.approximatelyEquals(lowRange, epsilon))
                {
                    series = 40;
                }
            }
            else if (Math.abs(frequency - 600) < epsilon)
            {
                if (phRange.approximatelyEquals(highRange, epsilon))
                {
                    series = 10;
                }
                else if (phRange.approximatelyEquals(lowRange, epsilon))
                {
                    series = 20;
                }
            }
            else if (Math.abs(frequency - 700) < epsilon)
            {
                if (phRange.approximatelyEquals(highRange, epsilon))
                {
                    series = 50;
                }
                else if (phRange.approximatelyEquals(lowRange, epsilon))
                {
                    series = 60;
                }
            }
            else if (Math.abs(frequency - 800) < epsilon)
            {
                if (phRange.approximatelyEquals(highRange, epsilon))
                {
                    series = 70;
                }
                else if (phRange.approximatelyEquals(lowRange, epsilon))
                {
                    series = 80;
                }
            }
        }

        return series;
    }

}
