/*
 * Builds the Help menu's six item configurers and keeps them enabled or disabled together. The
 * constructor gives each item a name, an icon and a click handler, and the help item also gets a
 * hot key. Each handler builds a new task or command when clicked and passes it to the owner's
 * execute method. update() enables all six items while the owner's tracker is inactive and
 * disables all of them while it is active.
 */
package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.ActivationStrings;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.actions.tasks.HelpAction;
import bratenia.ccma.application.activation.ActivationTask;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.fx.util.config.ItemConfigurer;
import bratenia.ccma.ui.fx.util.config.ItemConfigurerBuilder;
import bratenia.ccma.undo.UndoRedoActions;
import bratenia.ccma.util.NlsMessages;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Common actions for the Help Menu
 */
public class HelpActions extends UndoRedoActions {
	/**
	 * Kept so the click handlers and update() can reach the host; it is assigned in the
	 * constructor before any handler is built.
	 */
	private HelpHost owner = null;

	// Public Members
	public final ItemConfigurer helpAction;
	public final ItemConfigurer extractTutorialAction;
	public final ItemConfigurer openSampleAction;
	public final ItemConfigurer saveLogAction;
	public final ItemConfigurer activationAction;
	public final ItemConfigurer aboutAction;

	// Constructor
	public HelpActions(final HelpHost owner) {
		// The same host is passed to the undo/redo base class, so the base class and these items
		// share one owner.
		super(owner);
		// Initialize Members
		this.owner = owner;

		// Set the accelerator and image for the help action
		this.helpAction = ItemConfigurerBuilder.create()
				.name(ActivationStrings.helpCommandHelpActionName$)
				.icon("/graphics/icons/common/24x24/help.png")
				.hotKey(ActivationStrings.helpCommandHelpActionHotKey$)
				.onAction((EventHandler<ActionEvent>) event -> this.owner.execute(new HelpAction(this.owner.getFeatureFlags())))
				.build();

		// Set the image for the Tutorial files extract
		this.extractTutorialAction = ItemConfigurerBuilder.create()
				.name(UiStrings.extractTutorialActionName$)
				.icon("/graphics/icons/common/24x24/extract.tutorial.png")
				.onAction((EventHandler<ActionEvent>) event -> this.owner.execute(new ExtractTutorialTask(this.owner)))
				.build();

		// No hot key is set here. SampleFileOpener's constructor throws IllegalArgumentException
		// when the host's feature flags have no sample, so a click with unsupported flags fails in
		// the handler.
		this.openSampleAction = ItemConfigurerBuilder.create()
				.name(UiStrings.openSampleFileActionName$)
				.icon("/graphics/icons/common/24x24/open.sample.png")
				.onAction((EventHandler<ActionEvent>) event -> this.owner.execute(new SampleFileOpener(this.owner)))
				.build();

		// Set the image for the save log action
		this.saveLogAction = ItemConfigurerBuilder.create()
				.name(UiStrings.saveApplicationLogActionName$)
				.icon("/graphics/icons/common/24x24/save.log.png")
				.onAction((EventHandler<ActionEvent>) event -> this.owner.execute(new ErrorReporter(this.owner)))
				.build();

		// Set the image for the Activation action
		this.activationAction = ItemConfigurerBuilder.create()
				.name(ActivationStrings.activationShowDialogActionName$)
				.icon("/graphics/icons/common/24x24/license.file.png")
				.onAction((EventHandler<ActionEvent>) event -> this.owner.execute(ActivationTask.create(this.owner)))
				.build();

		// Set the image for the About action
		this.aboutAction = ItemConfigurerBuilder.create()
				.name(NlsMessages.printf(UiStrings.showAboutDialogActionName$, BuildInfo.productName()))
				.icon("/graphics/icons/nmrSuite/24x24/nmr.suite.png")
				.onAction((EventHandler<ActionEvent>) event -> this.owner.execute(new ShowAboutDialogTask(this.owner)))
				.build();

	}

	/**
	 * Only delegates to the base class; the help items need no extra setup.
	 */
	@Override
	public void initialize() {
		super.initialize();
	}

	/**
	 * The base class updates its own state first, then the help items are switched.
	 */
	@Override
	protected void update() {
		super.update();
		// Tracker active gives false, so all six items are disabled; tracker inactive gives true,
		// so all six are enabled.
		final boolean contextSwitchingEnabled = !this.owner.getTracker().isActive();

		// Enable each action only while context switching is enabled
		helpAction.setEnabled(contextSwitchingEnabled);
		extractTutorialAction.setEnabled(contextSwitchingEnabled);
		openSampleAction.setEnabled(contextSwitchingEnabled);
		saveLogAction.setEnabled(contextSwitchingEnabled);
		activationAction.setEnabled(contextSwitchingEnabled);
		aboutAction.setEnabled(contextSwitchingEnabled);
	}
}
