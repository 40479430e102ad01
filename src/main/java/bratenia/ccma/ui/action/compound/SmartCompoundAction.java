package bratenia.ccma.ui.action.compound;

import bratenia.ccma.model.ChangeManager;
import bratenia.ccma.model.CompoundSetStore;
import bratenia.ccma.cache.set.CompoundSet;
import bratenia.ccma.cache.set.SmartCompoundSet;
import bratenia.ccma.core.view.list.ItemListView;
import bratenia.ccma.libman.AppContext;
import bratenia.ccma.libman.Messages;
import bratenia.ccma.ui.dialog.smart.SmartCompoundDialog;
import bratenia.ccma.ui.trace.Tracer;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.Command;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Action for both creating a new smart compound set and editing an existing one
 *
 *
 */
public final class SmartCompoundAction extends BaseCommand {

    /** application context **/
    private final AppContext context;

    /** compound to edit or new compound returned by dialog **/
    private SmartCompoundSet compound;

    /** true if we should show the dialog box **/
    private final boolean showDialog;

    /** true if this compound is being created when we run **/
    private final boolean isNewSmart;

    /**
     * Creates a command to display the dialog and save a new smart compound set
     *
     * @param context
     * @return new smart compound action
     */
    public static SmartCompoundAction createNew(AppContext context) {
        // The display mode is switched when the command is built, not when it runs.
        context.getDisplayModes().select(ItemListView.SET_MODE);
        return new SmartCompoundAction(context, null, true, true, false);
    }

    /**
     * Creates a command to display the dialog and edit an existing smart compound set
     *
     * @param context
     * @param compound smart compound set to edit
     * @return smart compound action
     */
    public static SmartCompoundAction editExisting(AppContext context, CompoundSet compound) {
        // The compound must be a SmartCompoundSet, or construction fails the argument check.
        return new SmartCompoundAction(context, compound, true, false, false);
    }

    /**
     * Private constructor
     *
     * @param compound smart compound set or null
     * @param show true only when the action was fired because the user wants to see the dialog
     */
    private SmartCompoundAction(AppContext context, CompoundSet compound, boolean show, boolean isNewSC, boolean useLongDescription) {
        super(false, true, useLongDescription);

        // check args
        Preconditions.checkNotNull(context);
        // Null is allowed only for creation; the cast below depends on this check.
        Preconditions.checkArgument(compound == null || compound instanceof SmartCompoundSet);

        this.context = context;
        this.compound = (SmartCompoundSet) compound;
        this.showDialog = show;
        this.isNewSmart = isNewSC;

        setShortDescription( this.isNewSmart
                ? Messages.newSmartCSUndoMenuName$
                : Messages.editSmartCSUndoMenuName$);
        setLongDescription( this.isNewSmart
                ? Messages.newSmartCSRedoMenuName$
                : Messages.editSmartCSRedoMenuName$);
    }

    /** {@inheritDoc} **/
    @Override
    public void run() {
        super.run();
        FxThreads.assertThread(false);

        // Preparation
        SmartCompoundSet editedSC;
        Tracer tracer = this.context.getTracer();
        String reason = getClass().getName();

        try {
            // flag tracer
            if ( this.showDialog ) {
                tracer.begin(reason);
            }

            // display dialog if appropriate
            if ( this.showDialog ) {
                SmartCompoundDialog dialog = new SmartCompoundDialog(this.context, this.compound);
                dialog.display();
                // set silent if cancelled
                if (! dialog.isCancelled() ) {
                    editedSC = dialog.getResult();
                } else {
                    editedSC = null;
                    // A cancelled dialog marks the command silent, so no store change is made
                    // below.
                    setSilent(true);
                }
            } else {
                // just use existing smart compound
                editedSC = this.compound;
            }

            // Includes compound return from dialog - ignoring if action was set to
            // be silent
            if ( ! isSilent() ) {
                FxThreads.runAndWaitSafely(() -> {
                    CompoundSetStore store = ChangeManager.getStore();

                    assert (editedSC != null) ;

                    if ( this.isNewSmart ) {
                        // For a new set, the long-description flag gives the direction: false adds
                        // the set, and the inverse (flag true) removes it. The inverse of that
                        // adds it again.
                        if (! isUseLongDescription() ) {
                            store.add(editedSC, false, "libman.undoable.change");
                            // Keep the added instance so the inverse removes exactly this set.
                            this.compound = editedSC;
                        } else {
                            store.remove(editedSC, "libman.undoable.change");
                        }
                    } else {
                        // Capture the stored version before updating, so the inverse reapplies it
                        // through the no-dialog path.
                        this.compound = (SmartCompoundSet) store.get(this.compound.getUuid());
                        store.update(editedSC, "libman.undoable.change");
                    }
                    if ( this.showDialog ) {
                        // Only dialog-driven runs move the selection; undo and redo leave it
                        // alone.
                        tracer.select(editedSC);
                    }
                });
            }
        } finally {
            if ( this.showDialog ) {
                tracer.end(reason);
            }
        }
    }

    /** {@inheritDoc} **/
    @Override
    public Command getInverse() {
        // The inverse never shows the dialog. It replays the captured compound with the direction
        // flag flipped.
        return new SmartCompoundAction(context, compound, false, isNewSmart, ! isUseLongDescription());
    }
}
