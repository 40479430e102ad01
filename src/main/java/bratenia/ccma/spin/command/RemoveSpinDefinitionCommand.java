package bratenia.ccma.spin.command;

import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.Simulation;
import bratenia.ccma.app.ui.actions.HistoryGuard;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
 * Command to remove the selected spin definitions.
 * <br>
 * For now assumes:
 * <ul>
 * <li>fitting with a single spin
 * <li>selections are valid
 * </ul>
 */
public final class RemoveSpinDefinitionCommand extends BaseCommand
    {
    private Document document;              //!< Document to operate on   
    /**
     * Null for the command built by the public constructor, which removes the selection. Non-null
     * for an inverse, which restores this simulation.
     */
    private Object savedDefinition;         //!< Previous object defining peaks and couplings
    private Command undoAction;             //!< Undo command back to savedDefinitions[]

    
    /**
     * Constructor - use this one!
     * @param document - the spectrum set workspace to edit
     */
    public RemoveSpinDefinitionCommand(Document document)
        {
        this(document, null, false /* useLongDescription */);
        }   
    

    /**
     * Constructor - use above one!
     */
    private RemoveSpinDefinitionCommand(Document document, Object savedDefinition, boolean useLongDescription)
        {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(document);

        setShortDescription(Messages.removeSpinDefinitionUndoMenuName$);
        setLongDescription(Messages.removeSpinDefinitionRedoMenuName$);
        this.document = document;
        this.savedDefinition = savedDefinition;
        if (savedDefinition == null)
            {
            // The guard is ended in the finally block of run, whether or not run throws.
            HistoryGuard.begin(document.getUndoStack().getToken());
            }
        }


    /**
     * Performs the command.
     */
    @Override
    public void run()
        {
        super.run();
        
        try 
            {
            FxThreads.assertThread(true);		// Be on the FX Thread
            SpinContext context = document.getContext();
            if (savedDefinition == null)
                {
                removeDefinitions();
                }
            else
                {
                restoreDefinition();
                }
            context.update(true);
            }
        finally 
            {
            // After this point, can't touch document except to ask it for the right history...
            HistoryGuard.end(document.getUndoStack().getToken());
            }
        }

    /**
     * Removes the selected shifts of the current spin, recording the previous simulation for undo.
     */
    private void removeDefinitions()
        {
        SpinContext context = document.getContext();
        Simulation simulation = context.getSimulation();
        int spinIndex = context.getIndex();
        SortedSet<Integer> selection = context.getSelection();
        List<Integer> shifts = Lists.newArrayList(selection);
        assert (simulation != null && spinIndex >= 0 && shifts.isEmpty() == false);
        
        // Clear selection early because this doesn't need to be undoable. Subsequently setting the context sim
        // will do the same thing as part of the operation. Get a copy of the shift collection because 
        // it is about to be obsoleted by the previous call.
        context.setSelection((Set<Integer>)null);

        // Get a simulation snapshot and set the undo command
        Simulation previous = new Simulation(simulation);
        // The inverse holds a copy of the simulation taken before any removal.
        undoAction = new RemoveSpinDefinitionCommand(document, previous, !isUseLongDescription());

        // Remove all currently selected shifts. For cleaniness and robustness, remove from top to bottom 
        // so that the previously selected indices don't change in response to the operation.
        Collections.sort(shifts);
        Collections.reverse(shifts);
        for (int index : shifts)
            {
            // Remove the peak's couplings.
            int[] mates = simulation.getNeighbors(spinIndex, index);
            for (int docTmate : mates)
                {
                // Every coupling of the peak is removed before the peak itself.
                simulation.removeCoupling(spinIndex, index, docTmate);
                }

            // Get rid of the vertex 
            simulation.removePeak(spinIndex, index);
            }
 
		// Adjust the active index now that we know the current state of the simulation
		updateCurrentIndex(selection);
        }

    
    /**
     * Restores a saved spin definition object without concern for what the active spin and shift 
     * are or were.
     */
    private void restoreDefinition()
        {
        final SpinContext spinContext = document.getContext();
        Simulation simulation = spinContext.getSimulation();
        assert (simulation != null && savedDefinition != null);

        // Clear selection early because this doesn't need to be undoable. Subsequently setting 
        // the context sim will do the same thing as part of the operation.
        spinContext.setSelection((Set<Integer>)null);

        // Set undo command before new simulation is in place.
        undoAction = new RemoveSpinDefinitionCommand(document, new Simulation(simulation), !isUseLongDescription());

        // Replace the definitions from the inside out
        int index = spinContext.getIndex();
        // The current index is read before setSimulation and set again after it, so the same spin
        // stays current.
        spinContext.setSimulation((Simulation)savedDefinition);
        spinContext.setIndex(index); // Assume the active index is valid
        }


    /**
     * Sets the active index to the last selected index if it still exists in the spin, otherwise to 
     * the highest existing index below it. If there is none, the active index is not changed.
     */
	private void updateCurrentIndex(SortedSet<Integer> selection)
        {
		SpinContext context = this.document.getContext();
		Simulation simulation = context.getSimulation();
		int spindex = context.getIndex();

		// Look for the highest index on down that
	    // 1) is lower than the highest selected value
	    // 2) exists in the spin
	    int i = selection.last();
	    // Null means no usable index was found; the active index is then left unchanged.
	    Integer index = null;
	    // If the highest selected index still exists, it stays active. Otherwise the search walks
	    // down from it; e.g. last selected 5 with 3 peaks left: 4 and 3 fail, 2 is chosen.
	    if (i >= simulation.getPeakCount(spindex))
            {
	        for(i = i - 1; i >= 0; i--)
	            {
	            index = i;
	            if (simulation.getPeakCount(spindex) > index) 
	                {
	                break;
	                }
	            }
	        // Covers a loop that ends without a hit, such as a spin with no peaks left, where
	        // index ends at 0.
	        if (index != null && simulation.getPeakCount(spindex) <= index) 
	            {
	            index = null;
	            }
            }
	    else
	        {
	        index = i;
	        }
		if (index != null)
	        {
	        context.setActiveIndex(index);
	        }
        }

    @Override
    public Command getInverse()
        {
        // Set only by run; calling this before run fails the assertion.
        assert (this.undoAction != null);
        return undoAction;
        }
    }
