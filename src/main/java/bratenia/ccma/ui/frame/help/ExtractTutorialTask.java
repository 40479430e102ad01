package bratenia.ccma.ui.frame.help;

import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.delaydialog.DelayDialog;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.app.binding.ParentWindow;
import bratenia.ccma.util.DesktopUtils;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the tutorial zip file into a directory chosen by the user and opens the extracted folder.
 */
public class ExtractTutorialTask extends BaseCommand {
	// Private Members
	private final CommandHost context;

	// Constructor
	public ExtractTutorialTask(final CommandHost context) {
		super(false, false);
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		if (context != null) {
			context.getTracker().addToken(getClass().getSimpleName());
		}
		// Starts as a no-op dialog so the finally block can always close it, even when the user
		// cancels or the chooser throws.
		DelayDialog dialog = DelayDialog.NO_OP;
		try {
			// get the parentWindow
			final ParentWindow parentWindow = (context == null)
					? null
					: context.getParentWindow();

			// choose a root directory
			final TutorialDirectoryChooser dirChooser = new TutorialDirectoryChooser(parentWindow);
			final Path tutorialDestinationPath = dirChooser.display()
					.getResult();
			// proceed only if the user chose a location
			if (tutorialDestinationPath != null) {
				if (parentWindow == null) {
					dialog = DelayDialog.create(UiStrings.extractTutorialDelayDialogMsg$);
				}
				else {
					dialog = DelayDialog.create(UiStrings.extractTutorialDelayDialogMsg$, parentWindow);
				}

				// unzip the file
				final Path selectedRootDir = extractZip(tutorialDestinationPath);

				if (selectedRootDir == null) {
					// something went wrong during extraction
					dialog.close();
					Dialogs.showMessage(
							parentWindow,
							UiStrings.printf(
									UiStrings.extractTutorialErrorDialogMsg$,
									BuildInfo.productName(),
									BuildInfo.getVersion()),
							UiStrings.extractTutorialErrorDialogTitle$,
							Dialogs.ERROR,
							false);
				}
				else {
					dialog.close();
					DesktopUtils.openPath(selectedRootDir);
				}
			}
		}
		finally {
			// Closes the dialog again even after a branch above has closed it, so close must
			// tolerate repeated calls.
			dialog.close();
			if (context != null) {
				context.getTracker().removeToken(getClass().getSimpleName());
			}
		}
	}

	private Path extractZip(final Path rootDir) {
		Preconditions.checkNotNull(rootDir);
		final Path zipFileToExtract = AppPaths.getTutorialZipPath();
		boolean success = true;
		Path selectedRootDir = null;
		BufferedOutputStream bos = null;
		try (final InputStream is = Files.newInputStream(zipFileToExtract)) {
			try (final ZipInputStream zis = new ZipInputStream(is)) {
				Files.createDirectories(rootDir);
				ZipEntry entry;
				while ((entry = zis.getNextEntry()) != null) {
					// get the expected file path
					final Path expectedFilePath = rootDir.resolve(entry.getName());

					// is this a directory or a file?
					if (entry.isDirectory()) {
						// this is a directory
						if (selectedRootDir == null) {
							// The first directory entry is taken as the folder to open. If the zip
							// holds no directory entries, this stays null and run reports an error
							// even though the files were written.
							selectedRootDir = expectedFilePath;
						}
						else {
							// a further directory directly under the root means more than one root directory
							final Path parentOfCurrentDir = expectedFilePath.getParent();
							if (parentOfCurrentDir.equals(rootDir)) {
								// This RuntimeException is not caught below as an IOException, so
								// it leaves run; run's finally still closes the dialog and removes
								// the token.
								throw new RuntimeException("ERROR: tutorial zipfile has more than one root directory!");
							}
						}
						// create the directory if it doesn't exist
						if (!Files.exists(expectedFilePath)) {
							// Only the last level is created here, so each parent must already
							// exist from an earlier entry or from the root.
							Files.createDirectory(expectedFilePath);
						}
					}
					else {
						// this is a file: copy it
						bos = new BufferedOutputStream(Files.newOutputStream(expectedFilePath));
						FileUtils.copy(zis, bos, 2048);
						bos.close();
						// Cleared so that the finally block only closes a stream left open by a
						// failed copy.
						bos = null;
					}
				}
			}
		}
		catch (final IOException e) {
			Log.logWithThrowable("Error encountered unzipping tutorial files!", e);
			success = false;
		}
		finally {
			try {
				if (bos != null) {
					bos.close();
				}
			}
			catch (final IOException closeException) {
				Log.logWithThrowable("Error closing zip resources.", closeException);
				success = false;
			}
		}
		// Any I/O or close failure yields null, even when a root directory was already found.
		final Path result = success
				? selectedRootDir
				: null;
		return result;
	}

}
