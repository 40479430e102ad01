package bratenia.ccma.ui.action.compound;

import bratenia.ccma.cache.key.CompoundKey;
import bratenia.ccma.cache.set.ListCompoundSet;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Adds elements to compound set
 * 
 */
public class AddToCompoundSetAction extends ChangeCompoundSetAction {
	
	/**
	 * Create AddTo action
	 * Only the items not yet contained in the compound set are kept
	 * @param context
	 * @param compound
	 * @param desiredItems
	 * @return action
	 */
	public static AddToCompoundSetAction create(AppContext context, ListCompoundSet compound, Set desiredItems) {
		if (context == null || compound == null || desiredItems == null || desiredItems.isEmpty()) {
			throw new IllegalArgumentException("received null/illegal params");
		}
		Set newItems = Sets.newHashSet();
		for (CompoundKey key: (Set<CompoundKey>) desiredItems) {
			if (!compound.contains(key)) {
				newItems.add(key);
			}
		}
		return new AddToCompoundSetAction(context, compound, newItems, true, true, false);
	}
	   
    /**
     * Sets up undo/redo and adding variables
	 * @param isAdding 
	 * @param keepModel 
	 * @param useLongDescription 
     */
    private AddToCompoundSetAction(AppContext context, ListCompoundSet compound, Set desiredItems, boolean isAdding, boolean keepModel, boolean useLongDescription) {
        super(context, compound, desiredItems, isAdding, keepModel, useLongDescription);
        setShortDescription(Messages.editCSAddToUndoMenuName$);
        setLongDescription(Messages.editCSAddToRedoMenuName$);
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        FxThreads.assertThread(true);
        
		if (!isSilent()) {
			if (!items.isEmpty()) {
				super.run();
			} else {
				setSilent(true);
				context.getStatusBar().setMessage(
						Messages.printf(Messages.editCSAlreadyContainsStatusMsg$, compound.getName()));
			}
		}
    }

    /** {@inheritDoc} **/
	@Override
	public Command getInverse() {
		return new AddToCompoundSetAction(context, compound, items, !adding, false, !isUseLongDescription());
	}
}
