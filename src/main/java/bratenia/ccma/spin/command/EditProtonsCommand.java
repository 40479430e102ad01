package bratenia.ccma.spin.command;

import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.actions.command.ProtonConflictCommand;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.Simulation;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Edit proton count in a peak command.
 */
public final class EditProtonsCommand extends BaseCommand
    {
    private Document document;  //!< The document to edit.
    private final int index;    //!< index of the spin 
    private int oldProtons;     //!< index of the transition
    private int newProtons;     //!< new number of protons
    private int previousValue;  //!< the old value, which may be different from the pre- value at the time the command is pushed on the undo stack
    

    /**
     * The EditProtonsCommand constructor.
     * @param document - the document that contains the data we're operating on
     */
    public EditProtonsCommand(Document document, int index, int oldProtons, int newProtons) 
        {
        this(document, index, oldProtons, newProtons, false /* useLongDescription */);
        }

    
    /**
     * The EditProtonsCommand constructor.
     * @param document - the document that contains the data we're operating on
     */
    private EditProtonsCommand(Document document, int index, int oldProtons, int newProtons, boolean useLongDescription)
        {
        super(true, true, useLongDescription);
        
        Preconditions.checkNotNull(document);
        Preconditions.checkArgument(index != -1);

        setShortDescription(Messages.editProtonsUndoMenuName$);
        setLongDescription(Messages.editProtonsRedoMenuName$);
        this.document = document;
        this.index = index;
        this.oldProtons = oldProtons;
        this.newProtons = newProtons;
        }

    
    /**
     * Performs the command.
     */
    @Override
    public void run()
        {
        super.run();
        FxThreads.assertThread(true);

        SpinContext context = document.getContext();
        Simulation simulation = context.getSimulation();
        assert (simulation != null);
        assert (index != -1);
        
        // Perform the command.
        previousValue = simulation.getProtonCount(index, oldProtons);
        if (previousValue == newProtons) 
            {
            setSilent(true);	// nothing changed, set as inert
            }
        else if (!canSetProtons(document, index, oldProtons, newProtons)) 
            {
            // change would invalidate the equation; instead launch a conflict resolver
            ProtonConflictCommand autoCommand = new ProtonConflictCommand(document);
            document.getUndoStack().push(autoCommand);
            setSilent(true);
            } 
        else 
            {
            simulation.setProtonCount(index, oldProtons, newProtons);
            context.update(true);
            }
        }

    
    /**
     * Creates and returns an edit protons command that undoes this command.
     * @return - <code>EditProtonsCommand</code> that undoes this command
     */
    @Override
    public Command getInverse() 
        {
        return new EditProtonsCommand(document, index, oldProtons, previousValue, !isUseLongDescription());
        }

    
	/**
	 *  Justifies changing the number of protons in a spin.
	 * @return - True if the proton edit is justified.
	 */
	public static final boolean canSetProtons(Document document, int spinIndex, int transitionIndex, int protons) 
	    {
	    boolean result = true;
	    
    	// Make sure the inputs are approved.
    	if (document == null  ||  protons <= 0  ||  spinIndex < 0  ||  transitionIndex < 0)
    	    {
    	    throw new IllegalArgumentException();
    	    }
    	
    	// Get the simulation object.
    	Simulation simulation = document.getContext().getSimulation();
    	if (simulation != null) 
    	    {
    		// First clone the simulation as we don't want to change it at this point, then
	    	// check to see if it is still valid after the proton count is set.
	    	Simulation temp = new Simulation(simulation);
	    	temp.setProtonCount(spinIndex, transitionIndex, protons);
	    	result = temp.isValid();
    	    }
	    
	    return result;
	    }
    }
