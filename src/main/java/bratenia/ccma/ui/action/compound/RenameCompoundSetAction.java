package bratenia.ccma.ui.action.compound;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.libman.Messages;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Renames a compound set
 *
 *
 */
public final class RenameCompoundSetAction extends BaseCommand {

    /** host of the command **/
    private final CommandHost host;

    /** compound set carrying the new name **/
    private final CompoundSet renamed;

    /** compound set as stored before the change **/
    private CompoundSet previous;

    /**
     * Sets up the command to rename the compound
     *
     * @param host
     * @param renamed
     */
    public RenameCompoundSetAction(CommandHost host, CompoundSet renamed) {
        // Public callers always start with the long-description flag false; each inverse flips it.
        this(host, renamed, false);
    }

    /**
     * Sets up the command to rename the compound
     *
     * @param host
     * @param item
     * @param useLongDescription
     */
    private RenameCompoundSetAction(CommandHost host, CompoundSet item, boolean useLongDescription) {
        super(true, true, useLongDescription);

        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(item);

        setShortDescription(Messages.renameCSUndoMenuName$);
        setLongDescription(Messages.renameCSRedoMenuName$);

        this.host = host;
        this.renamed = item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);

        CompoundSetStore store = ChangeManager.getStore();
        // Capture the stored version before updating, so the inverse can write it back. Until run
        // has executed this is null, and getInverse then fails the non-null check.
        this.previous = store.get(renamed.getUuid());

        store.update(renamed, "libman.undoable.change");
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        // The inverse restores the captured version with the flag flipped, so undoing that again
        // reapplies this set.
        return new RenameCompoundSetAction(host, previous, ! isUseLongDescription());
    }
}
