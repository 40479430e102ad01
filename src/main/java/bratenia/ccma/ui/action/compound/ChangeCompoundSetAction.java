/*
 * Base command that replaces a compound set with a new one whose keys have the requested items
 * added or removed, then reports the change in the status bar. Run builds a KeySet from the
 * current keys and applies addAll or removeAll to it. It then wraps the result in a new
 * ListCompoundSet with the same uuid and name and passes that to the ChangeManager store's update.
 */
package bratenia.ccma.ui.action.compound;

import bratenia.ccma.core.app.status.StatusBar;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import java.util.Set;

/**
 * Abstract command for changing a compound set
 * 
 * 
 *
 */
public abstract class ChangeCompoundSetAction extends BaseCommand {
    
    /** context - for accessing the status bar **/
    protected final AppContext context;
    
    /** compound - compound set we're modifying **/
    protected ListCompoundSet compound;
    
    /** items - affected items **/
    protected final Set items;
    
    /** adding - true if we are adding otherwise subtracting (remove) **/
    protected final boolean adding;

	/**
	 * When true, the constructor accepts a null compound, but run still asserts it is non-null, so
	 * a subclass must assign compound before running.
	 */
	protected final boolean keepModel;
	
    /**
     * Sets up undo/redo and adding variables
	 * @param keepModel if false, compound must not be null
	 * @param useLongDescription 
     */
    protected ChangeCompoundSetAction(AppContext context, ListCompoundSet compound, Set desiredItems, boolean isAdding, boolean keepModel, boolean useLongDescription) {
        super(true, true, useLongDescription);
        
        if (context == null || desiredItems == null) {
            throw new IllegalArgumentException("received null/illegal params");
        }
        if (!keepModel && compound == null) {
        	throw new IllegalArgumentException();
        }
        
        this.context = context;
        this.compound = compound;
        this.items = desiredItems;
        this.adding = isAdding;
        this.keepModel = keepModel;
    }
    
    /** {@inheritDoc} **/
    @Override
    public void run() {
    	super.run();
        FxThreads.assertThread(true);
        assert (compound != null);
        
        StatusBar status = context.getStatusBar();
        
        // get the current set to be modified, then modify set
        Set keySet = new ListCompoundSet.KeySet(this.compound.getKeys());
        // Messages use the requested count, not the number of keys that actually changed; adding 3
        // items of which 2 are already present still reports 3.
        Set unchanged = items;
        String detailed_message = null;
        if (adding) {
        	keySet.addAll(unchanged);
        	// Exactly one item selects the singular text with only the set name; any other count,
        	// including zero, uses the plural text with both count and name.
        	if (unchanged.size() == 1) {
        		detailed_message = 
        				Messages.printf(Messages.singular(Messages.editCSAddedStatusMsg$), compound.getName());
        	} else {
        		detailed_message = 
        				Messages.printf(Messages.plural(
        						Messages.editCSAddedStatusMsg$), unchanged.size()
        						, compound.getName());
        	}
        } else {
        	keySet.removeAll(unchanged);
        	if (unchanged.size() == 1) {
        		detailed_message =
        				Messages.printf(Messages.singular(Messages.editCSRemovedStatusMsg$), compound.getName());
        	} else {
        		detailed_message =
        				Messages.printf(Messages.plural(
        						Messages.editCSRemovedStatusMsg$), unchanged.size()
        						, compound.getName());
        	}
        }
        // The new set reuses the existing uuid and name, so only its keys differ from the current
        // one.
        ListCompoundSet changed = new ListCompoundSet(
        		this.compound.getUuid(), this.compound.getName(), keySet);  
        CompoundSetStore manager = ChangeManager.getStore();
        manager.update(changed, "libman.undoable.change");
        
        // The message is set only after update returns, so if the store update throws, the status
        // bar keeps its old message.
        status.setMessage(detailed_message);
    }
}
