/*
 * Static helpers over a Compound's clusters and cells. They test and search cells, bound a
 * cluster's range, rewrite each cell's phase and amplitude expressions against a spectrum, and
 * summarize or weight groups of cells. regenerateExpressions evaluates each cell's current
 * expressions and clamps the results. It then hands them to phaseExpression and
 * amplitudeExpression, which both build text through formatPhaseFactor and the shared FORMATTER
 * before parsing it. summarizeCells converts cells to point units so a PeakSumCurve can find the
 * summed maximum, then converts that maximum back.
 */
package bratenia.ccma.util;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.curve.Peak;
import bratenia.ccma.curve.PeakSumCurve;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.compound2.EvalContext;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.format.SignificantFormat;
import bratenia.utils.expression.Expression;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public final class ExpressionUtils {
    private final static SignificantFormat FORMATTER = new SignificantFormat(10, 10);
    static {
        // Locale.ROOT symbols keep the decimal separator a '.', so the generated expression text
        // does not vary with the default locale.
        FORMATTER.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
    }

    private ExpressionUtils()
    {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns true if the <code>Compound</code> has a phase parameter as part of the calculation for
     * every cell within the provided cluster.  Returns false for an empty cluster.
     */
    public static boolean allCellsHavePhase(Compound compound, int cluster) {
        Preconditions.checkNotNull(compound);

        int peakCount = compound.getPeakCount(cluster);
        // Without this early return an empty cluster would skip the loop and yield true.
        if (peakCount == 0) return false;
        for (int peak = 0; peak < peakCount; ++peak) {
            Expression alpha = compound.getPeakAlpha(cluster, peak);
            if (!alpha.hasVariable("ph")) return false;
        }
        return true;
    }

    /**
     * Returns the cell of the specified set whose position is nearest the given position, or <b>null</b>
     * if no cell lies within the given distance.  If <i>cells</i> is <b>null</b>, then all the cells
     * within the compound are examined.
     */
    public static ClusterPeak nearestCell(Compound compound, double ppm, double distance, Set<ClusterPeak> cells) {
        Preconditions.checkArgument(compound != null);

        int clusterCount = compound.getClusterCount();

        // Only the local parameter is reassigned, so a caller's set is never filled in; the new
        // set holds every (cluster, peak) pair.
        if (cells == null) {
            cells = Sets.newHashSet();
            for (int cluster = 0; cluster < clusterCount; ++cluster) {
                int peaks = compound.getPeakCount(cluster);
                for (int peak = 0; peak < peaks; ++peak) {
                    cells.add(new ClusterPeak(cluster, peak));
                }
            }
        }

        ClusterPeak nearest = null;
        double closest = Double.MAX_VALUE;
        for (ClusterPeak cell : cells) {
            double position = compound.getPeakPosition(cell.getCluster(), cell.getPeak());
            double offset = Math.abs(ppm - position);
            // Strict comparison keeps the first cell met on a tie, and the iteration order of a
            // hash set is unspecified.
            if (offset < closest) {
                closest = offset;
                nearest = cell;
            }
        }
        if (nearest != null) {
            // The distance is checked only against the winner, and an offset exactly equal to
            // distance is kept. Example: ppm 3.0, cells at 2.9 and 3.25, distance 0.05 gives the
            // 2.9 cell with offset 0.1, which exceeds 0.05, so null is returned; an empty set also
            // returns null.
            if (closest > distance) nearest = null;
        }
        return nearest;
    }

    /**
     * Returns the range of the specified cluster.  Infinite bounds are replaced by bounds offset
     * from the cluster's position.
     *
     * @param compound
     * @param cluster
     * @return  the range of the cluster.
     */
    public static DoubleRange effectiveRange(Compound compound, int cluster) {
        DoubleRange range = compound.getClusterBounds(cluster);
        if (range.isInfinite()) {
            double beta = compound.getClusterCenter(cluster);
            range = compound.getClusterBounds(cluster);
            // Each infinite side is replaced independently. Example: center 5.0, lower bound 4.0,
            // infinite upper gives u = 5.0 + rangeOffset and l = 4.0.
            double u = range.upperBound().isInfinite() ?
                    beta + AppSettings.rangeOffset : range.upperBound().doubleValue();
            double l = range.lowerBound().isInfinite() ?
                    beta - AppSettings.rangeOffset : range.lowerBound().doubleValue();
            range = new DoubleRange(u, l);
        }
        return range;
    }

    public static void regenerateExpressions(PeakList spectrum, Compound compound) {
        if (spectrum == null || compound == null) throw new IllegalArgumentException();

        // The evaluation context comes from a new Compound whose only set state is the spectrum's
        // peak list.
        Compound proxy = new Compound();
        proxy.setPeakList(spectrum);
        EvalContext context = proxy.getEvalContext();

        for (int c = 0; c < compound.getClusterCount(); ++c) {
            // Both counts are re-read on every pass.
            for (int p = 0; p < compound.getPeakCount(c); ++p) {
                double phase;
                double amplitude;
                try {
                    Expression alpha = compound.getPeakBeta(c, p);
                    Expression beta = compound.getPeakGamma(c, p);
                    phase = AppSettings.phaseFactorLimits.clamp(alpha.evaluate(context));
                    amplitude =  AppSettings.amplitudeLimits.clamp(beta.evaluate(context));
                } catch (Exception ex) {
                    // Any evaluation failure aborts the loop, and cells already rewritten keep
                    // their new expressions.
                    throw new RuntimeException(ex);
                }
                Expression phaseExp  = phaseExpression(spectrum, phase);
                Expression ampExp = amplitudeExpression(spectrum, amplitude, phase);
                // The beta slot receives the phase expression and the gamma slot the amplitude
                // expression, matching the slots they were read from.
                compound.setPeakBeta(c, p, phaseExp);
                compound.setPeakGamma(c, p, ampExp);
            }
        }

    }

    public static Expression phaseExpression(PeakList spectrum, double phaseFactor) {
        if (spectrum == null) throw new IllegalArgumentException();
        // The quoted warning and a blank line are placed ahead of the expression text before
        // parsing.
        String warning = "'** WARNING: this expression will be automatically regenerated! **'\n\n";
        // Clamping first satisfies the range precondition in formatPhaseFactor.
        String phase = formatPhaseFactor(spectrum, AppSettings.phaseFactorLimits.clamp(phaseFactor));
        return Expression.parse(warning + phase);
    }

    private static String formatPhaseFactor(PeakList spectrum, double phaseFactor) {
        // Callers must pass an already clamped factor; an out-of-range value throws instead of
        // being clamped.
        if (spectrum == null || !AppSettings.phaseFactorLimits.contains(phaseFactor)) throw new IllegalArgumentException();
        double hz = spectrum.convertFrequencySpan(FrequencyUnit.PTS, FrequencyUnit.HZ, spectrum.getPointScale());
        // The coefficient is the span of one point scale in Hz times (phaseFactor - 1); a factor
        // of 1 gives a zero coefficient.
        String s = FORMATTER.format(hz * (phaseFactor - 1));
        return s + "*pphz/ppsw+1";
    }

    public static Expression amplitudeExpression(PeakList spectrum, double amp, double phaseFactor) {
        if (spectrum == null) throw new IllegalArgumentException();
        double phase = AppSettings.phaseFactorLimits.clamp(phaseFactor);
        double amplitude = AppSettings.amplitudeLimits.clamp(amp);
        String warning = "'** WARNING: this expression will be automatically regenerated! **'\n\n";
        // The numerator is amplitude times phase. Example: amp 2, phase 1.5 and a 10 Hz span give
        // numerator 3 and denominator coefficient 5.
        String a = FORMATTER.format(amplitude*phase);
        return Expression.parse(warning + a + "/(" + formatPhaseFactor(spectrum, phase) + ")");
    }

    /**
     * Return a single representative Peak for a collection of cells.
     *
     * @param compound  parent compound of all the cells.
     * @param spectrum  spectrum associated with the compound.
     * @param cells collection of cells to summarize.  Must not be <b>null</b> or empty.
     * @return Peak comprised of the height of the summed cell peaks, the midpoint of the cell positions,
     *              and the uniform width of the cells (or 0 if the widths differ).
     */
    public static Peak summarizeCells(Compound compound, PeakList spectrum, Collection<ClusterPeak> cells) {
        if (compound == null || spectrum == null || cells == null || cells.isEmpty()) throw new IllegalArgumentException();

        double[] d = new double[3];
        // One cell is reported in the compound's own units without building a curve.
        if (cells.size() == 1) {
            for (ClusterPeak cell : cells) {
                // Return the unique cell's summary directly.
                d[0] = compound.getHeight(cell);
                d[1] = compound.getPosition(cell);
                d[2] = compound.getWidth(cell);
            }
        }
        else {
            // Despite their names these track the smallest and largest cell positions, read on the
            // next lines.
            double minAmp = Double.POSITIVE_INFINITY;
            double maxAmp = Double.NEGATIVE_INFINITY;
            double spread = Double.NEGATIVE_INFINITY;
            boolean uniformWidth = true;

            Peak[] peaks = new Peak[cells.size()];
            int c = 0;
            for (ClusterPeak cell : cells) {
                double amplitude = compound.getPosition(cell);
                minAmp = Math.min(minAmp, amplitude);
                maxAmp = Math.max(maxAmp, amplitude);

                double cellSpread = compound.getWidth(cell);
                // The negative-infinity sentinel lets the first cell's width seed the comparison;
                // later widths must match it exactly.
                if (spread == Double.NEGATIVE_INFINITY) spread = cellSpread;
                else {
                    if (spread != cellSpread) uniformWidth = false;
                }
                // Height, position and width are all moved into point units so the summed curve
                // works in one scale.
                Peak cellPeak = Peak.create(
                        spectrum.convertScale(ScaleUnit.SI, ScaleUnit.PTS, compound.getHeight(cell)),
                        spectrum.convert(FrequencyUnit.PPM, FrequencyUnit.PTS, compound.getPosition(cell)),
                        spectrum.getPointScale() * compound.getWidth(cell));
                peaks[c++] = cellPeak;
            }
            assert c == cells.size();

            // Construct the summary [sum] peak and report back its properties.
            PeakSumCurve summary = new PeakSumCurve(peaks);
            double maxPts = summary.maxValue();

            // Only the height goes back through a scale conversion; position and width are already
            // in compound units.
            d[0] = spectrum.convertScale(ScaleUnit.PTS, ScaleUnit.SI, maxPts);
            // Example: positions 1.2, 1.8 and 1.5 give a midpoint of 1.5.
            d[1] = (minAmp + maxAmp) / 2.0;
            // Example: widths 0.01 and 0.01 report 0.01, while 0.01 and 0.02 report 0.0.
            d[2] = uniformWidth ? spread : 0.0;
        }
        return Peak.create(d[0], d[1], d[2]);
    }

    public static WeightMap normalizedWeights(Compound compound, Collection<ClusterPeak> cells) {
        WeightMap map = new WeightMap();
        // Starting at zero means negative heights never raise the maximum.
        double max = 0.0;
        for (ClusterPeak cell : cells) {
            double h = compound.getHeight(cell);
            if (h > max) max = h;
        }
        for (ClusterPeak cell : cells) {
            double h = compound.getHeight(cell);
            // If no height is positive, every cell gets weight 1.0; an empty collection yields an
            // empty map.
            if (max == 0.0) map.put(cell, 1.0);
            else map.put(cell, h/max);
        }
        return map;
    }

    public static class WeightMap extends HashMap<ClusterPeak, Double> {
        /**
         * The private constructor leaves normalizedWeights in the enclosing class as the only
         * place that creates instances.
         */
        private WeightMap() { }
        public boolean allCellsValid(Compound compound) {
            if (compound == null) throw new IllegalArgumentException();
            // An empty map returns true.
            for (ClusterPeak cell : keySet()) {
                if (!compound.isValid(cell)) return false;
            }
            return true;
        }
    }
}
