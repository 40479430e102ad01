package bratenia.ccma.spin.command;

import bratenia.ccma.spin.Document;
import bratenia.ccma.spin.Messages;
import bratenia.ccma.spin.context.SpinContext;
import bratenia.ccma.spin.Simulation;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Command to remove the selected spin system.
 * <p>
 * This command keeps a copy of the removed spin system so that it can be restored.
 */
public final class RemoveSpinSystemCommand extends BaseCommand
    {
    private final Document document;               // The document
    /**
     * After a removal it holds the index and the removed system. After a restore it holds only the
     * index, with spinSystem null.
     */
    private SpinSystemSnapshot savedSnapshot;      // Saved spin system

    
    /**
     * Index and contents of a removed spin system.
     */
    private class SpinSystemSnapshot
        {
        private final int index;
        private final Object spinSystem;
        
        protected SpinSystemSnapshot(Simulation simulation, int index) 
            {
            // Index -1 means no current spin and is rejected.
            if (simulation == null || index == -1) 
                {
                throw new IllegalArgumentException();
                }
            this.index = index;
            this.spinSystem = simulation.getSpinSystem(index);
            }
        
        protected SpinSystemSnapshot(int index) 
            {
            this.index = index;
            this.spinSystem = null;
            }
        }
    
    /**
     * Constructor - use this one!
     */
    public RemoveSpinSystemCommand(Document document) 
        {
        this(document, null, false);
        }
    
 
    /**
     * Constructor - use above one!
     */
    private RemoveSpinSystemCommand(Document document, SpinSystemSnapshot savedSnapshot, boolean useLongDescription)
        {
        super(true, true, useLongDescription);
        Preconditions.checkNotNull(document);

        setShortDescription(Messages.removeSpinSystemUndoMenuName$);
        setLongDescription(Messages.removeSpinSystemRedoMenuName$);
        this.document = document;
        this.savedSnapshot = savedSnapshot;
        }


    /**
     * Performs the command.
     */
    @Override
    public void run()
        {
        super.run();
        FxThreads.assertThread(true);		// Be on the FX Thread

        SpinContext spinContext = document.getContext();

        // The flag also sets the direction: false removes and true restores. getInverse flips it,
        // so removal and restore alternate.
        if (this.isUseLongDescription()) 
            {
            restoreSpinSystem();
            }
        else 
            {
            removeSpinSystem();
            }

        spinContext.update(true);
        }


    /**
     * Removes the saved spin system, or the current one if none is saved.
     */
    private void removeSpinSystem()
        {
        SpinContext spinContext = document.getContext();
        Simulation simulation = spinContext.getSimulation();
        int spinIndex;
        
        // An inverse of a restore carries a snapshot, so it removes at that same index rather than
        // at the current one.
        if (savedSnapshot != null) 
            {
            spinIndex = savedSnapshot.index;
            }
        else
            {
            spinIndex = spinContext.getIndex();
            }
        
        // At least one spin system must remain after the removal.
        assert (simulation != null && spinIndex != -1 && simulation.getSpinCount() > 1);

        // Clear the active index because this will be obsolete before anyone gets back from calling setIndex
        spinContext.setActiveIndex(-1);
        // Index 0 is set before the removal, since the current index may refer to the system being
        // removed.
        spinContext.setIndex(0);
        
        // Save the spin system so that it can be restored
        savedSnapshot = new SpinSystemSnapshot(simulation, spinIndex);
        simulation.removeSpinSystem(spinIndex);
        }


    /**
     * Restores a saved spin definition object without concern for what the active spin is
     * or was.
     */
    private void restoreSpinSystem()
        {
        assert (savedSnapshot != null);

        SpinContext spinContext = document.getContext();
        Simulation simulation = spinContext.getSimulation();
        assert (simulation != null);

        // Clear the active index because this will be obsolete before anyone gets back from calling setIndex
        spinContext.setActiveIndex(-1);
        spinContext.setIndex(0);
        
        // Restore the saved spin and clear the memory
        int index = savedSnapshot.index;
        simulation.insertSpinSystem(index, savedSnapshot.spinSystem);
        // Only the index is kept; the inverse uses it to remove the same system again and take a
        // fresh snapshot.
        savedSnapshot = new SpinSystemSnapshot(index);
        }
        
    /**
     * Creates and returns an inverse command.
     */
    @Override
    public Command getInverse()
        {
        return new RemoveSpinSystemCommand(document, savedSnapshot, !isUseLongDescription());
        }
    }
