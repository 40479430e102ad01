package bratenia.ccma.profiler.control;

import bratenia.ccma.cache.key.ClusterKey;
import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.profile.meta.MetaProfile;
import bratenia.ccma.profiler.state.ProjectState;
import bratenia.ccma.spectrum.CalibrationPeak;
import bratenia.ccma.spectrum.PeakList;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Computes the curves of a Profiler document's compounds on its spectrum, the sum curve of its metaprofile, each
 * compound's maximum concentration (the highest at which its curve stays under the spectrum) and fits of
 * concentrations to the spectrum.
 * <p>
 * A compound's peaks are Lorentzian lines at their position (ppm), moved by their cluster's transform in the
 * metaprofile, whose height is in standard intensities (SI, the height of the calibration peak) for the
 * calibration peak's concentration, and whose width at half height is in standard widths (the calibration peak's
 * width). Concentrations are in mmol/L.
 * <p>
 * The maximum concentrations are computed in the background; {@link #isPending()} is true until they are known.
 */
public final class ConcentrationModel
{
    /** A curve is sampled this many widths at half height on either side of each peak. */
    private static final double REACH = 60.0;

    /** The points of a curve where it is above this share of its maximum decide its maximum concentration. */
    private static final double SUPPORT = 0.05;

    /**
     * Upper bound on the coordinate-descent sweeps in fit; the loop stops earlier once no
     * concentration moves by more than 1e-9 of itself.
     */
    private static final int FIT_ITERATIONS = 500;

    private final ProjectState state;
    /**
     * Written by the background thread and read on the FX thread, so it must be a concurrent map.
     */
    private final Map<CompoundKey, Concentration> maxima = Maps.newConcurrentMap();
    /**
     * The number of refreshes queued or running. Each is counted before it is submitted and
     * uncounted in a finally block, so a failing computation cannot leave isPending true.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * One thread, so refreshes run one after another in the order they were asked for. It is a
     * daemon so it does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        final Thread thread = new Thread(r, "Profiler concentrations");
        thread.setDaemon(true);
        return thread;
    });

    /** @param state the document whose compounds and spectrum are used */
    public ConcentrationModel(ProjectState state)
    {
        this.state = state;
    }

    /**
     * A curve on the points of a spectrum, zero outside the points it holds.
     */
    public static final class Samples
    {
        /** The index of the first point held. */
        public final int start;
        /** The values from {@link #start} on. */
        public final double[] values;

        Samples(int start, double[] values)
        {
            this.start = start;
            this.values = values;
        }

        /**
         * @param index a point of the spectrum
         * @return the value of the curve at that point
         */
        public double get(int index)
        {
            final int i = index - start;
            return (i >= 0 && i < values.length) ? values[i] : 0.0;
        }

        /** @return the largest value */
        public double max()
        {
            double max = 0.0;
            for (double value : values)
            {
                max = Math.max(max, value);
            }
            return max;
        }
    }

    /**
     * Samples a compound's curve at a concentration of 1 mmol/L, with the compound placed on the spectrum.
     *
     * @param peakList the spectrum
     * @param compound the compound
     * @param profile the metaprofile whose transforms move the compound's clusters, or null for none
     * @param key the compound's key in the metaprofile
     * @return the curve, or null if the compound has no peak on the spectrum or cannot be evaluated
     */
    public static Samples sample(PeakList peakList, Compound compound, MetaProfile profile, CompoundKey key)
    {
        final int size = peakList.getFreqDomainSize();
        // Heights are given in SI for the reference concentration, so dividing by it gives points
        // per mmol/L. For example, with a calibration peak at 0.5 mmol/L and 1 SI = k points,
        // perMmol is 2k.
        final double perMmol = peakList.convertScale(ScaleUnit.SI, ScaleUnit.PTS, 1.0) / referenceOf(peakList);
        final double standardWidth = peakList.getPointScale();
        try
        {
            // setPeakList and the reads that follow run under the compound's lock, so the
            // background refresh and a fit sampling the same compound cannot interleave.
            synchronized (compound)
            {
                compound.setPeakList(peakList);
                final int clusters = compound.getClusterCount();
                // Sized for every peak; count can end lower because skipped peaks are not stored.
                double[][] lines = new double[compound.getTotalPeaks()][];
                int count = 0;
                int low = Integer.MAX_VALUE;
                int high = Integer.MIN_VALUE;
                for (int cluster = 0; cluster < clusters; cluster++)
                {
                    final double shift = (profile == null || key == null) ? 0.0
                            : profile.getTransform(new ClusterKey(key, cluster)).getPpm();
                    for (int peak = 0; peak < compound.getPeakCount(cluster); peak++)
                    {
                        final double center = peakList.convert(FrequencyUnit.PPM, FrequencyUnit.PTS,
                                compound.getPeakPosition(cluster, peak) + shift);
                        // At least half a point wide, so half is never zero at the division below.
                        final double width = Math.max(0.5, compound.getPeakWidth(cluster, peak) * standardWidth);
                        final double height = compound.getPeakHeight(cluster, peak) * perMmol;
                        // A line with no height or no position adds nothing and does not widen the
                        // sampled range.
                        if (height <= 0.0 || Double.isNaN(center))
                        {
                            continue;
                        }
                        lines[count++] = new double[] {center, width, height};
                        low = Math.min(low, (int) Math.floor(center - REACH * width));
                        high = Math.max(high, (int) Math.ceil(center + REACH * width));
                    }
                }
                // Clipped to the spectrum. If every line lies off it, low ends above high and
                // there is no curve.
                low = Math.max(0, low);
                high = Math.min(size - 1, high);
                if (count == 0 || low > high)
                {
                    return null;
                }
                final double[] values = new double[high - low + 1];
                for (int l = 0; l < count; l++)
                {
                    final double center = lines[l][0];
                    final double half = lines[l][1] / 2.0;
                    final double height = lines[l][2];
                    // Same reach as above, so every line's points fall inside [low, high].
                    final int from = Math.max(low, (int) Math.floor(center - REACH * lines[l][1]));
                    final int to = Math.min(high, (int) Math.ceil(center + REACH * lines[l][1]));
                    for (int i = from; i <= to; i++)
                    {
                        // x is the distance in half-widths, so a line is height at its centre and
                        // height/2 at ±half. With width 4 and height 10, the value 2 points away
                        // is 5. At REACH widths it is height/14401.
                        final double x = (i - center) / half;
                        values[i - low] += height / (1.0 + x * x);
                    }
                }
                return new Samples(low, values);
            }
        }
        catch (Exception e)
        {
            // One compound that cannot be evaluated yields no curve and does not stop a refresh or
            // a fit.
            Log.logWithThrowable("WARNING: the curve of " + compound.getName() + " cannot be computed", e);
            return null;
        }
    }

    /**
     * @param peakList the spectrum
     * @return the concentration (mmol/L) at which compounds have the heights they are given in: the calibration
     *    peak's, or 1 where the spectrum does not know it
     */
    public static double referenceOf(PeakList peakList)
    {
        final CalibrationPeak calibration = peakList.getCalibPeak();
        final Concentration reference = calibration == null ? null : calibration.getConcentration();
        // A missing, unknown or non-positive calibration concentration falls back to 1, so perMmol
        // never divides by zero or flips sign.
        return (reference == null || reference.isUnknown() || reference.getValue() <= 0.0) ? 1.0 : reference.getValue();
    }

    /**
     * @param peakList the spectrum
     * @param curve a compound's curve at 1 mmol/L
     * @return the highest concentration at which the curve stays under the spectrum where it is high
     */
    public static Concentration maximumOf(PeakList peakList, Samples curve)
    {
        if (curve == null)
        {
            return Concentration.UNKNOWN;
        }
        final double[] points = peakList.getPeaks();
        // Only points above 5% of the curve's top count, so the far tails do not pull the maximum
        // down. With a top of 200, the threshold is 10.
        final double threshold = curve.max() * SUPPORT;
        // Starts at the valid range's upper bound, so the result never exceeds it. If no point
        // counts, the result is the upper bound.
        double max = Concentration.VALID_RANGE.upperBound();
        for (int i = 0; i < curve.values.length; i++)
        {
            // The second test matters when the curve's top is 0 and the threshold is 0, to avoid
            // dividing by zero.
            if (curve.values[i] >= threshold && curve.values[i] > 0.0)
            {
                // Spectrum value over curve value at 1 mmol/L: a spectrum of 30 under a curve of
                // 10 allows 3 mmol/L. Negative spectrum values count as 0, which gives a maximum
                // of 0.
                max = Math.min(max, Math.max(0.0, points[curve.start + i]) / curve.values[i]);
            }
        }
        return Concentration.of(max);
    }

    /**
     * @param peakList the spectrum
     * @param profile the metaprofile
     * @param compounds the compounds, by key
     * @return the sum of the curves of the metaprofile's known concentrations, one value per point
     */
    public static double[] sumOf(PeakList peakList, MetaProfile profile, Map<CompoundKey, Compound> compounds)
    {
        final double[] sum = new double[peakList.getFreqDomainSize()];
        for (Map.Entry<CompoundKey, Compound> entry : compounds.entrySet())
        {
            final Concentration concentration = profile.getConcentration(entry.getKey());
            // Unknown or zero concentrations, and keys without a compound, contribute nothing.
            if (concentration.isUnknown() || concentration.isZero() || entry.getValue() == null)
            {
                continue;
            }
            final Samples curve = sample(peakList, entry.getValue(), profile, entry.getKey());
            if (curve != null)
            {
                for (int i = 0; i < curve.values.length; i++)
                {
                    // Curves are per mmol/L, so each is scaled by its concentration.
                    sum[curve.start + i] += concentration.getValue() * curve.values[i];
                }
            }
        }
        return sum;
    }

    /**
     * Fits the concentrations of some compounds to the spectrum, with the other compounds of the metaprofile kept
     * at their concentrations: the non-negative least-squares fit of the compounds' curves to what the others
     * leave of the spectrum, where the fitted curves are.
     *
     * @param peakList the spectrum
     * @param profile the metaprofile
     * @param compounds the compounds of the metaprofile and those to fit, by key
     * @param fitted the compounds to fit
     * @return the fitted concentrations, flagged as fitted, of the compounds that have a curve on the spectrum
     */
    public static Map<CompoundKey, Concentration> fit(PeakList peakList, MetaProfile profile,
            Map<CompoundKey, Compound> compounds, Set<CompoundKey> fitted)
    {
        // The compounds to fit are left out of the rest, so their current concentrations do not
        // enter the residual.
        final Map<CompoundKey, Compound> others = Maps.newHashMap(compounds);
        others.keySet().removeAll(fitted);
        // Cloned so the spectrum's own data is not changed.
        final double[] residual = peakList.getPeaks().clone();
        final double[] rest = sumOf(peakList, profile, others);
        for (int i = 0; i < residual.length; i++)
        {
            residual[i] -= rest[i];
        }

        // Keeps the order of fitted, so the sweeps visit compounds in a fixed order.
        final Map<CompoundKey, Samples> curves = Maps.newLinkedHashMap();
        for (CompoundKey key : fitted)
        {
            final Samples curve = compounds.get(key) == null ? null : sample(peakList, compounds.get(key), profile, key);
            // A positive top means the norm is positive, so the division in the update is safe.
            if (curve != null && curve.max() > 0.0)
            {
                curves.put(key, curve);
            }
        }

        // Coordinate descent on the non-negative least squares, from zero
        final Map<CompoundKey, Double> values = Maps.newHashMap();
        final Map<CompoundKey, Double> norms = Maps.newHashMap();
        for (Map.Entry<CompoundKey, Samples> entry : curves.entrySet())
        {
            double norm = 0.0;
            for (double v : entry.getValue().values)
            {
                norm += v * v;
            }
            norms.put(entry.getKey(), norm);
            values.put(entry.getKey(), 0.0);
        }
        final double upper = Concentration.VALID_RANGE.upperBound();
        for (int iteration = 0; iteration < FIT_ITERATIONS; iteration++)
        {
            double change = 0.0;
            for (Map.Entry<CompoundKey, Samples> entry : curves.entrySet())
            {
                final Samples curve = entry.getValue();
                double dot = 0.0;
                for (int i = 0; i < curve.values.length; i++)
                {
                    dot += curve.values[i] * residual[curve.start + i];
                }
                final double old = values.get(entry.getKey());
                // The exact minimiser along one compound is old + dot/norm, clamped to [0, upper].
                // With curve [1, 2] and residual [3, 4], dot = 11, norm = 5 and the step is 2.2.
                final double value = Math.min(upper, Math.max(0.0, old + dot / norms.get(entry.getKey())));
                final double delta = value - old;
                if (delta != 0.0)
                {
                    for (int i = 0; i < curve.values.length; i++)
                    {
                        // Keeps residual = spectrum − others − Σ value·curve, so the next compound
                        // sees this update.
                        residual[curve.start + i] -= delta * curve.values[i];
                    }
                    values.put(entry.getKey(), value);
                    // Relative change, with 1e-12 as the floor so a value that returns to 0 does
                    // not divide by zero.
                    change = Math.max(change, Math.abs(delta) / Math.max(1e-12, Math.abs(value)));
                }
            }
            if (change < 1e-9)
            {
                break;
            }
        }

        final Map<CompoundKey, Concentration> result = Maps.newHashMap();
        // Only compounds with a usable curve get a result. Each value is flagged as fitted.
        values.forEach((key, value) -> result.put(key, Concentration.of(value, true)));
        return result;
    }

    /**
     * @param key a compound
     * @return its maximum concentration under the spectrum, or {@link Concentration#UNKNOWN} if it is not known
     *    (yet)
     */
    public Concentration getConcentration(CompoundKey key)
    {
        final Concentration concentration = key == null ? null : maxima.get(key);
        return concentration == null ? Concentration.UNKNOWN : concentration;
    }

    /** @return true while maximum concentrations are being computed */
    public boolean isPending()
    {
        return pending.get() > 0;
    }

    /** Computes the maximum concentrations of the document's compounds again, in the background. */
    public void refresh()
    {
        final PeakList peakList = state.getPeakList();
        final MetaProfile profile = state.getMetaProfile();
        // Copied on the caller's thread so the background computation works on a fixed set of
        // keys.
        final Set<CompoundKey> keys = ImmutableSet.copyOf(state.getCompoundStore().getKeys());
        // Cleared at once, so getConcentration returns UNKNOWN until each value is recomputed.
        // With no spectrum, nothing is recomputed.
        maxima.clear();
        if (peakList == null)
        {
            return;
        }
        // Counted before submission, so isPending is already true when refresh returns.
        pending.incrementAndGet();
        executor.execute(() -> {
            try
            {
                compute(peakList, profile, keys);
            }
            finally
            {
                pending.decrementAndGet();
            }
        });
    }

    private void compute(PeakList peakList, MetaProfile profile, Collection<CompoundKey> keys)
    {
        for (CompoundKey key : keys)
        {
            // Stops as soon as the document's spectrum is no longer the one this computation
            // started with.
            if (peakList != state.getPeakList())
            {
                return; // another document was opened
            }
            final Compound compound = state.getCompoundStore().getCompound(key);
            final Concentration max = compound == null ? Concentration.UNKNOWN
                    : maximumOf(peakList, sample(peakList, compound, profile, key));
            maxima.put(key, max);
            // Listeners are told on the FX thread, one compound at a time, with userModified
            // false.
            FxThreads.runLater(() -> state.getCompoundStates().fireConcentrationChanged(key, false));
        }
    }

    /** Stops computing. */
    public void dispose()
    {
        executor.shutdownNow();
    }
}
