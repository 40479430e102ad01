package bratenia.ccma.dialogs;

import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.ccma.ui.frame.help.ErrorReporter;
import bratenia.ccma.app.binding.CommandHost;
import bratenia.ccma.application.BuildInfo;
import bratenia.ccma.application.JavaFX;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import javafx.scene.image.Image;

/**
 * Generic dialogs errors.
 */
public class ErrorDialogs {

    static {
        if (!JavaFX.isInitialized()) {
            JavaFX.initialize();
        }
    }

    /**
     * Displays a default unknown error message associated with the given window.
     * 
     * The user may choose to report the error.
     * 
     * @param window window associated with error (if known)
     */
    public static void showError(AppWindows window) {
        showErrorDialog(window);
    }

    /**
     * Displays a default unknown error message associated with the given host.
     * 
     * The user may choose to report the error.
     * 
     * @param host host associated with error (if known)
     */
    public static void showError(CommandHost host) {
        showErrorDialog(host);
    }

    /**
     * Displays a default unknown error message.
     * 
     * The user may choose to report the error.
     */
    public static void showError() {
        showErrorDialog(null);
    }

    /**
     * Displays an error message associated with the given window.
     * 
     * @param window window associated with error (if known)
     * @param msg error message to display
     * @param title optional title of error message
     * @param report true if option to report error should be presented
     */
    public static void showError(AppWindows window, String msg, String title, boolean report) {
        showErrorDialogText(window, msg, title, report);
    }

    /**
     * Displays an error message associated with the given host.
     * 
     * @param host host associated with error (if known)
     * @param msg error message to display
     * @param title optional title of error message
     * @param report true if option to report error should be presented
     */
    public static void showError(CommandHost host, String msg, String title, boolean report) {
        showErrorDialogText(host, msg, title, report);
    }

    /**
     * Displays an error message.
     * 
     * @param msg error message to display
     * @param title optional title of error message
     * @param report true if option to report error should be presented
     */
    public static void showError(String msg, String title, boolean report) {
        showErrorDialogText(null, msg, title, report);
    }

    /*
     * Displays a default unknown error message associated with given object.
     */
    private static void showErrorDialog(Object o) {
        showErrorDialogText(o, UiStrings.commonErrUnknownErrText$,
                            UiStrings.commonErrUnknownErrTitle$, true);
    }

    /*
     * Displays specified error message.
     */
    private static void showErrorDialogText(Object o, String msg, String title, boolean report) {
        if (title == null) {
            title = "";
        } else {
            title = title.trim();
        }
        if (msg == null) {
            msg = "";
        }
        String res =
            UiStrings.printf(UiStrings.commonErrUnexpectedErrorText$, msg, BuildInfo.getVersion(),
                             BuildInfo.getVersion());
        res = res.trim();

        int clickIdx = 0;
        if (FxThreads.isFxThread()) {
            Log.logObject("ERROR HANDLING ERROR!! : this method should NEVER be called on the GraphicsThread!");
            Log.logStackTrace();
        } else {
            Image icon =
                report ? Dialogs.ERROR : Dialogs.WARNING;
            String reportBtnTxt = UiStrings.commonErrUnknownErrSaveLogButtonText$;
            String dontReportBtnTxt = UiStrings.commonErrUnknownErrCancelButtonText$;

            AppWindows window = resolveOwner(o);
            Object clicked =
                Dialogs.showOptions(window, res, title, icon, false, reportBtnTxt, dontReportBtnTxt);
            if (clicked == reportBtnTxt) {
                clickIdx = 1;
            }
        }

        // If we'll be reporting, do that here on the background thread.
        if (clickIdx > 0) {
            FxThreads.assertThread(false);

            ErrorReporter reporter;
            if (o instanceof AppWindows) {
                reporter = new ErrorReporter((AppWindows) o);
            } else if (o instanceof CommandHost) {
                reporter = new ErrorReporter((CommandHost) o);
            } else {
                reporter = new ErrorReporter();
            }

            reporter.run();
        }
    }

    // Finds the window associated with the given owner, if any.
    private static AppWindows resolveOwner(Object o) {
        AppWindows window = null;
        if (o != null) {
            if (o instanceof CommandHost) {
                window = ((CommandHost) o).getWindow();
            } else if (o instanceof AppWindows) {
                window = (AppWindows) o;
            }
        }
        return window;
    }
}
