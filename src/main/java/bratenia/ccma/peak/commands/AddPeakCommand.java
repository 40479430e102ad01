package bratenia.ccma.peak.commands;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.util.ExpressionUtils;
import bratenia.ccma.compound2.Compound;
import bratenia.ccma.cache.key.ClusterPeak;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.customizer.Document;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.customizer.state.DocumentState;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.expression.Expression;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.math.MathUtils;
import bratenia.utils.range.DoubleRange;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** Command to add a new peak to a cluster. */
public final class AddPeakCommand extends BaseCommand {

    private final Document document;
    private final int clusterId;
    private final Expression mzText, mzRange, intensityRange;
    private ClusterPeak selectedPeak;
    private Expression previousValue;
    private Expression previousLabel;
    private Expression savedValue;
    private Expression savedLabel;

    /** 
     * Adds a new peak to a cluster from parameters that define the peak. 
     * @param document
     * @param clusterId
     * The cluster identifier for the new peak. If -1 then a new cluster is created.
     * @param mzValue
     * The m/z value of the peak.
     * @param mzTolerance
     * Peak width on the m/z axis.
     */
    public AddPeakCommand(Document document, int clusterId, double mzValue,
            double mzTolerance) {
        this(document, clusterId, mzValue, mzTolerance, 1.0, null, false);
    }

    /** 
     * Builds the peak expressions from the given parameters. 
     * @param document
     * @param clusterId
     * The cluster identifier for the new peak. If -1 then a new cluster is created.
     * @param mzValue
     * The m/z value of the peak.
     * @param mzTolerance
     * Peak width on the m/z axis.
     * @param intensityTolerance
     * The threshold setting on the intensity.
     * @param savedPeak      
     * The peak that was added, or null if none was added yet.
     * @param silent
     * Passed on to the base command.
     */
    private AddPeakCommand(Document document, int clusterId,  double mzValue,
            double mzTolerance, double intensityTolerance, ClusterPeak savedPeak,
            boolean silent) {
        super(true, true, silent);
        Preconditions.checkNotNull(document);
        final double finalMzValue = AppSettings.mzValue.clamp(mzValue);
        final double finalMzTolerance = AppSettings.mzTolerance.clamp(mzTolerance);
        final double finalIntensityTolerance = AppSettings.intensityTolerance.clamp(intensityTolerance);
        setShortDescription(UiStrings.addPeakUndoMenuName$);
        setLongDescription(UiStrings.addPeakRedoMenuName$);
        PeakList pp = document.getState().getPeakList();
        assert pp != null;
        mzText = Expression.parse(Double.toString(finalMzValue));
        intensityRange = ExpressionUtils.phaseExpression(pp, finalIntensityTolerance);
        mzRange = ExpressionUtils.amplitudeExpression(pp, finalMzTolerance,
                finalIntensityTolerance);
        this.document = document;
        this.clusterId = clusterId;
        this.selectedPeak = savedPeak;
    }

    /** 
     * This constructor reverses the add of a peak to a cluster. 
     * @param document
     * @param clusterId
     * The cluster identifier for the new peak. If -1 then this is reversing the
     * addition to a newly created cluster.
     * @param mzText
     * @param mzRange
     * @param intensityRange
     * The expressions that define the peak.
     * @param previousValue
     * @param previousLabel
     * The cluster bounds to restore, or null to leave them.
     * @param selectedPeak      
     * The peak to remove.
     * @param silent
     * Passed on to the base command.
     */
    private AddPeakCommand(Document document, int clusterId, Expression mzText,
            Expression mzRange, Expression intensityRange, Expression previousValue,
            Expression previousLabel, ClusterPeak selectedPeak, boolean silent) {
        super(true, true, silent);
        Preconditions.checkNotNull(document);
        setShortDescription(UiStrings.addPeakUndoMenuName$);
        setLongDescription(UiStrings.addPeakRedoMenuName$);
        this.document = document;
        this.clusterId = clusterId;
        this.mzText = mzText;
        this.mzRange = mzRange;
        this.intensityRange = intensityRange;
        this.selectedPeak = selectedPeak;
        this.previousValue = previousValue;
        this.previousLabel = previousLabel;
    }

    /** Returns a new AddPeakCommand that is used to reverse this operation. */
    @Override
    public Command getInverse() {
        return new AddPeakCommand(document, clusterId, mzText, mzRange, intensityRange, 
                savedValue, savedLabel, selectedPeak, !isUseLongDescription());
    }

    /** Adds or removes a peak to a cluster of the compound. */
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);
        DocumentState esp = this.document.getState();
        Compound m = esp.getCompound();
        if (m == null) {
            setSilent(true);
        } else {
            if (clusterId != -1 && m.getClusterCount() <= clusterId) {
                Log.logObject("Invalid cluster " + clusterId);
                setSilent(true);
            } else if (isUseLongDescription()) {
                assert selectedPeak != null;
                if (selectedPeak != null) {
                    int clusterId = selectedPeak.getCluster();
                    int peakId = selectedPeak.getPeak();
                    Set<ClusterPeak> selection = new HashSet<>(esp.getSelectedPeaks());
                    if (selection.remove(selectedPeak)) {
                        esp.setSelectedPeaks(selection);
                    }
                    savedValue = m.getClusterAlpha(clusterId);
                    savedLabel = m.getClusterBeta(clusterId);
                    m.removePeak(clusterId, peakId);
                    if (this.clusterId != -1) {
                        if (previousValue != null) {
                            m.setClusterAlpha(clusterId, previousValue);
                        }
                        if (previousLabel != null) {
                            m.setClusterBeta(clusterId, previousLabel);
                        }
                    } else {
                        Set<Integer> clusterSet = new TreeSet<>(esp.getSelectedClusters());
                        if (clusterSet.remove(clusterId)) {
                            esp.setSelectedClusters(clusterSet);
                        }
                        assert m.getPeakCount(clusterId) == 0;
                        m.removeCluster(clusterId);
                    }
                }
            } else {
                int cluster = clusterId;
                Set<ClusterPeak> peakSet = Sets.newHashSet();
                if (clusterId == -1) {
                    cluster = m.getClusterCount();
                    m.addCluster();
                } else {
                    savedValue = m.getClusterAlpha(cluster);
                    savedLabel = m.getClusterBeta(cluster);
                    peakSet.addAll(esp.getSelectedPeaks());
                }
                int peakCount = m.getPeakCount(cluster);
                m.addPeak(cluster, mzRange, mzText, intensityRange);
                double clusterValue = m.getClusterCenter(cluster);
                DoubleRange range = m.getClusterBounds(cluster);
                NumberFormat displayFormat = AppSettings.numberDisplay.createFormat();
                ((DecimalFormat) displayFormat).setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
                if (range.lowerBound() > clusterValue) {
                    m.setClusterAlpha(cluster,
                            Expression.parse(displayFormat.format(MathUtils.roundDown(clusterValue,
                                    AppSettings.numberDisplay.getMaxFracDigits()))));
                }
                if (range.upperBound() < clusterValue) {
                    m.setClusterBeta(cluster,
                            Expression.parse(displayFormat.format(MathUtils.roundUp(clusterValue,
                                    AppSettings.numberDisplay.getMaxFracDigits()))));
                }
                selectedPeak = new ClusterPeak(cluster, peakCount);
                Set<Integer> clusters = Sets.newTreeSet();
                clusters.add(cluster);
                peakSet.add(selectedPeak);
                esp.setSelectedClusters(clusters);
                esp.setSelectedPeaks(peakSet);
            }
            if (!isSilent()) {
                esp.setModified(true);
            }
        }
    }
}
