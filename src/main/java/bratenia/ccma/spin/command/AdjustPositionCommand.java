package bratenia.ccma.spin.command;

import bratenia.ccma.chart.gesture.PointMetrics;
import bratenia.ccma.chemistry.FrequencyUnit;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.util.Arrays;

import javafx.geometry.Point2D;

/**
 * Moves the selected spin definitions of the current spin system by a distance in ppm.
 */
public final class AdjustPositionCommand extends PointMetrics
    {
    private final Document document;  // The document that contains the data
    private final int index;          // The index of the spin system
    private final int[] peaks;        // The spin definitions moved
    private double delta;             // The distance moved, in ppm
    private final boolean noMerge;    // if true then this command can't merge with the command before it

    private AdjustPositionCommand(Document document, int index, int[] peaks, double delta, boolean noMerge, boolean useLongDescription)
        {
        super(true, true, useLongDescription);

        Preconditions.checkNotNull(document);
        Preconditions.checkArgument(index >= 0);

        setShortDescription(Messages.adjustPositionUndoMenuName$);
        setLongDescription(Messages.adjustPositionRedoMenuName$);
        this.document = document;
        this.index = index;
        this.peaks = peaks;
        this.delta = delta;
        this.noMerge = noMerge;
        }

    /*
     * Merges with another move of the same spin definitions unless that one was created with noMerge set; the
     * distances add up.
     */
    @Override
    public boolean mergeWith(Command command)
        {
        boolean merged = false;
        if (command instanceof AdjustPositionCommand)
            {
            AdjustPositionCommand other = (AdjustPositionCommand) command;
            if (!other.noMerge && other.index == index && Arrays.equals(other.peaks, peaks))
                {
                delta += other.delta;
                merged = true;
                }
            }
        return merged;
        }

    @Override
    public Command getInverse()
        {
        return new AdjustPositionCommand(document, index, peaks, -delta, noMerge, !isUseLongDescription());
        }

    @Override
    public void run()
        {
        super.run();
        FxThreads.assertThread(true);

        SpinContext context = document.getContext();
        Simulation simulation = context.getSimulation();
        for (int peak : peaks)
            {
            simulation.setSpinPosition(index, peak, simulation.getSpinPosition(index, peak) + delta);
            }
        context.update(true);
        }

    /**
     * Factory method for creating AdjustPosition commands from a pair of points on the chart, whose x values are
     * in points of the spectrum.
     */
    public static AdjustPositionCommand createFromPoints(Document document, Point2D startPoint, Point2D endPoint, boolean noMerge)
        {
        Preconditions.checkNotNull(document);
        Preconditions.checkNotNull(startPoint);
        Preconditions.checkNotNull(endPoint);

        SpinContext spinContext = document.getContext();
        PeakList peakList = spinContext.getPeakList();
        int index = spinContext.getIndex();
        if (peakList == null || spinContext.getSimulation() == null || index < 0 || spinContext.getSelection().isEmpty())
            {
            throw new IllegalStateException();
            }

        double delta = peakList.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, endPoint.getX())
                - peakList.convert(FrequencyUnit.PTS, FrequencyUnit.PPM, startPoint.getX());
        return new AdjustPositionCommand(document, index, Ints.toArray(spinContext.getSelection()), delta, noMerge, false);
        }
    }
