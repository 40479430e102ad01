package bratenia.ccma.spin.command;

import bratenia.ccma.chart.gesture.PointMetrics;
import bratenia.ccma.chemistry.ScaleUnit;
import bratenia.ccma.curve.PeakMapCurve;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Formats;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.context.SpinSpectra;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spinsim.SpinSpectrum;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.geometry.Point2D;

/**
 * Changes the scaling factor for the selected spin to the given value.
 */
public final class AdjustScalingFactorCommand extends PointMetrics
    {
    private Document document;    // The document that contains the data
    private final int index;      // The index of the spin
    /**
     * Captured in run, not when the command is created, so the inverse restores whatever value was
     * in place when the command last ran.
     */
    private double oldValue;      // The old scaling value
    private double newValue;      // The new scaling value
    private boolean noMerge;      // if true then this command can't merge with the command before it
    

    /**
     * The AdjustScalingFactorCommand constructor.
     * @param document - the document that contains the data we're operating on
     */
    private AdjustScalingFactorCommand(Document document, int index, double newValue, boolean noMerge, boolean useLongDescription)
        {
        super(true, true, useLongDescription);
        
        Preconditions.checkNotNull(document);
        // Only non-negative spin indices are accepted; createFromPoints already throws when the
        // context index is negative.
        Preconditions.checkArgument(index >= 0);

        setShortDescription(Messages.adjustScalingFactorUndoMenuName$);
        setLongDescription(Messages.adjustScalingFactorRedoMenuName$);
        this.document = document;
        this.index = index;
        this.newValue = newValue;
        this.noMerge = noMerge;
        }

    /*
     * Merges with another AdjustScalingFactorCommand only if that command was not created 
     * with noMerge set; in that case its old value is taken over.
     */
    @Override
    public boolean mergeWith(Command command)
        {
        boolean merged = false;
        if (command instanceof AdjustScalingFactorCommand) 
            {
            AdjustScalingFactorCommand subCommand = (AdjustScalingFactorCommand) command;

            // Both commands must target the same spin. Taking over the other command's old value
            // means undoing the merged command returns to the value the other command started
            // from.
            if (subCommand.noMerge == false && subCommand.index == index) 
                {
                oldValue = subCommand.oldValue;
                merged = true;
                }            
            }
        return merged;
        }

    @Override
    public Command getInverse()
        {
        // The inverse sets oldValue back and flips the description flag, so undo and redo entries
        // alternate. oldValue is only meaningful after run has been called.
        return new AdjustScalingFactorCommand(document, index, oldValue, noMerge, !isUseLongDescription());
        }

    /**
     * Performs the command.
     */
    @Override
    public void run()
        {
        super.run();
        FxThreads.assertThread(true);

        // Perform the command.
        SpinContext context = this.document.getContext();
        Simulation simulation = context.getSimulation();

        // Read before the write, so the inverse restores the value in place at the time of this
        // run.
        oldValue = simulation.getScalingFactor(index);
        // The stored value is the DECIMAL-normalized form of newValue, not newValue itself.
        simulation.setScalingFactor(index, Formats.DECIMAL.normalize(newValue).doubleValue());
        context.update(true);
        }

    /**
     * Factory method for creating AdjustScalingFactor commands from a pair of mouse points.
     */        
    public static AdjustScalingFactorCommand createFromPoints(Document document, Point2D startPoint, Point2D endPoint, boolean noMerge) 
        {
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(startPoint);
        Preconditions.checkNotNull(endPoint);

        SpinContext spinContext = document.getContext();
        PeakList peakList = spinContext.getPeakList();
        Simulation simulation = spinContext.getSimulation();
        int index = spinContext.getIndex();
        List<Integer> selection = new ArrayList<>(spinContext.getSelection());

        // These are the same conditions createProfile needs, so the profile built below is never
        // null.
        if ((peakList == null) || (simulation == null) || (index < 0) || (selection.size() == 0)) 
            {
            throw new IllegalStateException();
            }

        // a non-positive scaling factor means absolute mode
        double newValue;
        // Non-positive factor: the unscaled profile is used, and the ratio in points is converted
        // to SI units to become the new factor.
        if (simulation.getScalingFactor(index) <= 0) 
            {
            PeakMapCurve profile = createProfile(document, false /* scaled */);
            double ratio = ratioBelowCurve(profile, startPoint, endPoint);
            newValue = peakList.convertScale(ScaleUnit.PTS, ScaleUnit.SI, ratio);
            }
        else 
            {
            // Positive factor: the ratio is taken against the scaled profile and multiplies the
            // current factor, e.g. factor 2.0 and ratio 1.5 give 3.0.
            PeakMapCurve profile = createProfile(document, true /* scaled */);
            double ratio = ratioAboveCurve(profile, startPoint, endPoint);
            newValue = ratio * simulation.getScalingFactor(index);
            }

        return new AdjustScalingFactorCommand(document, index, newValue, noMerge, false /* useLongDescription */);
        }


    /**
     * Creates and returns a peak map curve for the selected transitions of the current spin.
     * @return - <code>PeakMapCurve</code>, or null if there is no selection, spin or peak list.
     */
    private static final PeakMapCurve createProfile(Document document, boolean useScaling) 
        {
        Preconditions.checkNotNull(document);
        
        PeakMapCurve result = null;
        
        SpinContext spinContext = document.getContext();
        Simulation simulation = spinContext.getSimulation();
        assert (simulation != null);

        SpinSpectra spectra = spinContext.getSpectra();
        Set<Integer> selection = spinContext.getSelection();
        PeakList peakList = spinContext.getPeakList();
        int index = spinContext.getIndex();
        
        // Without a selection, a current spin and a peak list this returns null, so callers must
        // check these first.
        if (!selection.isEmpty()  &&  index >= 0  &&  peakList != null) 
            {
            // Get the scale factor.
            double scale = (useScaling) ? spectra.getAmplitude(index) : 1.0;
    
            // Create a relevant group from the selected indices.
            SpinSpectrum spectrum = spectra.getSpectrum(index);
            assert (spectrum != null);
    
            // Only the transitions selected in the current spin contribute to the curve.
            int[] relevantIndices = simulation.getProtonIndices(index, selection);
    
            // Create the curve that corresponds to the peaks in the selected group.
            result = new PeakMapCurve(spectrum, relevantIndices, scale, document.getPlotSettings());
            }

        return result;
        }

        
    /**
     * Creates a new command from a given document that raises the tallest selected peak by the 
     * given amount.
     * @param document - the document that contains the data we're operating on
     * @param amount - the numeric amount to adjust the highest peak selected by 
     * @param noMerge - true if this command must not merge with the previous instance of this command
     */
    public static AdjustScalingFactorCommand createWithOffset(Document document, double amount, boolean noMerge)
        {
        Preconditions.checkNotNull(document);

        // Set up the various critical objects
        SpinContext spinContext = document.getContext();
        Simulation simulation = spinContext.getSimulation();
        int index = spinContext.getIndex();

        // Determine the tallest selected peak
        double startPoint, endPoint;
        if (simulation.getScalingFactor(index) <= 0) 
            {
            // Simple case: scale factor is absolute. We can just adjust away.
            startPoint = 0;
            endPoint = amount;
            }
        else
            {
            // Have to find the tallest selected peak
            PeakList peakList = spinContext.getPeakList();
            assert (peakList != null);

            List<Integer> selection = new ArrayList<>(spinContext.getSelection());
            assert (selection.size() > 0);

            SpinSpectra spectra = spinContext.getSpectra();
            assert (spectra != null);
    
            SpinSpectrum spectrum = spectra.getSpectrum(index);
            assert (spectrum != null);

            // The selection is copied into a TreeSet, so the lookup sees it in ascending order.
            int[] transitionIndices = simulation.getProtonIndices(index, new TreeSet<Integer>(selection));
            double scale = spectra.getAmplitude(index);
            PeakMapCurve curve = new PeakMapCurve(spectrum, transitionIndices, scale, document.getPlotSettings());

            // Get the start and end points by querying the map profile
            double[] min = new double[2];
            double[] max = new double[2];
            // Evaluates the curve across the whole frequency domain, from point 0 to size - 1.
            curve.evaluateRange(0.0, peakList.getFreqDomainSize() - 1, min, max);

            // The higher of the two max entries is taken as the tallest selected peak.
            startPoint = Math.max(max[0], max[1]);
            // For example, a tallest peak of 40 and an amount of 10 give heights 40 and 50. The x
            // coordinates passed on below are NaN; the heights go in y.
            endPoint = startPoint + amount;
            }

        // Create an AdjustScalingFactor command
        return createFromPoints(document, new Point2D(Double.NaN, startPoint), new Point2D(Double.NaN, endPoint), noMerge);
        }
    }
