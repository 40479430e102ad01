package bratenia.ccma.spin.command;

import bratenia.ccma.chart.gesture.KeyNudgeGesture;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spectrum.PeakList;
import bratenia.ccma.spin.Simulation;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.scene.input.KeyCodeCombination;

/**
 * Key gesture that adjusts the scaling factor (vertical) or the position (horizontal) of the 
 * selected peaks of the current spin.
 */
public class KeyboardScalingAdjuster extends KeyNudgeGesture
    {
    final Document document;

    /**
     * Initialize a spin scaling factor adjusting key gesture.
     * @param document - the current document
     * @param combination - the key combination for this gesture
     */
    public KeyboardScalingAdjuster(Document document, KeyCodeCombination combination)
        {
        super(document, combination);
        this.document = document;
        }

    
    /**
     * Adjust deltaY
     */
    @Override
    protected void applyVertical(double deltaY)
        {
        SpinContext context = document.getContext();
        PeakList spectrum = context.getPeakList();
        Simulation simulation = context.getSimulation();
        int spindex = context.getIndex();
        List<Integer> selection = new ArrayList<>(context.getSelection());

        if (spectrum == null || simulation == null || spindex < 0 || selection.size() <= 0)
            {
            return;
            }

        AdjustScalingFactorCommand command =  AdjustScalingFactorCommand.createWithOffset(document, deltaY, !wasRecentlyRun());
        document.execute(command);
        }

    
    /**
     * Adjust deltaX by emulating a horizontal drag from 0 to deltaX.
     */
    @Override
    protected void applyHorizontal(double deltaX)
        {
        SpinContext context = document.getContext();
        PeakList spectrum = context.getPeakList();
        Simulation simulation = context.getSimulation();
        int spindex = context.getIndex();
        List<Integer> selection = new ArrayList<>(context.getSelection());

        if (spectrum == null || simulation == null || spindex < 0 || selection.size() <= 0)
            {
            return;
            }

        Point2D start = new Point2D(0.0, Double.NaN);
        Point2D stop = new Point2D(deltaX, Double.NaN);
        AdjustPositionCommand command = AdjustPositionCommand.createFromPoints(document, start, stop, !wasRecentlyRun());
        document.execute(command);
        }
    }
