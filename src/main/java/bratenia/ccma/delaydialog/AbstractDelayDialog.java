/*
 * Base for delay dialogs that show a DelayDialogPane. It owns the pane and passes message and
 * progress-mode changes to it through FxThreads.runAndWaitSafely, while subclasses implement
 * build.
 */
package bratenia.ccma.delaydialog;

import bratenia.utils.StringUtils2;
import bratenia.utils.fxthread.FxThreads;

import com.google.common.base.Preconditions;

/** Encapsulates rudimentary access point. */
@SuppressWarnings("restriction")
abstract class AbstractDelayDialog extends DelayDialog {
    private final DelayDialogPane pane;

    public AbstractDelayDialog (String message, ButtonKind buttonKind, boolean isDeterminate, Object icon) {
        super(buttonKind, isDeterminate, icon);
        // The pane is created after super because it reads the icon, cancel mode and determinate
        // flag when it lays out. setMessage then writes to the pane and rejects a blank message
        // with IllegalArgumentException.
        pane = new DelayDialogPane(this);
        setMessage(message);
    }

    protected abstract void build ();

    protected final DelayDialogPane getPane () {
        return pane;
    }

    @Override
    protected void updateProgress (boolean isDeterminate) {
        FxThreads.runAndWaitSafely(() -> pane.updateProgress(isDeterminate));
    }

    @Override
    public void setMessage (String message) {
        Preconditions.checkArgument(!StringUtils2.isBlank(message));
        FxThreads.runAndWaitSafely(() -> pane.setMessage(message));
    }
}
