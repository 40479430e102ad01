/*
 * Wraps one undo or redo step as a command: the constructor begins a history guard on the matching
 * action's control, and run asks the host's invoker to undo or redo, then ends that guard.
 */
package bratenia.ccma.undo;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.ui.actions.HistoryGuard;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.command.CommandInvoker;

/**
 * A command that undoes or redoes the last action.
 */
public class UndoRedoCommand extends BaseCommand {
    /**
     * Supplies both the command invoker and the action controls whose guard is begun and ended.
     */
    private final UndoRedoHost host;

    /**
     * Initializes this instance.
     * @param host commandHost
     * @param isUndo are we doing undo or redo.
     */
    public UndoRedoCommand(UndoRedoHost host, boolean isUndo) {
        super(false, false);
        if (host == null) {
            throw new IllegalArgumentException();
        }
        this.host = host;

        // The long-description flag doubles as the undo/redo selector: true means undo, and every
        // later branch reads it back instead of keeping isUndo.
        this.setUseLongDescription(isUndo);
        this.setShortDescription(UiStrings.undoRedoUndoActionName$);
        this.setLongDescription(UiStrings.undoRedoRedoActionName$);

        if (this.isUseLongDescription()) {
            HistoryGuard.begin(host.getActions().undoAction.getControl());
        } else {
            HistoryGuard.begin(host.getActions().redoAction.getControl());
        }
    }

    /**
     * Runs this command.
     * @see Runnable#run()
     */
    @Override
    public void run() {
        try {
            super.run();
            final CommandInvoker invoker = this.host.getInvoker();

            if (this.isUseLongDescription()) {
                invoker.undo();
            } else {
                invoker.redo();
            }
        } finally {
            if (this.isUseLongDescription()) {
                HistoryGuard.end(host.getActions().undoAction.getControl());
            } else {
                HistoryGuard.end(host.getActions().redoAction.getControl());
            }
        }
    }
}
