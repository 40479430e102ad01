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
    private final CommandHost compound;

    /** compound set carrying the new name **/
    private final CompoundSet model;

    /** compound set as stored before the change **/
    private CompoundSet updated;

    /**
     * Sets up the command to rename the compound
     *
     * @param compound
     * @param updated
     */
    public RenameCompoundSetAction(CommandHost compound, CompoundSet updated) {
        this(compound, updated, false);
    }

    /**
     * Sets up the command to rename the compound
     *
     * @param compound
     * @param item
     * @param useLongDescription
     */
    private RenameCompoundSetAction(CommandHost compound, CompoundSet item, boolean useLongDescription) {
        super(true, true, useLongDescription);

        Preconditions.checkNotNull(compound);
        Preconditions.checkNotNull(item);

        setShortDescription(Messages.renameCSUndoMenuName$);
        setLongDescription(Messages.renameCSRedoMenuName$);

        this.compound = compound;
        this.model = item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(true);

        CompoundSetStore store = ChangeManager.getStore();
        this.updated = store.get(model.getUuid());

        store.update(model, "libman.undoable.change");
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        return new RenameCompoundSetAction(compound, updated, ! isUseLongDescription());
    }
}
