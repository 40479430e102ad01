/*
 * Hands file paths, mail links and web links to the applications the desktop associates with them,
 * without blocking the caller. Each public method checks its argument and captures the active
 * application window on the calling thread. It then starts a named background thread that asks
 * java.awt.Desktop for the matching action. On any failure it shows a warning parented to that
 * captured window. Browse failures use a private dialog whose only visible button copies the link
 * to the system clipboard.
 */
package bratenia.ccma.util;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.core.ui.dialogs.Dialogs;
import bratenia.ccma.core.ui.dialogs.chooser.ChooserDialog;
import bratenia.ccma.core.ui.layout.Labels;
import bratenia.ccma.core.ui.layout.Sizes;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.fxthread.NamedThread;
import bratenia.utils.fxthread.ThreadBoundSupplier;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;

import java.awt.Desktop;
import java.net.URI;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.ButtonBase;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

public final class DesktopUtils {

    /**
     * Open the specified path with the application the desktop associates with it.
     * If that fails, the user is shown an error dialog.
     */
    public static void openPath(final Path path) {
        Preconditions.checkNotNull(path);

        // Retrieve the currently active window.
        final AppWindows window = new ThreadBoundSupplier<AppWindows>() {
            @Override
            protected AppWindows supply() {
                return AppWindows.getActiveWindow();
            }
        }.evaluate();

        NamedThread opener = new NamedThread("DesktopUtils-Open-Thread") {
            @Override
            public void run() {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                boolean success = false;
                // isDesktopSupported is tested again first so the && short-circuits before
                // desktop, which is null when unsupported, is dereferenced; success stays false
                // when either the desktop or the OPEN action is unsupported.
                if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.OPEN)) {
                    // Throwable is caught so that any failure, including unchecked errors from the
                    // platform, falls through to the user warning instead of ending the thread
                    // with only a stack trace.
                    try {
                        desktop.open(path.toFile());
                        success = true;
                    }
                    catch (Throwable t) {
                        Log.logObject("WARNING: couldn't open path: " + path);
                        Log.logThrowable(t);
                    }
                }
                if (!success) {
                    // Notify the user of the failure.
                    String message = UiStrings.printf(UiStrings.desktopUtilsFailedOpenText$, path.toString());
                    Dialogs.showMessage(window, message, UiStrings.desktopUtilsFailedOpenTitle$, Dialogs.WARNING, true);
                }
            }
        };
        opener.start();
    }

    public static void mailTo(final URI uri) {
        Preconditions.checkNotNull(uri);

        // Extract the possible mail address.
        Pattern p = Pattern.compile("^mailto:(\\S+@\\S+?)(\\?.*|$)");
        // The whole string must start with mailto:, and the address is a non-blank run containing
        // @ that ends at the first ? (which begins optional query parameters) or at the end. A URI
        // that does not fit leaves address null, and the check below throws before any thread
        // starts.
        Matcher m = p.matcher(uri.toString());
        final String address = m.matches() ? m.group(1) : null;
        Preconditions.checkNotNull(address);

        // Retrieve the currently active window.
        final AppWindows window = new ThreadBoundSupplier<AppWindows>() {
            @Override
            protected AppWindows supply() {
                return AppWindows.getActiveWindow();
            }
        }.evaluate();

        NamedThread mailer = new NamedThread("DesktopUtils-Mail-Thread") {
            @Override
            public void run() {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                boolean success = false;
                if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.MAIL)) {
                    try {
                        desktop.mail(uri);
                        success = true;
                    }
                    catch (Throwable t) {
                        Log.logObject("WARNING: couldn't invoke mailto url: " + uri);
                        Log.logThrowable(t);
                    }
                }
                if (!success) {
                    // Notify the user of the failure.
                    String message = UiStrings.printf(UiStrings.desktopUtilsFailedMailText$, address);
                    Dialogs.showMessage(window, message, UiStrings.desktopUtilsFailedMailTitle$, Dialogs.WARNING, true);
                }
            }
        };
        mailer.start();
    }

    public static void browse(final URI uri) {
        Preconditions.checkNotNull(uri);

        // Retrieve the currently active window.
        final Window window = new ThreadBoundSupplier<Window>() {
            @Override
            protected Window supply() {
                return AppWindows.getActiveWindow();
            }
        }.evaluate();

        NamedThread browser = new NamedThread("DesktopUtils-Browse-Thread") {
            @Override
            public void run() {
                Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
                boolean success = false;
                if (Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE)) {
                    try {
                        desktop.browse(uri);
                        success = true;
                    }
                    catch (Throwable t) {
                        Log.logObject("WARNING: couldn't browse to url: " + uri);
                        Log.logThrowable(t);
                    }
                }
                if (!success) {
                    // Notify the user of the failure and let them copy the url to browse to manually.
                    BrowseFailureDialog dialog = new BrowseFailureDialog(window, uri.toString());
                    dialog.display();
                }
            }
        };
        browser.start();
    }

    /**
     * Warning dialog whose OK button is relabelled as a copy button carrying the link, while the
     * cancel button is hidden, leaving copy as the visible way to dismiss it.
     */
    private static class BrowseFailureDialog extends ChooserDialog {
        public BrowseFailureDialog(Window parent, String uri) {
            super(parent, UiStrings.desktopUtilsFailedBrowseTitle$, Dialogs.WARNING, false, true);
            // The button setup goes through FxThreads.runAndWaitSafely because this constructor is
            // called from the background browse thread rather than from a JavaFX thread.
            FxThreads.runAndWaitSafely(() -> {
                ButtonBase copy = getOkButton();
                copy.setText(UiStrings.desktopUtilsFailedBrowseCopyButton$);
                copy.setUserData(uri);
            });
        }

        @Override
        protected void onButtonPressed(ButtonBase b) {
            // Only a button holding user data copies anything; a button without user data skips
            // the copy, and super still handles the press in both cases, after the copy.
            String uri = (String) b.getUserData();
            if (uri != null) {
                ClipboardContent content = new ClipboardContent();
                content.putString(uri);
                Clipboard clipboard = Clipboard.getSystemClipboard();
                clipboard.setContent(content);
            }
            super.onButtonPressed(b);
        }

        @Override
        protected Region createContent() {
            BorderPane pane = new BorderPane();

            String template = UiStrings.desktopUtilsFailedBrowseText$;
            // The copy button's label is substituted into the template so the message names the
            // exact button the user sees.
            String text = UiStrings.printf(template, UiStrings.desktopUtilsFailedBrowseCopyButton$);

            TextFlow flow = Labels.createTextFlow(text);
            flow.setPrefWidth(Sizes.em(36.0));
            pane.setCenter(flow);

            // Hide the close button.
            ButtonBase close = getCancelButton();
            close.setVisible(false);

            return pane;
        }
    }
}
