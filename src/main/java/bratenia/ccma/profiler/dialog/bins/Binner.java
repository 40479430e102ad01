package bratenia.ccma.profiler.dialog.bins;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.profiler.dialog.bins.types.BinningTypes;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Bins a spectrum, or what is left of it once the sum line of its profiled compounds is taken away: the value of a
 * bin is the area under the line over the bin's range (the sum of the points in the range times the width of a
 * point, in ppm), scaled as the normalization says.
 */
public final class Binner
{
    private Binner()
    {
    }

    /**
     * @param bins the bins made
     * @param borders the indices of the bins that reach into an excluded region
     * @return the bins that are binned and written, in order
     */
    public static List<BinEntry> prepareOutputBins(List<BinEntry> bins, Set<Integer> borders)
    {
        final List<BinEntry> output = Lists.newArrayList();
        for (int i = 0; i < bins.size(); i++)
        {
            if (!borders.contains(i))
            {
                output.add(bins.get(i));
            }
        }
        return output;
    }

    /**
     * @return the value of each bin of {@link #prepareOutputBins}, over the spectrum
     */
    public static Map<BinEntry, Double> binSpectrum(BinningTypes.Normalization normalization, Set<Integer> borders,
            List<BinEntry> bins, PeakList peakList, Flag cancel, Probability progress)
    {
        return bin(normalization, borders, bins, peakList, peakList.getPeaks(), cancel, progress);
    }

    /**
     * @param compounds the compounds of the spectrum's metaprofile, each given that metaprofile, whose
     *    concentrations scale them ({@link Compound#setMetaProfile})
     * @return the value of each bin of {@link #prepareOutputBins}, over the spectrum less the sum line
     */
    public static Map<BinEntry, Double> binSubtraction(BinningTypes.Normalization normalization, Set<Integer> borders,
            List<BinEntry> bins, PeakList peakList, Set<Compound> compounds, Flag cancel, Probability progress)
    {
        final Map<CompoundKey, Compound> byKey = Maps.newHashMap();
        MetaProfile profile = null;
        for (Compound compound : compounds)
        {
            byKey.put(compound.getKey(), compound);
            profile = compound.getMetaProfile();
        }
        final double[] sum = profile == null ? new double[peakList.getFreqDomainSize()]
            : ConcentrationModel.sumOf(peakList, profile, byKey);
        final double[] points = peakList.getPeaks().clone();
        for (int i = 0; i < points.length; i++)
        {
            points[i] -= sum[i];
        }
        return bin(normalization, borders, bins, peakList, points, cancel, progress);
    }

    private static Map<BinEntry, Double> bin(BinningTypes.Normalization normalization, Set<Integer> borders,
            List<BinEntry> bins, PeakList peakList, double[] points, Flag cancel, Probability progress)
    {
        final Map<BinEntry, Double> values = Maps.newLinkedHashMap();
        final List<BinEntry> output = prepareOutputBins(bins, borders);
        double total = 0.0;
        for (int b = 0; b < output.size(); b++)
        {
            if (cancel != null && cancel.isSet())
            {
                break;
            }
            final BinEntry bin = output.get(b);
            final double from = peakList.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, bin.getRange().upperBound());
            final double to = peakList.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, bin.getRange().lowerBound());
            final int first = Math.max(0, (int) Math.ceil(Math.min(from, to)));
            final int last = Math.min(points.length - 1, (int) Math.floor(Math.max(from, to)));
            double area = 0.0;
            for (int i = first; i <= last; i++)
            {
                area += points[i];
            }
            area *= peakList.getPpmPerPoint();
            values.put(bin, area);
            total += area;
            if (progress != null)
            {
                progress.setProbability((b + 1.0) / output.size());
            }
        }
        final double scale = normalization == BinningTypes.Normalization.TOTAL_AREA ? total
            : peakList.convertScale(ScaleUnit.SI, ScaleUnit.PTS, 1.0);
        if (scale != 0.0)
        {
            values.replaceAll((bin, value) -> value / scale);
        }
        return values;
    }
}
