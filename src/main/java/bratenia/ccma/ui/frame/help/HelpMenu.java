package bratenia.ccma.ui.frame.help;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.menu.DisablePropagatingMenu;
import bratenia.ccma.ui.control.menu.MnemonicMenuItem;
import bratenia.ccma.ui.frame.binding.BaseMenuBar;

import com.google.common.base.Preconditions;

import java.util.List;

import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

/**
 * Standard Help Menu
 */
public class HelpMenu extends BaseMenuBar {
	private final HelpHost owner;

	// Public Constructors
	public HelpMenu(final HelpHost owner) {
		super(owner);
		// Initialize members.
		this.owner = owner;
		Preconditions.checkNotNull(this.owner);
	}

	@Override
	public void initializeMenuBar() {
		super.initializeMenuBar();
		buildHelpMenu();
	}

	// Protected Methods
	protected void buildHelpMenu() {
		// Create the top level menu
		final Menu menu = new DisablePropagatingMenu(UiStrings.helpMenuBarMenuName$);

		// Add this menu to the menu bar
		getMenus().add(menu);

		// Get the help actions
		final HelpActions helpActions = this.owner.getHelpActions();

		// Populate the menu
		final List menuItems = menu.getItems();

		// Add the help action
		final MenuItem helpAction = new MnemonicMenuItem(helpActions.helpAction);
		menuItems.add(helpAction);

		// Add the extract tutorial
		final MenuItem extractTutorialMenuItem = new MnemonicMenuItem(helpActions.extractTutorialAction);
		menuItems.add(extractTutorialMenuItem);

		if (SampleFileOpener.isSampleAvailable(this.owner.getFeatureFlags())) {
			final MenuItem openSample = new MnemonicMenuItem(helpActions.openSampleAction);
			menuItems.add(openSample);
		}

		// Add separator
		final MenuItem sep1 = new SeparatorMenuItem();
		menuItems.add(sep1);

		// Add the save log action
		final MenuItem saveLog = new MnemonicMenuItem(helpActions.saveLogAction);
		menuItems.add(saveLog);

		// Add the activation action
		final MenuItem activationMenuItem = new MnemonicMenuItem(helpActions.activationAction);
		menuItems.add(activationMenuItem);

		// Add separator
		final MenuItem sep2 = new SeparatorMenuItem();
		menuItems.add(sep2);

		// Add the about action
		final MenuItem about = new MnemonicMenuItem(helpActions.aboutAction);
		menuItems.add(about);

	}
}
