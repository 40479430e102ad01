/*
 * Builds a peak-sum curve from a compound's peaks, placed on the point axis of a peak list. Each
 * constructor passes the compound, the peak list and an optional set of cluster-peak pairs to
 * sampleComponents. That method calls convertComponent once per chosen peak to turn it into a Peak
 * in points, and the resulting array goes to setPeaks a single time. If the compound or the peak
 * list is null, no peaks are set, so the curve keeps the empty arrays of its base class and
 * evaluates to zero everywhere.
 */
package bratenia.ccma.curve;

import bratenia.ccma.chart.overlay.Chart;
import bratenia.ccma.chart.overlay.ChartPane;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.chemistry.Concentration;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.profiler.control.ConcentrationModel;
import bratenia.ccma.spectrum.PeakList;

import java.util.Iterator;
import java.util.Set;

/**
 * A read-only curve that sums a set of peaks.
 */
public final class SampledCurve extends PeakSumCurve
    {
    /**
     * Create a SampledCurve from a Compound and (possibly) a set of cluster-peak pairs
     * within that list. If the set is null, all clusters and peaks are included.
     */
    public SampledCurve(Compound compound,
                        PeakList peakList,
                        Set clusterPeaks,
                        boolean fit)
        {
        // Passing -1.0 as the width makes convertComponent fall back to each peak's own width from
        // the compound, since only a positive width overrides it.
        this(compound, peakList, clusterPeaks, -1.0, fit);
        }


    /**
     * Create a SampledCurve from a Compound and (possibly) a set of cluster-peak pairs
     * within that list. If the set is null, all clusters and peaks are included.
     */
    public SampledCurve(Compound compound,
                        PeakList peakList,
                        Set clusterPeaks,
                        double width,
                        boolean fit)
        {
        // When either argument is null, setPeaks is skipped, so isTrivial returns true and
        // evaluate returns 0.0 for every x.
        if(peakList != null && compound != null)
            {
            final Peak[] comps = sampleComponents(compound,
                                                  peakList,
                                                  clusterPeaks,
                                                  width,
                                                  fit,
                                                  null);

            // setPeaks throws IllegalStateException if peaks are already set, so it is called at
            // most once per instance.
            setPeaks(comps);
            }
        }

    
    /**
     * Create a SampledCurve from a Compound and (possibly) a set of cluster-peak pairs
     * within that list. If the set is null, all clusters and peaks are included.
     */
    public SampledCurve(Compound compound,
                        Set clusterPeaks,
                        Chart chart)
        {
        // The chart is required because both the peak list and the chart pane are read from it.
        if(chart == null)
            throw new IllegalArgumentException();
        
        final PeakList peakList = chart.getSpectrum();

        if(peakList != null && compound != null)
            {
            // fit is passed as true, but it only takes effect if getChartPane returns null; a
            // non-null pane always produces bounded peaks.
            final Peak[] comps = sampleComponents(compound,
                                                  peakList,
                                                  clusterPeaks,
                                                  -1.0,
                                                  true,
                                                  chart.getChartPane());

            setPeaks(comps);
            }
        }


    private Peak[] sampleComponents(Compound compound,
                                    PeakList peakList,
                                    Set clusterPeaks,
                                    double width,
                                    boolean fit,
                                    ChartPane chartPane)
        {
        Peak[] results;

        // With a null selection, every peak of every cluster is converted in cluster-then-peak
        // order. The array is sized by getTotalPeaks, so that count must cover the sum of
        // getPeakCount over all clusters.
        if(clusterPeaks == null)
            {
            final int cmpCount = compound.getTotalPeaks();
            final int clusters = compound.getClusterCount();
            int i = 0;

            results = new Peak[cmpCount];

            for(int cluster=0; cluster<clusters; cluster++)
                {
                final int peakCount = compound.getPeakCount(cluster);

                for(int peak=0; peak<peakCount; peak++)
                    {
                    final Peak next = convertComponent(compound,
                                                       peakList,
                                                       width,
                                                       cluster,
                                                       peak,
                                                       fit,
                                                       chartPane);

                    results[i++] = next;
                    }
                }
            }
        else
            {
            // One Peak is produced per set element, in the set's iteration order.
            results = new Peak[clusterPeaks.size()];

            int i = 0;

            for(Iterator it=clusterPeaks.iterator();it.hasNext();)
                {
                final ClusterPeak cluster = (ClusterPeak) it.next();
                final int cc = cluster.getCluster();
                final int cp = cluster.getPeak();
                final Peak next = convertComponent(compound,
                                                   peakList,
                                                   width,
                                                   cc,
                                                   cp,
                                                   fit,
                                                   chartPane);

                results[i++] = next;
                }
            }

        return results;
        }


    /**
     * Convert compound peak to Peak object
     */
    private Peak convertComponent(Compound compound,
                                  PeakList peakList,
                                  double width,
                                  int clusterIndex,
                                  int peakIndex,
                                  boolean fit,
                                  ChartPane chartPane)
        {
        final Concentration concentration = compound.getConcentration();
        // The compound's peak height is converted from SI to the points scale and then multiplied
        // by concentration over reference. For example, a concentration of 2.0 against a reference
        // of 4.0 halves the height, and a null concentration uses a factor of 1.0.
        final double height = peakList.convertScale(ScaleUnit.SI,
                                                  ScaleUnit.PTS,
                                                  compound.getPeakHeight(clusterIndex, peakIndex))
                * ((concentration == null) ? 1.0 : concentration.getValue() / ConcentrationModel.referenceOf(peakList));

        final double position = peakList.convert(FrequencyUnit.PPM,
                                                     FrequencyUnit.PTS,
                                                     compound.getPeakPosition(clusterIndex, peakIndex));

        // A positive explicit width applies to every peak. Otherwise the width is the point scale
        // times the compound's peak width, so a scale of 2.0 and a width of 1.5 give 3.0 points.
        final double w = (width > 0.0) ? width : peakList.getPointScale() * compound.getPeakWidth(clusterIndex, peakIndex);

        // A chart pane takes precedence and yields a bounded peak. Without one, fit selects
        // createRelative and its absence selects create.
        final Peak result = (chartPane == null) ? (fit ? Peak.createRelative(height, position, w) : Peak.create(height, position, w)) : Peak.createBounded(height, position, w, chartPane);

        return result;
        }
    }
