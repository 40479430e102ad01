/*
 * Builds the About text from the product name, the owner's feature-flag display name, the full
 * version and the support contacts, then shows it with the brand icon over the owner's parent
 * window. Runs off the FX thread.
 */
package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.util.BrandArtwork;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/**
 * Shows the About dialog of a module: the product, its full version and how to reach support.
 */
public class ShowAboutDialogTask extends BaseCommand {
	private final HelpHost owner;

	public ShowAboutDialogTask(final HelpHost owner) {
		super(false, false);
		Preconditions.checkNotNull(owner);
		this.owner = owner;
	}

	@Override
	public void run() {
		super.run();
		// Passing false asserts that this runs off the FX thread.
		FxThreads.assertThread(false);
		// The arguments fill the template's placeholders in this order: product, display name,
		// version, email, phone.
		final String text = UiStrings.printf(UiStrings.showAboutDialogText$,
				BuildInfo.productName(),
				this.owner.getFeatureFlags().getDisplayName(),
				BuildInfo.getVersion(true),
				BuildInfo.supportEmail(),
				BuildInfo.supportPhone());
		Dialogs.showMessage(this.owner.getParentWindow(), text,
				UiStrings.printf(UiStrings.showAboutDialogActionName$, BuildInfo.productName()),
				BrandArtwork.DEFAULT_ICON, false);
	}
}
