package bratenia.ccma.spin.command;

import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.chooser.SpinChooser;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.Simulation;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reassign spin definitions to the spin system.
 * <p>
 * Command can be executed from code with a Simulation or interactively from user input with a dialog.
 * The interactive case runs in a separate context scope.
 */
public final class ReassignSpinDefCommand extends BaseCommand
    {
    private final Document document;          //!< Document to modify
    private final Simulation replacement;     //!< If non-null, obtained via user input instead of code
    
    /** See {@link #getInverse()}. */ 
    private Command undoAction = null;


    /**
     * Public constructor for reassigning lines by user input. 
     */
    public ReassignSpinDefCommand(Document document)
        {
        this(document, null, false);
        }

    /** 
     * Private constructor for reassigning from user input or directly from code.
     */
    private ReassignSpinDefCommand(Document document, Simulation replacement, boolean useLongDescription)
        {
        super(false, true, useLongDescription);
        Preconditions.checkNotNull(document);
        setShortDescription(Messages.reassignSpinDefUndoMenuName$);
        setLongDescription(Messages.reassignSpinDefRedoMenuName$);

        this.document = document;
        this.replacement = replacement;
        }

    /**
     * Performs reassignments either directly from code or with user input.
     */
    @Override
    public void run()
        {
        super.run();

        SpinContext spinContext = document.getContext();
        // The interactive mode needs a simulation, a current spin and a selection. Without them
        // the command goes silent and no dialog is shown.
        if (replacement == null && (spinContext.getSimulation() == null || spinContext.getIndex() < 0 || spinContext.getSelection().size() == 0))
            {
            setSilent(true);
            }

        // Reassign from user input or from code
        if (!isSilent())
            {
            if (replacement == null)
                {
                reassignFromFit();
                }
            else
                {
                reassignFromSource();
                }
            }

        // Checked again because reassignFromFit sets silent when the dialog is cancelled; in that
        // case the context is not updated.
        if (!this.isSilent())
            {
            spinContext.update(true);
            }
        }


    /**
     * Replaces the current simulation with a copy of the replacement, recording the current 
     * simulation for undo.
     */
    private void reassignFromSource()
        {
        final SpinContext spinContext = document.getContext();

        FxThreads.runAndWaitSafely(() ->
            {
            // The current simulation is copied before it is replaced, so the inverse command can
            // put it back.
            Simulation snapshot = new Simulation(spinContext.getSimulation());
            undoAction = new ReassignSpinDefCommand(document, snapshot, !isUseLongDescription());
            spinContext.setSimulation(new Simulation(replacement));
            // Selection indices refer to the old simulation, so they are cleared.
            spinContext.setSelection((Set<Integer>)null);
            });
        }

    /**
     * Allow the user to fit a different set of shifts within the same spin system by launching a dialog.
     */
    private void reassignFromFit()
        {
        final SpinContext spinContext = document.getContext();

        try
            {
            // Paired with endScope in finally, so the scope closes even if the dialog or the
            // reassignment throws.
            spinContext.beginScope(this.getClass().getSimpleName());

            // Show the chooser dialog and find out what the user wants to do. 
            final ChooserDialog dialog = new SpinChooser(document).createDialog();
            setSilent(dialog.isCancelled());

            // Take action if the user clicked any but the cancel button.
            if (!isSilent())
                {
                FxThreads.runAndWaitSafely(() ->
                    {
                    int[] results = (int[])dialog.getResult();
                    Simulation simulation = spinContext.getSimulation();
                    int spinIndex = spinContext.getIndex();
                    // results[0] is the target spin, with -1 meaning a new spin; the remaining
                    // entries are the shifts to move.
                    int index = results[0];
                    List<Integer> rest = new LinkedList<>();
                    for (int n = 1; n < results.length; n++) 
                        {
                        rest.add(results[n]);
                        }
                    // Cleared before the move because the selected indices change meaning once
                    // peaks leave the old spin.
                    spinContext.setSelection((Set<Integer>)null);
                    applyReassignment(simulation, spinIndex, index, rest);
                    // getSpinCount is read after applyReassignment, so for a new spin it names the
                    // spin just appended at the end.
                    spinContext.setIndex(index == -1 ? simulation.getSpinCount() - 1 : index);
                    });
                }
            }
        finally
            {
            spinContext.endScope(this.getClass().getSimpleName());
            }
        }

    

    /**
	 *  Creates a spin from some transitions of an old spin. Works with valid spin system only.
	 *  Occurs in two modes: either a new spin is created or transitions are merged with an existing spin. Casting
	 *  this function in terms of swapping with a lowest common denominator (not prettiend) temp spin instead tends to 
	 *  make the logic more complicated due to the various inter-spin gymnastics that need to happen when a new spin is created. 
	 *  <p>
	 *  When a new spin is created, the following rules apply: 
	 *  <ul><li>The spin is put at the last position in the spin collection.
	 *  <li>The simulation's scaling factor for the new spin is the same as that for the old spin.
	 *  </ul> 
	 * @param shifts - sacrifice shifts
	 */
	private void applyReassignment(final Simulation simulation, int oldSpin, int newSpin, final List<Integer> shifts)
	    {
		// Validate spin number range
    	int spinCount = simulation.getSpinCount();
    	Preconditions.checkArgument(oldSpin >= 0);
    	Preconditions.checkArgument(oldSpin < spinCount);
        Preconditions.checkArgument(newSpin >= -1);
        Preconditions.checkArgument(newSpin < spinCount);
    	Preconditions.checkArgument(newSpin != spinCount);		
        // At least one shift must be moved. A newSpin of -1 requests a new spin.
        Preconditions.checkArgument(!shifts.isEmpty());

        FxThreads.assertThread(true);

        // The snapshot is taken before any change, so undo replaces the whole simulation with this
        // copy.
        undoAction = new ReassignSpinDefCommand(document, new Simulation(simulation), true);
		
		// Spin to create from the selected transitions of the old spin
		boolean makingNewSpin = newSpin == -1;
		if (makingNewSpin)
		    {
		    newSpin = simulation.getSpinCount();
	    	simulation.addSpinSystem(newSpin);
	    	// A new spin inherits the old spin's scaling factor.
	    	simulation.setScalingFactor(newSpin, simulation.getScalingFactor(oldSpin));
		    }
		
		// Move transitions one at a time
		assert (newSpin >= 0 && newSpin < simulation.getSpinCount());
        
    	List<Object> removedPeaks = new LinkedList<>();

		// Before removing any spin definitions, we need to save the original spin's couplings at the 
        // appropriate position. We gather them up and restore them later, but there's no telling 
        // where they will be at that point due to other peaks being removed.
    	Set<double[]> couplings = new HashSet<>();
    	Map<Integer, Integer> peakMapping = new HashMap<>();
        // Ascending order fixes the order in which peaks are taken, and so their positions in the
        // new spin.
        Collections.sort(shifts);
    	for (int oldPeak : shifts)
    	    {
			// Snapshot the linkages to either be stranded, or attached to other existing 
    	    // members of the selection and migrate or strand them too.
    	    for (int mate : simulation.getNeighbors(oldSpin, oldPeak))
    	        {
    	        double value = simulation.getCoupling(oldSpin, oldPeak, mate);
    	        boolean isAttachedToMate = shifts.contains(mate);
    	        if (!isAttachedToMate)
    	            {
    	            // replace the coupling between the two peaks by a coupling of each peak to the other's protons
    	            simulation.removeCoupling(oldSpin, oldPeak, mate);
    	            int docMate = simulation.getProtonCount(oldSpin, mate);
    	            int docPeak = simulation.getProtonCount(oldSpin, oldPeak);
    	            simulation.addCoupling(oldSpin, oldPeak, -1, docMate, value);
    	            simulation.addCoupling(oldSpin, mate, -1, docPeak, value);
    	            }
    	        else
    	            {
    	            simulation.removeCoupling(oldSpin, oldPeak, mate);
       	            // Couplings inside the moved group are removed here and stored as (old peak,
       	            // mate, value), to be set again in the new spin.
       	            couplings.add(new double[] { oldPeak, mate, value });
    	            }
    	        }
    	    
    	    // Remember where the peak will end up in the new spin.
    	    peakMapping.put(oldPeak, simulation.getPeakCount(newSpin) + removedPeaks.size());
    	    removedPeaks.add(simulation.takePeak(oldSpin, oldPeak));
    	    }

		// Now remove the old spin definitions in reverse order
    	Collections.reverse(shifts);
    	// Descending order keeps the indices still to be removed from shifting; e.g. removing 5
    	// before 2 leaves 2 valid.
    	for (int docPeak : shifts)
    	    {
    	    simulation.removePeak(oldSpin, docPeak);
    	    }
    	
		// Put the old transitions at the end of the new spin. Their indices can be arbitrary.
    	for (Object t : removedPeaks)
    	    {
    		simulation.insertPeak(newSpin, simulation.getPeakCount(newSpin), t);
    	    }

    	// Restore internal couplings saved earlier
    	for (double[] val : couplings)
    	    {
            // The indices were stored as doubles; int values convert exactly both ways.
            int firstPeak = (int)val[0];
            int secondPeak = (int)val[1];
            double coupling = val[2];
            // Both ends are old peak indices from shifts, so peakMapping holds an entry for each.
            simulation.setCoupling(newSpin, peakMapping.get(firstPeak), peakMapping.get(secondPeak), coupling);
    	    }
	    }


    /**
     * Returns the inverse command that was set up while the command ran.
     */
	@Override
	public Command getInverse()
	    {
	    // undoAction is only set by a run that made a change. A silent or cancelled run leaves it
	    // null.
	    assert (this.undoAction != null);
	    return undoAction;
	    }
    }
