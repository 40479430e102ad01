/*
 * Removes a compound set from the ChangeManager store after the user confirms, and puts it back
 * with add when undone. run works off the FX thread inside a tracer begin/end pair keyed by the
 * class name, showing the dialog there and passing only the store change to the FX thread.
 * getInverse flips useLongDescription, which picks remove or add, and drops the confirmation.
 */
package bratenia.ccma.ui.action.compound;

import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.d.dialog.RemovalDialog;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.model.ChangeManager;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Removes one of the user's compound sets once the user confirms it; undone by adding the set again.
 */
public final class RemoveCompoundSetAction extends BaseCommand {

    private final AppContext context;
    private final CompoundSet compound;
    /**
     * Only the public constructor sets this; inverses pass false, so undo and redo never show the
     * dialog.
     */
    private final boolean confirm;

    /**
     * @param context application context
     * @param compound the set to remove; one of the user's
     */
    public RemoveCompoundSetAction(AppContext context, CompoundSet compound) {
        this(context, compound, true, false);
    }

    /**
     * useLongDescription also picks the direction: false removes, true adds back, so remove, undo
     * and redo alternate as each inverse flips it.
     */
    private RemoveCompoundSetAction(AppContext context, CompoundSet compound, boolean confirm, boolean useLongDescription) {
        super(false, true, useLongDescription);
        Preconditions.checkNotNull(context);
        Preconditions.checkArgument(compound != null && compound.isPreferred());

        setShortDescription(Messages.removeCSUndoMenuName$);
        setLongDescription(Messages.removeCSRedoMenuName$);

        this.context = context;
        this.compound = compound;
        this.confirm = confirm;
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        super.run();
        // Asserts the caller is off the FX thread; the store change below is handed to it through
        // runAndWaitSafely.
        FxThreads.assertThread(false);

        String reason = getClass().getName();
        context.getTracer().begin(reason);
        try {
            if (confirm) {
                RemovalDialog dialog = RemovalDialog.show(context.getWindow(),
                        Messages.printf(Messages.removeCSDialogText$, compound.getName()),
                        Messages.removeCSDialogTitle$);
                // A declined dialog makes the command silent, which skips the store change.
                setSilent(!dialog.isConfirmed());
            }
            if (!isSilent()) {
                FxThreads.runAndWaitSafely(() -> {
                    if (!isUseLongDescription()) {
                        ChangeManager.getStore().remove(compound, "libman.undoable.change");
                    } else {
                        ChangeManager.getStore().add(compound, true, "libman.undoable.change");
                    }
                });
            }
        } finally {
            // Ended in finally so the tracer scope closes even if the dialog or the store change
            // throws.
            context.getTracer().end(reason);
        }
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        return new RemoveCompoundSetAction(context, compound, false, !isUseLongDescription());
    }
}
