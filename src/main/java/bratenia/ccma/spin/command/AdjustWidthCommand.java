package bratenia.ccma.spin.command;

import bratenia.ccma.application.AppSettings;
import bratenia.ccma.chart.gesture.PointMetrics;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Simulation;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.ArrayList;

import javafx.geometry.Point2D;

/**
 * Sets the width of a spin's transition to the provided value.
 */
public final class AdjustWidthCommand extends PointMetrics
    {
    private Document document;    // The document that contains the data we're operating on
    private final int index;      // The index of the spin
    private int spinIndex;        // The index of the transition being modified
    private double oldValue;      // The old width
    private double value;         // The new width
    /**
     * If true, a run that leaves the width unchanged marks the command silent, and mergeWith in
     * another AdjustWidthCommand refuses to absorb it.
     */
    private boolean keepWhenUnchanged;


    /**
     * The AdjustWidthCommand constructor.
     * @param document - the document that contains the data we're operating on
     */
    private AdjustWidthCommand(Document document, int index, int spinIndex, double newValue, boolean keepWhenUnchanged, boolean useLongDescription)
        {
        super(true, true, useLongDescription);

        Preconditions.checkNotNull(document);
        Preconditions.checkArgument(index != -1);

        setShortDescription(Messages.adjustWidthUndoMenuName$);
        setLongDescription(Messages.adjustWidthRedoMenuName$);
        this.document = document;
        this.index = index;
        this.spinIndex = spinIndex;
        this.value = newValue;
        this.keepWhenUnchanged = keepWhenUnchanged;
        }

    /*
     * Merges with another AdjustWidthCommand only if that command was not created with 
     * keepWhenUnchanged set; in that case its old value is taken over.
     */
    @Override
    public boolean mergeWith(Command command)
        {
        boolean merged = false;
        if (command instanceof AdjustWidthCommand) 
            {
            AdjustWidthCommand other = (AdjustWidthCommand) command;

            // Both the spin and the transition must match. The other command's old value is kept
            // so that undo returns to it.
            if (other.keepWhenUnchanged == false && other.index == index && other.spinIndex == spinIndex) 
                {
                oldValue = other.oldValue;
                merged = true;
                }
            }
        return merged;
        }

    /**
     * Creates and returns at AdjustWidthCommand that has the opposite effect of this command.
     * @return - <code>Command</code> that undoes this command
     */
    @Override
    public Command getInverse()
        {
        // keepWhenUnchanged carries over, so an inverse that finds nothing to change is silenced
        // whenever the original would be.
        return new AdjustWidthCommand(document, index, spinIndex, oldValue, keepWhenUnchanged, !isUseLongDescription());
        }

    /**
     * Run this command<br>
     * Sets the width of the transition defined by <code>index</code> and <code>spinIndex</code> to the new 
     * value snapped to the grid interval.
     */
    @Override
    public void run()
        {
        super.run();
        FxThreads.assertThread(true);

        // Save the old width and snap the new width to the grid.
        SpinContext context = document.getContext();
        Simulation simulation = context.getSimulation();
        Preconditions.checkNotNull(simulation);
        
        // Read before any write, so the inverse restores the width in place at run time.
        oldValue = simulation.getSpinWidth(index, spinIndex);
        Double snappedWidth = AppSettings.snapToGrid(value);
        assert (snappedWidth != null);
        // The snapped width replaces value, so the stored value is always the grid value.
        if (snappedWidth != value) 
            {
            value = snappedWidth;
            }
        
        // Did anything change?
        if (Double.compare(oldValue, value) == 0)
            {
            // nothing changed, set as inert if the user won't care (for example pressed arrow key and 
            // end point hit grid boundary
            if (keepWhenUnchanged) 
                {
                setSilent(true);
                }
            } 
        else 
            {
            // Only a real change writes the width and refreshes the context. An unchanged width
            // without keepWhenUnchanged still leaves the command non-silent.
            simulation.setSpinWidth(index, spinIndex, value);
            context.update(true);
            }
        }

    /**
     * Factory method for creating EditWidth commands from a pair of mouse points.
     * <p>
     * A useful mnemonic for the sign of the adjust value is: { up = more higher = more,
     * down = less higher = less }
     * @param document - the document that contains the data we're operating on
     * @param startPoint - the start point of the delta
     * @param endPoint - the end point of the delta
     * @param fine - true if fine adjustments are being requested, false for coarse
     * @return - AdjustWidthCommand if created
     */
    public static AdjustWidthCommand createFromPoints(Document document, Point2D startPoint, Point2D endPoint, boolean fine, boolean keepWhenUnchanged)
        {
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(startPoint);
        Preconditions.checkNotNull(endPoint);

        SpinContext spinContext = document.getContext();
        PeakList peakList = spinContext.getPeakList();
        Simulation simulation = spinContext.getSimulation();
        int index = spinContext.getIndex();
        ArrayList<Integer> selection = new ArrayList<Integer>(spinContext.getSelection());
        Preconditions.checkNotNull(peakList);
        Preconditions.checkNotNull(simulation);
        Preconditions.checkArgument(index >= 0);
        // Exactly one transition must be selected; it becomes spinIndex.
        Preconditions.checkArgument(selection.size() == 1);
        int spinIndex = selection.get(0);

        double delta = dragStep(startPoint, endPoint, fine);

        // The width is converted to Hz, the drag delta is added and the sum is converted back. For
        // example, width 4 at 0.5 Hz per point with delta 1 gives (2 + 1) / 0.5 = 6.
        double value = simulation.getSpinWidth(index, spinIndex) * peakList.getHzPerPoint() + delta;
        value /= peakList.getHzPerPoint();
        return new AdjustWidthCommand(document, index, spinIndex, value, keepWhenUnchanged, false);
        }


    /**
     * Factory method for creating EditWidth commands that sets the value directly.
     * @param document - the document that contains the data we're operating on
     * @return - AdjustWidthCommand if created
     */
    public static AdjustWidthCommand createDirect(Document document, int index, int spinIndex, double value)
        {
        // keepWhenUnchanged is true, so setting the current width again yields a silent command.
        return new AdjustWidthCommand(document, index, spinIndex, value, true, false);
        }
    }
