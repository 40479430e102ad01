/*
 * A dialog whose text field starts with the documents folder and whose Browse button opens the
 * platform directory chooser to fill that field. When any button is pressed, the result becomes
 * the field's trimmed text as an absolute path, or null on cancel or when the platform rejects the
 * text as a path.
 */
package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.control.MnemonicButton;
import bratenia.ccma.util.BrandArtwork;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

/**
 * Asks for the folder that the tutorial is extracted into, the user's documents folder at first. The result is the
 * chosen folder, or null if the user cancels.
 */
public class TutorialDirectoryChooser extends ChooserDialog<Path> {
	private TextField folderField;

	public TutorialDirectoryChooser(final Window owner) {
		super(owner, UiStrings.tutorialDirectoryChooserTitle$,
				BrandArtwork.load("/graphics/icons/common/24x24/extract.tutorial.png"),
				true, true);
	}

	@Override
	protected Region createContent() {
		folderField = new TextField(AppPaths.documentDir().toString());
		folderField.setPrefColumnCount(30);
		HBox.setHgrow(folderField, Priority.ALWAYS);
		// The binding keeps OK disabled while the field is empty, so the text cannot be empty when
		// OK is pressed.
		getOkButton().disableProperty().bind(folderField.textProperty().isEmpty());

		final MnemonicButton browse = new MnemonicButton(UiStrings.tutorialDirectoryChooserBrowseButtonText$);
		browse.setOnAction(event -> {
			final DirectoryChooser chooser = new DirectoryChooser();
			chooser.setTitle(UiStrings.tutorialDirectoryChooserTitle$);
			// The chooser opens at the typed folder only if it exists as a directory; otherwise it
			// opens at its own default.
			final File current = new File(folderField.getText().trim());
			if (current.isDirectory()) {
				chooser.setInitialDirectory(current);
			}
			final File chosen = chooser.showDialog(getWindow());
			// Null means the user closed the chooser without choosing, so the typed text stays.
			if (chosen != null) {
				folderField.setText(chosen.getPath());
			}
		});

		return new VBox(Sizes.em(0.5), new Label(UiStrings.tutorialDirectoryChooserText$),
				new HBox(Sizes.em(0.5), folderField, browse));
	}

	@Override
	protected void onButtonPressed(final ButtonBase button) {
		// The parent handles the press first; isCancelled is read only after that.
		super.onButtonPressed(button);
		Path folder = null;
		try {
			// A relative entry resolves against the working directory, so "tutorial" becomes that
			// directory followed by "tutorial".
			folder = isCancelled() ? null : Paths.get(folderField.getText().trim()).toAbsolutePath();
		} catch (InvalidPathException e) {
			// a folder name the platform forbids extracts nothing, as a cancel does
		}
		// A result is set on every button press, null for a cancel or an invalid path.
		setResult(folder);
	}
}
