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
    private final Expression positionExpression, heightExpression, widthExpression;
    /**
     * The peak this command added, or the peak its inverse removes. It is set by the adding run
     * and handed to the inverse by getInverse.
     */
    private ClusterPeak selectedPeak;
    private Expression previousLower;
    private Expression previousUpper;
    /**
     * The cluster bounds read during run, before that run changed them. They are passed to the
     * inverse as its previousLower and previousUpper. They stay null until run, and for a run that
     * created a new cluster.
     */
    private Expression savedLower;
    private Expression savedUpper;

    /** 
     * Adds a new peak to a cluster from parameters that define the peak. 
     * @param document
     * @param clusterId
     * The cluster identifier for the new peak. If -1 then a new cluster is created.
     * @param ppm
     * The position of the peak, in ppm.
     * @param height
     * The height of the peak.
     */
    public AddPeakCommand(Document document, int clusterId, double ppm,
            double height) {
        // Width factor 1.0, no saved peak, forward direction.
        this(document, clusterId, ppm, height, 1.0, null, false);
    }

    /** 
     * Builds the peak expressions from the given parameters. 
     * @param document
     * @param clusterId
     * The cluster identifier for the new peak. If -1 then a new cluster is created.
     * @param ppm
     * The position of the peak, in ppm.
     * @param height
     * The height of the peak.
     * @param widthFactor
     * The width of the peak, in standard widths.
     * @param savedPeak      
     * The peak that was added, or null if none was added yet.
     * @param useLongDescription
     * Passed on to the base command.
     */
    private AddPeakCommand(Document document, int clusterId,  double ppm,
            double height, double widthFactor, ClusterPeak savedPeak,
            boolean useLongDescription) {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(document);
        // The inputs are clamped to the AppSettings limits before they become expressions, so an
        // out-of-range value never reaches the compound.
        final double finalPpm = AppSettings.positionLimits.clamp(ppm);
        final double finalHeight = AppSettings.heightLimits.clamp(height);
        final double finalWidthFactor = AppSettings.widthLimits.clamp(widthFactor);
        setShortDescription(UiStrings.addPeakUndoMenuName$);
        setLongDescription(UiStrings.addPeakRedoMenuName$);
        PeakList pp = document.getState().getPeakList();
        assert pp != null;
        positionExpression = Expression.parse(Double.toString(finalPpm));
        widthExpression = ExpressionUtils.phaseExpression(pp, finalWidthFactor);
        heightExpression = ExpressionUtils.amplitudeExpression(pp, finalHeight,
                finalWidthFactor);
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
     * @param positionExpression
     * @param heightExpression
     * @param widthExpression
     * The expressions that define the peak.
     * @param previousLower
     * @param previousUpper
     * The cluster bounds to restore, or null to leave them.
     * @param selectedPeak      
     * The peak to remove.
     * @param useLongDescription
     * Passed on to the base command.
     */
    private AddPeakCommand(Document document, int clusterId, Expression positionExpression,
            Expression heightExpression, Expression widthExpression, Expression previousLower,
            Expression previousUpper, ClusterPeak selectedPeak, boolean useLongDescription) {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(document);
        setShortDescription(UiStrings.addPeakUndoMenuName$);
        setLongDescription(UiStrings.addPeakRedoMenuName$);
        this.document = document;
        this.clusterId = clusterId;
        this.positionExpression = positionExpression;
        this.heightExpression = heightExpression;
        this.widthExpression = widthExpression;
        this.selectedPeak = selectedPeak;
        this.previousLower = previousLower;
        this.previousUpper = previousUpper;
    }

    /** Returns a new AddPeakCommand that is used to reverse this operation. */
    @Override
    public Command getInverse() {
        // Call this only after run, because savedLower, savedUpper and selectedPeak are filled
        // there. The flipped flag makes the inverse take the other branch of run.
        return new AddPeakCommand(document, clusterId, positionExpression, heightExpression, widthExpression, 
                savedLower, savedUpper, selectedPeak, !isUseLongDescription());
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
            // -1 asks for a new cluster. Any other id at or past the cluster count is logged, and
            // the command goes silent without touching the compound.
            if (clusterId != -1 && m.getClusterCount() <= clusterId) {
                Log.logObject("Invalid cluster " + clusterId);
                setSilent(true);
            } else if (isUseLongDescription()) {
                assert selectedPeak != null;
                if (selectedPeak != null) {
                    // This local shadows the field and holds the peak's real cluster. The field is
                    // still -1 when the add created the cluster.
                    int clusterId = selectedPeak.getCluster();
                    int peakId = selectedPeak.getPeak();
                    Set<ClusterPeak> selection = new HashSet<>(esp.getSelectedPeaks());
                    if (selection.remove(selectedPeak)) {
                        esp.setSelectedPeaks(selection);
                    }
                    // These bounds are read before removing the peak, so the inverse of this
                    // removal can put them back.
                    savedLower = m.getClusterAlpha(clusterId);
                    savedUpper = m.getClusterBeta(clusterId);
                    m.removePeak(clusterId, peakId);
                    // An existing cluster gets its bounds from before the add restored; a null
                    // bound is left alone. A cluster the add created now has no peaks, so it is
                    // dropped from the selection and then removed.
                    if (this.clusterId != -1) {
                        if (previousLower != null) {
                            m.setClusterAlpha(clusterId, previousLower);
                        }
                        if (previousUpper != null) {
                            m.setClusterBeta(clusterId, previousUpper);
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
                    // The new cluster is appended, so its id is the count before addCluster.
                    cluster = m.getClusterCount();
                    m.addCluster();
                } else {
                    // Only an existing cluster has bounds worth saving. It also keeps the current
                    // peak selection; a new cluster's selection is only the new peak.
                    savedLower = m.getClusterAlpha(cluster);
                    savedUpper = m.getClusterBeta(cluster);
                    peakSet.addAll(esp.getSelectedPeaks());
                }
                // The count before adding is used as the new peak's index in selectedPeak below.
                int peakCount = m.getPeakCount(cluster);
                m.addPeak(cluster, heightExpression, positionExpression, widthExpression);
                double clusterValue = m.getClusterCenter(cluster);
                DoubleRange range = m.getClusterBounds(cluster);
                NumberFormat displayFormat = AppSettings.numberDisplay.createFormat();
                ((DecimalFormat) displayFormat).setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
                // A bound that misses the center is moved onto it, rounded away from the center to
                // the display digits, so the rounded bound still encloses it. With 2 digits, a
                // center of 3.14159 gives a lower bound of 3.14 or an upper bound of 3.15.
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
            // A silent run leaves the document's modified flag alone.
            if (!isSilent()) {
                esp.setModified(true);
            }
        }
    }
}
