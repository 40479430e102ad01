package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.FeatureFlags;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.undo.UndoRedoActions;
import bratenia.ccma.undo.UndoRedoHost;

import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;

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

	/**
	 * Shows the module's content below its menu bar, with the Edit menu (Undo and Redo) and the Help menu.
	 *
	 * @param content the module's content.
	 */
	@Override
	protected void setContent(Parent content) {
		HelpMenu menuBar = new HelpMenu(this);
		menuBar.initializeMenuBar();
		getActions().initialize();
		BorderPane root = new BorderPane(content, menuBar, null, null, null);
		// A module whose content is still empty keeps a usable window.
		root.setMinSize(Sizes.em(40.0), Sizes.em(25.0));
		super.setContent(root);
	}
}
