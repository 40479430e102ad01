/*
 * Provides the undo and redo menu or toolbar items for an UndoRedoHost and keeps their enabled
 * state and labels in line with the host's undo history. When update runs, each item is enabled
 * only if user input is enabled and the history has an entry in that direction, and each label
 * shows the description of the next command. Activating an item sends an UndoRedoCommand through
 * the host's execute method rather than changing the history directly.
 */
package bratenia.ccma.undo;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.app.commands.binding.CommandBinding;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.utils.StringUtils2;
import bratenia.utils.command.UndoHistory;

import com.google.common.base.Preconditions;

import javafx.event.ActionEvent;

/**
 * Undo and redo actions of an {@link UndoRedoHost}.
 */
public class UndoRedoActions extends CommandBinding {

    /**
     * The host whose invoker history, input control and execute method these actions use.
     */
    private UndoRedoHost host = null;

    /**
     * Built once per instance; the lambdas forward the event to onUndo and onRedo.
     */
    public final ItemConfigurer undoAction = ItemConfigurerBuilder.create()
        .name(UiStrings.undoRedoUndoActionName$)
        .icon("/graphics/icons/common/24x24/undo.png")
        .hotKey(UiStrings.undoRedoUndoActionHotKey$)
        .onAction(event -> onUndo(event))
        .build();

    public final ItemConfigurer redoAction = ItemConfigurerBuilder.create()
        .name(UiStrings.undoRedoRedoActionName$)
        .icon("/graphics/icons/common/24x24/redo.png")
        .hotKey(UiStrings.undoRedoRedoActionHotKey$)
        .onAction(event -> onRedo(event))
        .build();


    /**
     * Initialise this instance.
     * @param host bound to this object
     */
    public UndoRedoActions(UndoRedoHost host) {
        // The host is handed to the superclass before it is checked for null here.
        super(host);
        this.host = host;
        Preconditions.checkNotNull(this.host);
    }

    @Override
    protected void update() {
        super.update();
        // While user input is disabled, both actions stay disabled even if the history has
        // entries.
        boolean enable = this.host.getUserInputControl().isUserInputEnabled();
        UndoHistory history = this.host.getInvoker().getUndoHistory();
        // An action is enabled only when the history has something in its direction.
        this.undoAction.setEnabled(enable && history.peekUndo() != null);
        this.redoAction.setEnabled(enable && history.peekRedo() != null);
        this.setActionLabels(history);
    }

    private void setActionLabels(final UndoHistory history) {
        String undoDescription = (history != null && history.peekUndo() != null)
                ? history.peekUndo().getDescription() : null;
        // With no entry or a blank description, the label falls back to the plain action name;
        // e.g. a top undo entry described as "Delete row" labels the undo item "Delete row".
        if (StringUtils2.isBlank(undoDescription)) {
            undoDescription = UiStrings.undoRedoUndoActionName$;
        }
        this.undoAction.setText(undoDescription);

        String redoDescription = (history != null && history.peekRedo() != null)
                ? history.peekRedo().getDescription() : null;
        if (StringUtils2.isBlank(redoDescription)) {
            redoDescription = UiStrings.undoRedoRedoActionName$;
        }
        this.redoAction.setText(redoDescription);
    }

    private void onRedo(ActionEvent event) {
        // The false flag asks the command for a redo.
        this.host.execute(new UndoRedoCommand(this.host, false));
    }

    private void onUndo(ActionEvent event) {
        // The true flag asks the command for an undo; running it through the host's execute method
        // applies it the same way as other commands.
        this.host.execute(new UndoRedoCommand(this.host, true));
    }
}
