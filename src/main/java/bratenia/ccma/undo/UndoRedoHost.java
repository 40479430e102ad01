package bratenia.ccma.undo;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.FeatureFlags;

/**
 * CommandHost that provides undo and redo actions.
 */
public abstract class UndoRedoHost extends CommandHost {

    /**
     * Initialise this instance.
     * @param flags the feature flags.
     */
    public UndoRedoHost(FeatureFlags flags) {
        // The flags go unchanged to CommandHost. This class adds only the abstract getActions
        // contract.
        super(flags);
    }
        /**
         * All the undo/redo bindings.
         * @return the undo and redo actions
         */
    public abstract UndoRedoActions getActions();
}
