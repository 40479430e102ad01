package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.undo.UndoRedoActions;
import bratenia.ccma.undo.UndoRedoHost;

/**
 * Common base for objects that host a HelpActions instance
 */
public abstract class HelpHost extends UndoRedoHost {

	public HelpHost(final FeatureFlags featureFlags) {
		super(featureFlags);
	}

	public abstract HelpActions getHelpActions();

	@Override
	public UndoRedoActions getActions() {
		return getHelpActions();
	}
}
