/*
 * Defines a progress-and-cancel dialog driven from worker code. create returns a StageDelayDialog
 * in its own window, or an EmbeddedDelayDialog when given an AppWindows host. The caller feeds
 * progress through getProgress, checks getCancelAction and finally calls close. The base class
 * holds the state all variants share: the Probability, the cancel Flag, the resolved icon and the
 * creation time. Subclasses supply setMessage, updateProgress and onClose, and close keeps each
 * dialog up until one second after construction before calling onClose.
 */
package bratenia.ccma.delaydialog;

import bratenia.ccma.dialogs.UiStrings;
import bratenia.ccma.util.BrandArtwork;
import bratenia.ccma.ui.fx.control.stage.AppWindows;
import bratenia.utils.fxthread.FxSleeper;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;

import com.google.common.base.Preconditions;

import javafx.scene.image.Image;

/** Progress and cancel UI for potentially lengthy activities. */
public abstract class DelayDialog implements AutoCloseable {
    /** Signifies the cancel button mode for delay dialogs. */
    public static enum ButtonKind {
        /**
         * NONE has an empty label, and DelayDialogPane hides the button and drops its bottom
         * margin for this kind.
         */
        NONE    (""),
        CANCEL  (UiStrings.delayDialogCancelButtonText$),
        STOP    (UiStrings.delayDialogStopButtonText$);

        private final String label;

        private ButtonKind (final String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }
    }

    /** A {@code DelayDialog} instance that does nothing. */
    public static final DelayDialog NO_OP;

    public static DelayDialog create (String message) {
        return create(message, ButtonKind.NONE, false);
    }

    public static DelayDialog create (String message, ButtonKind buttonKind, boolean isDeterminate) {
        return create(message, buttonKind, isDeterminate, null);
    }

    public static DelayDialog create (String message, ButtonKind buttonKind,
                                      boolean isDeterminate, Object icon) {
        // Every create overload reaches a FxThreads.assertThread(false) call before building
        // anything, the same check close makes.
        FxThreads.assertThread(false);
        return new StageDelayDialog(message, buttonKind, isDeterminate, icon);
    }

    public static DelayDialog create (String message, AppWindows host) {
        return create(message, host, ButtonKind.NONE, false);
    }

    public static DelayDialog create (String message, AppWindows host,
                                      ButtonKind buttonKind, boolean isDeterminate) {
        FxThreads.assertThread(false);
        return create(message, host, buttonKind, isDeterminate, null);
    }

    public static DelayDialog create (String message, AppWindows host,
                                      ButtonKind buttonKind, boolean isDeterminate, Object icon) {
        FxThreads.assertThread(false);
        return new EmbeddedDelayDialog(message, host, buttonKind, isDeterminate, icon);
    }

    protected DelayDialog (ButtonKind buttonKind,
                           boolean isDeterminate, Object icon) {
        // DelayDialogPane casts getProgress to ProgressTracker, so a dialog shown in a pane needs
        // this default or another ProgressTracker.
        this(buttonKind, isDeterminate, icon, new Flag(), new ProgressTracker());
    }

    protected DelayDialog (ButtonKind buttonKind,
                           boolean isDeterminate, Object icon,
                           Flag cancelFlag, Probability progressProbability) {
        Preconditions.checkNotNull(cancelFlag);
        Preconditions.checkNotNull(progressProbability);
        progress = progressProbability;
        cancelAction = cancelFlag;
        cancelMode = buttonKind;
        determinate = isDeterminate;
        // The one-second minimum display time in close is measured from this moment.
        startTime = System.currentTimeMillis();
        // A String icon is loaded by name, and a null or default result is retried through the
        // Object overload. An Image with a zero or negative size also goes through the Object
        // overload, and anything else, null included, goes straight to it. The assert below
        // expects a non-null result.
        if ((icon instanceof String)) {
            Image temp = BrandArtwork.load((String) icon);
            if (temp == null || temp == BrandArtwork.DEFAULT_ICON) {
                temp = BrandArtwork.load(icon);
            }
            this.icon = temp;
        } else if (icon instanceof Image) {
            Image temp = (Image) icon;
            if (temp.getHeight() <= 0 || temp.getWidth() <= 0) {
                // No usable size, fall back to the generic loader.
                temp = BrandArtwork.load(icon);
            }
            this.icon = temp;
        } else {
            this.icon = BrandArtwork.load(icon);
        }

        assert this.icon != null;
    }

    public abstract void setMessage (String message);

    protected abstract void updateProgress (boolean isDeterminate);

    protected abstract void onClose ();

    public final ButtonKind getCancelMode () {
        return cancelMode;
    }

    public final synchronized boolean isDeterminate () {
        return determinate;
    }

    public final void setDeterminate (boolean isDeterminate) {
        // The field changes under the lock only when the value differs, but updateProgress runs on
        // every call, an unchanged value included.
        if (determinate != isDeterminate) {
            synchronized (this) {
                determinate = isDeterminate;
            }
        }
        updateProgress(isDeterminate);
    }

    @Override
    public final void close () {
        FxThreads.assertThread(false);
        if (!closed) {
            final long showTime = 1_000L;
            final long deadline = startTime + showTime;
            // For example, a dialog created at 0 ms and closed at 300 ms gets a 1000 ms deadline
            // and waits until then. Closed at 5000 ms with progress exactly 1.0, it pauses 100 ms
            // instead; with any other progress it calls sleepUntil with the already-passed
            // deadline.
            if (System.currentTimeMillis() < deadline || progress.getProbability() != 1.0) {
                FxSleeper.sleepUntil(deadline);
            } else {
                FxSleeper.sleepOffFxThread(100L);
            }
            onClose();
            // closed is set only after onClose returns, so later sequential calls skip both the
            // waiting and onClose.
            closed = true;
        }
    }

    public final Flag getCancelAction () {
        return cancelAction;
    }

    public final Probability getProgress () {
        return progress;
    }

    protected final Image getIcon () {
        return icon;
    }

    /**
     * Inert dialog behind NO_OP, built with Flag.NEVER_SET and Probability.ZERO. Its startTime is
     * fixed when the class initialises, so the one-second deadline in close is counted from then.
     */
    private static class NoOpDialog extends DelayDialog {

        public NoOpDialog () {
            super(ButtonKind.NONE, false, null, Flag.NEVER_SET, Probability.ZERO);
        }

        @Override
        public void setMessage (String message) {
            /* NO-OP */
        }

        @Override
        protected void updateProgress (boolean isDeterminate) {
            /* NO-OP */
        }

        @Override
        protected void onClose () {
            /* NO-OP */
        }
    }

    private final Probability progress;
    private final Flag cancelAction;
    private final Image icon;
    private final long startTime;
    private final ButtonKind cancelMode;
    private boolean closed = false;
    /**
     * Read and written under the object's lock in isDeterminate and setDeterminate.
     */
    private boolean determinate;

    static {
        NO_OP = new NoOpDialog();
    }
}
