package bratenia.ccma.ui.frame.help;

import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.AppPaths;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.common.ui.files.FileChooser2;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.ObjectUtils;
import bratenia.utils.command.BaseCommand;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.log.LogBuffer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.stage.Window;

/**
 * Saves the application log, everything the suite has written to its output, to a file the user chooses, so that
 * the user can send it to support with a problem report. Must be run off the FX thread.
 */
public class ErrorReporter extends BaseCommand {

	/** The most recent characters of the application log that are kept. */
	private static final int LOG_CAPACITY = 4 * 1024 * 1024;

	/** The application log, recorded from the start of recording on. */
	private static final LogBuffer APPLICATION_LOG = new LogBuffer(LOG_CAPACITY);

	private static boolean recording;

	static {
		startRecording();
	}

	private final AppWindows window;
	private final CommandHost host;

	/** Creates a reporter whose dialogs belong to no window. */
	public ErrorReporter() {
		this(null, null);
	}

	/**
	 * @param window the window the reporter's dialogs belong to.
	 */
	public ErrorReporter(AppWindows window) {
		this(window, null);
	}

	/**
	 * @param host the module whose window the reporter's dialogs belong to.
	 */
	public ErrorReporter(CommandHost host) {
		this(null, host);
	}

	private ErrorReporter(AppWindows window, CommandHost host) {
		super(false, false);
		this.window = window;
		this.host = host;
	}

	/**
	 * Starts recording the application log, at the latest when the first reporter is made. Called at start-up, so
	 * that a report holds the whole log.
	 */
	public static synchronized void startRecording() {
		if (!recording) {
			Log.addRecorder(APPLICATION_LOG);
			recording = true;
		}
	}

	/**
	 * Asks for a file, saves the application log to it and tells the user where it is.
	 */
	@Override
	public void run() {
		super.run();
		FxThreads.assertThread(false);
		Window owner = (host != null) ? host.getWindow() : window;
		Path target = chooseFile(owner);
		if (target == null) {
			setSilent(true);
			return;
		}
		try {
			Files.write(target, report().getBytes(StandardCharsets.UTF_8));
			Log.logObject("Saved the application log to " + target);
			Dialogs.showMessage(owner,
					UiStrings.printf(UiStrings.errorReporterSavedDialogText$, target, BuildInfo.supportEmail()),
					UiStrings.errorReporterSavedDialogTitle$, true);
		} catch (IOException e) {
			Log.logWithThrowable("ERROR: could not save the application log to " + target, e);
			Dialogs.showMessage(owner,
					UiStrings.printf(UiStrings.errorReporterFailedDialogText$, target, e.getMessage()),
					UiStrings.errorReporterFailedDialogTitle$, Dialogs.ERROR, true);
		}
	}

	/** @return the text saved: the product, the system, then the application log. */
	static String report() {
		String nl = System.lineSeparator();
		return BuildInfo.productName() + " " + BuildInfo.getVersion(true) + nl
				+ "Saved: " + new Date() + nl
				+ ObjectUtils.getSystemInfo().replace("\n", nl) + nl
				+ nl
				+ APPLICATION_LOG.snapshot();
	}

	private static Path chooseFile(Window owner) {
		String name = BuildInfo.productName().replace(' ', '-') + "-log-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".txt";
		FileChooser2 chooser = new FileChooser2(owner, name);
		chooser.setTitle(UiStrings.errorReporterFileChooserTitle$);
		chooser.getExtensionFilters().add(FileChooser2.createFilter("Text", ".txt"));
		if (Files.isDirectory(AppPaths.documentDir())) {
			chooser.setInitialPath(AppPaths.documentDir());
		}
		return chooser.showSaveDialog(owner);
	}
}
