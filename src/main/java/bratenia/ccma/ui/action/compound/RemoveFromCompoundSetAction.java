/*
 * Builds an undoable command that removes keys from a compound set, after narrowing the requested
 * keys to those the set holds at creation time. The parent action performs the change in run; when
 * no requested key was in the set, run marks the command silent and reports on the status bar
 * instead. getInverse builds the same class over the same items with the adding flag and the
 * long-description choice both flipped.
 */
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
 * Removes elements from a compound set
 */
public final class RemoveFromCompoundSetAction extends ChangeCompoundSetAction {

    /**
     * Create RemoveFrom action
     * Only the items contained in the compound set are kept
     * @param context
     * @param compound
     * @param undesiredItems
     * @return action
     */
    public static RemoveFromCompoundSetAction create(AppContext context, ListCompoundSet compound, Set undesiredItems) {
        if (context == null || compound == null || undesiredItems == null || undesiredItems.isEmpty()) {
            throw new IllegalArgumentException("received null/illegal params");
        }
        // Only keys the set holds survive: asking for {a, b, c} when the set holds {a, c} gives
        // {a, c}, and asking only for keys it lacks gives an empty set, which run reports rather
        // than performs.
        Set oldItems = Sets.newHashSet();
        // The cast is unchecked, so an element that is not a CompoundKey throws ClassCastException
        // here.
        for (CompoundKey key : (Set<CompoundKey>) undesiredItems) {
            if (compound.contains(key)) {
                oldItems.add(key);
            }
        }
        // Flags in order: removing rather than adding, keeping the model, and starting with the
        // short description.
        return new RemoveFromCompoundSetAction(context, compound, oldItems, false, true, false);
    }

    private RemoveFromCompoundSetAction(AppContext context, ListCompoundSet compound, Set items, boolean isAdding, boolean keepModel, boolean useLongDescription) {
        super(context, compound, items, isAdding, keepModel, useLongDescription);
        setShortDescription(Messages.editCSRemoveFromUndoMenuName$);
        setLongDescription(Messages.editCSRemoveFromRedoMenuName$);
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        FxThreads.assertThread(true);

        if (!isSilent()) {
            // An empty item set means none of the requested keys were in the compound, so there is
            // nothing to remove.
            if (!items.isEmpty()) {
                super.run();
            } else {
                // Going silent makes any later run of this command do nothing.
                setSilent(true);
                context.getStatusBar().setMessage(
                        Messages.printf(Messages.editCSContainsNoneStatusMsg$, compound.getName()));
            }
        }
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        // The inverse keeps this command's context, compound and item set but passes false for
        // keeping the model.
        return new RemoveFromCompoundSetAction(context, compound, items, !adding, false, !isUseLongDescription());
    }
}
